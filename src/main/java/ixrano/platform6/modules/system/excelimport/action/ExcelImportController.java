/*
 * Serves the Excel import flow. Two entry endpoints check the extension, find an IExcelImportUrl
 * bean by the path name and render an import page with a new file id. The upload endpoint stores
 * the posted workbook under that id, records its path in the shared
 * ExcelImportConstans.UPLOAD_FILE map and schedules its deletion ten minutes later through
 * RollBackDeleteFile. Two download endpoints resolve a template or an error file beneath a fixed
 * base directory and hand it to the file.down view.
 */
package ixrano.platform6.modules.system.excelimport.action;

import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.excel.imp.ExcelImportConstans;
import ixrano.platform6.core.excel.imp.inf.IExcelImportUrl;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.spring.SpringFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p/>
 * Class: ExcelImportController.java
 * </p>
 * <p/>
 * 〈ExcelImportController〉
 * </p>
 */
@Controller
@RequestMapping("/excelImportController")
public class ExcelImportController
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /** 支持的excel扩展名 */
    private String[] exts =
        { "xls", "xlsx" };

    @Autowired
    private SysLookupAPI sysLookupAPI;

    /**
     * <p/>
     * 〈跳转〉
     * </p>
     * 
     * @param fileName
     * @param ext
     * @param request
     * @return
     */
    @RequestMapping(value =
        "excelimport/{fileName}/{ext}")
    public ModelAndView toExcelImportJsp(@PathVariable("fileName") String fileName,
        @PathVariable("ext") String ext, HttpServletRequest request)
    {
        ModelAndView mav = new ModelAndView();
        // An extension other than exactly xls or xlsx (case matters here) returns an empty
        // ModelAndView with no view name and no model entries.
        if (!ArrayUtils.contains(exts, ext))
        {
            return mav;
        }
        // extPara is optional and defaults to the empty string. It is passed to the page unchanged
        // as extParam.
        String param = ServletRequestUtils.getStringParameter(request, "extPara", "");
        mav.addObject("fileName", fileName);
        mav.addObject("ext", ext);
        mav.addObject("extParam", param);
        // 生成随机excel文件id
        String id = ComUtil.getId();
        // The fileName path segment is used as a Spring bean name. For example,
        // excelimport/importEformfieldInfo/xlsx resolves ImportEformField, so path becomes
        // platform/eformfield/importfield.
        IExcelImportUrl url = (IExcelImportUrl) SpringFactory.getBean(fileName);

        mav.addObject("path", url.getUrl());
        mav.setViewName("ixrano/platform6/modules/system/sysexcelxml/importfromexcel/excelimport");
        mav.addObject("excelFileId", id);
        return mav;
    }

    /**
     * Runs the same steps as toExcelImportJsp, and only the view name differs.
     */
    @RequestMapping(value =
        "excelimportnew/{fileName}/{ext}")
    public ModelAndView toExcelImportJspnew(@PathVariable("fileName") String fileName,
        @PathVariable("ext") String ext, HttpServletRequest request)
    {
        ModelAndView mav = new ModelAndView();
        if (!ArrayUtils.contains(exts, ext))
        {
            return mav;
        }
        String param = ServletRequestUtils.getStringParameter(request, "extPara", "");
        mav.addObject("fileName", fileName);
        mav.addObject("ext", ext);
        mav.addObject("extParam", param);
        // 生成随机excel文件id
        String id = ComUtil.getId();
        IExcelImportUrl url = (IExcelImportUrl) SpringFactory.getBean(fileName);

        mav.addObject("path", url.getUrl());
        mav.setViewName("ixrano/platform6/console/user/importUser");
        mav.addObject("excelFileId", id);
        return mav;
    }

    /**
     * <p/>
     * 〈模版下载〉
     * </p>
     * 
     * @param map
     * @param fileName
     *            相对路径
     * @return
     * @throws Exception
     */
    @RequestMapping("/templateDown")
    public String toTemplateDown(ModelMap map, @RequestParam(value =
        "fileName", required = true) String fileName) throws Exception
    {
        // fileName is relative to EXCEL_TEMPLATE_PATH. The resolved absolute path is then checked
        // for parent-directory segments written with either separator.
        File file = new File(ExcelImportConstans.EXCEL_TEMPLATE_PATH, fileName);
        System.out.println(file.getAbsolutePath());
        if (StringUtils.contains(file.getAbsolutePath(), "..\\") || StringUtils.contains(file.getAbsolutePath(), "../"))
        {
            // The message is returned in place of the file.down view name, and filePath is not put
            // into the model.
            return "文件名包含非法字符，请检查路径";
        }
        logger.info("导入excel模版文件路径为【{}】", file.getAbsolutePath());
        // The file.down view reads the File from filePath; the file's existence is not checked
        // here.
        map.put("filePath", file);
        return "file.down";
    }

    /**
     * <p/>
     * 〈下载错误文件〉
     * </p>
     * 
     * @param map
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/downErroeFile")
    public String toErrorDown(ModelMap map, HttpServletRequest request) throws Exception
    {
        String sfileName=request.getParameter("fileName");
        // The parameter, already decoded by the servlet container, is URL-decoded once more as
        // UTF-8, so %2520 in the request ends up as a space.
        sfileName=URLDecoder.decode(sfileName,"utf-8");
        String downType=request.getParameter("downType");
        File file = new File(ExcelImportConstans.EXCEL_IMPORT_ERROR_PATH, sfileName);
        // Runs the same containment check as the template download, but under
        // EXCEL_IMPORT_ERROR_PATH.
        if (StringUtils.contains(file.getAbsolutePath(), "..\\") || StringUtils.contains(file.getAbsolutePath(), "../"))
        {
            return "文件名包含非法字符，请检查路径";
        }
        logger.info("导入excel错误文件路径为【{}】", file.getAbsolutePath());
        map.put("filePath", file);
        // downType is passed through as given and is null when absent.
        map.put("downType", downType);
        return "file.down";
    }

    /**
     * 
     * <p/>〈临时上传导入的excel文件〉</p>
     * @param request
     * @param res
     * @param fileId
     * @throws IOException
     */
    @RequestMapping(value =
        "/uploadExcel/{excelFileId}", method =
        RequestMethod.POST)
    public void upLoadExcel(HttpServletRequest request, HttpServletResponse res, @PathVariable("excelFileId")
    String fileId) throws IOException
    {
    	res.setContentType("text/plain;charset=UTF-8");
    	// The doccenter.path property chooses the directory, with null becoming the empty string.
    	// If that directory does not exist, EXCEL_UPLOAD_PATH is used instead and created with a
    	// single-level mkdir.
    	String filePath = PlatformProperties.getProperty("doccenter.path");
		File file = new File(StringUtils.defaultString(filePath));
		if(!file.exists()){
			file = new File(ExcelImportConstans.EXCEL_UPLOAD_PATH);
    		file.mkdir();
    	}
    	String extendName = null;
    	InputStream ios = null;
    	// In the Spring multipart branch the part must be named impExcelFile. The fallback takes
    	// whatever file part getUploadFile returns.
    	if (request instanceof MultipartHttpServletRequest){
    		MultipartFile mulFile = ((MultipartHttpServletRequest) request).getFile("impExcelFile");
    		// The extension is the text after the last dot, lower-cased: Data.XLSX gives xlsx. A
    		// name with no dot yields the whole name, which then fails the exts check.
    		extendName = mulFile.getOriginalFilename().substring(mulFile.getOriginalFilename().lastIndexOf(".")+1).toLowerCase();
    		ios = new BufferedInputStream(mulFile.getInputStream());
    	}else{
    		FileItem fileItem = getUploadFile(request);
    		extendName = fileItem.getName().substring(fileItem.getName().lastIndexOf(".")+1).toLowerCase();
    		ios = new BufferedInputStream(fileItem.getInputStream());
    	}
    	
        // Stored as the path id plus the extension: id abc with xlsx gives abc.xlsx inside the
        // chosen directory.
        File saveFile = new File(file, fileId + "." + extendName);
        // The canonical-parent test rejects an id that would put the file anywhere but directly in
        // the directory, such as one holding ../ or a subfolder.
        if (!ArrayUtils.contains(exts, extendName) || !isDirectChild(file, saveFile))
        {
            IOUtils.closeQuietly(ios);
            res.getWriter().write("文件名包含非法字符，请检查路径");
            return;
        }
        OutputStream oos = new BufferedOutputStream(new FileOutputStream(saveFile));
        try
        {
            // 复制文件
            IOUtils.copy(ios, oos);
        }
        catch (IOException ex)
        {
            res.getWriter().write("上传文件出错，请联系管理员查看！");
            logger.debug(ex.getMessage(), ex);
            // The finally block still runs after this return, so the streams are closed and the
            // partial file is scheduled for deletion, but the id is never recorded in UPLOAD_FILE.
            return;
        }
        finally
        {
            // 关闭文件流
        	IOUtils.closeQuietly(ios);
            IOUtils.closeQuietly(oos);
            // 十分钟内没有解析的文件强制删除
            Timer t = new Timer(true);
            // A new daemon Timer per upload deletes the file after 10*60*1000 = 600000 ms. Being a
            // daemon, it does not keep the JVM alive.
            t.schedule(new RollBackDeleteFile(saveFile.getPath()), 10* 60* 1000);
        }
        // 记录上传完整的文件id
        ExcelImportConstans.UPLOAD_FILE.put(fileId, saveFile.getPath());
    }
    /**
     * 判断文件是否直接位于指定目录下
     */
    private boolean isDirectChild(File dir, File target) throws IOException
    {
        // Canonical forms resolve .. segments and links, so real locations are compared. A target
        // without a parent gives false.
        File parent = target.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(dir.getCanonicalFile());
    }

    /**
	 * <p/>
	 * 〈读取上传文件〉
	 * </p>
	 * 
	 * @param request
	 * @return
	 */
	private FileItem getUploadFile(HttpServletRequest request) {
		FileItem fileItem = null;
		Map map = null;
		// Returns null when the request is not multipart or carries no file part.
		if (FileUpload.isMultipartContent(request)) {
			DiskFileUpload upload = new DiskFileUpload();
			List items = null;
			try {
				items = upload.parseRequest(request);
			} catch (FileUploadException e) {
				// A parse failure is rethrown unchecked.
				throw new IllegalStateException(e);
			}
			Iterator itr = items.iterator();
			while (itr.hasNext()) {
				FileItem item = (FileItem) itr.next();
				/*
				 * Handle Form Fields.
				 */
				if (item.isFormField()) {
					if (map == null) {
						map = new HashMap();
					}
					map.put(item.getFieldName(), item.getString());
				} else {
					// If several file parts are present, the last one in request order wins.
					fileItem = item;
				}
			}
		}
		return fileItem;
	}
    /**
     * 十分钟没有点击导入操作
     */
    private class RollBackDeleteFile extends TimerTask
    {
        private String filePath;

        /**
         * 构造
         * @param filePath
         */
        public RollBackDeleteFile(String filePath)
        {
            this.filePath = filePath;
        }

        /**
         * 删除文件
         */
        @Override
        public void run()
        {
            File file = new File(filePath);
            // The exists check skips a file that is already gone, and the result of delete is
            // ignored.
            if (file.exists())
            {
                file.delete();
            }
        }
    }
    
}
