/*
 * Static helpers for attachment directories, file extensions and the path separator.
 */
package ixrano.platform6.commons.utils;

import java.io.File;

/**
 * 文件工具: 文档中心目录及文件名
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * 业务记录的附件目录 baseDir/tableCode/businessId, 不存在时创建
     *
     * @return 绝对路径的目录
     */
    public static File getDoccenterDir(String baseDir, String tableCode, String businessId) {
        File dir = new File(new File(baseDir, tableCode), businessId).getAbsoluteFile();
        dir.mkdirs();
        return dir;
    }

    /**
     * @return 扩展名, 不含点; 没有时为 ""
     */
    public static String getFileExtensionName(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // Takes the text after the last dot: "a.tar.gz" gives "gz", "name." gives "", and a name
        // without a dot gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /** 路径分隔符 */
    public static String getSep() {
        return File.separator;
    }
}
