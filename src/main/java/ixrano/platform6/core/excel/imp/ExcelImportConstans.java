/*
 * Resolves three directories under the web application's WEB-INF/excel once, when the class is
 * first loaded, and creates them if they are missing. It also keeps a concurrent map from upload
 * id to file path, filled on upload and read at import.
 */
package ixrano.platform6.core.excel.imp;

import ixrano.platform6.core.spring.SpringFactory;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.context.WebApplicationContext;

/**
 * Excel 导入的目录(应用的 WEB-INF/excel 下, 以分隔符结尾)及已上传的待导入文件
 */
public final class ExcelImportConstans {

    /** 导入模版 */
    public static final String EXCEL_TEMPLATE_PATH = dir("template");

    /** 导入失败的行写成的错误文件 */
    public static final String EXCEL_IMPORT_ERROR_PATH = dir("error");

    /** 上传的待导入文件(没有文档中心目录时) */
    public static final String EXCEL_UPLOAD_PATH = dir("upload");

    /** 上传文件id到文件路径, 导入时取出 */
    public static final Map<String, String> UPLOAD_FILE = new ConcurrentHashMap<String, String>();

    private ExcelImportConstans() {
    }

    private static String dir(String name) {
        // The Spring context must already be a web context with a servlet context, because the
        // static fields call this during class initialisation. For example, a real path
        // /app/WEB-INF/excel with name error gives /app/WEB-INF/excel/error/.
        String excel = ((WebApplicationContext) SpringFactory.getApplicationContext()).getServletContext().getRealPath("/WEB-INF/excel");
        File dir = new File(excel, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
