/*
 * Stand-in for the platform's FastDFS client (its tracker and storage servers are not part of this
 * program). It keeps each stored file in the local folder of the setting fastdfs.path, at the path
 * of the FastDFS-style id it hands back (group1/M00/00/00/<new id>.<ext>), stores exactly the
 * number of bytes it is told, encrypts with AES-128 on request and deletes a file by its id.
 */
package ixrano.platform6.fastdfs.utils;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.modules.system.sysfileupload.util.FileEncryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import org.apache.commons.io.IOUtils;

public final class FastDfsUtil {

    /** FastDFS 删除的应答码: 成功, 文件不存在 */
    private static final int OK = 0;

    private static final int NOT_FOUND = 2;

    private FastDfsUtil() {
    }

    /**
     * 存入 in 的前 size 个字节
     *
     * @return 文件id
     */
    public static String uploadFileByStream(InputStream in, String fileName, String extName, long size) throws IOException {
        String fileId = "group1/M00/00/00/" + ComUtil.getId() + (extName == null || extName.isEmpty() ? "" : "." + extName);
        File file = new File(root(), fileId);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            IOUtils.copyLarge(in, out, 0, size);
        }
        return fileId;
    }

    /**
     * 以 key 做 AES-128 加密后存入, 密文与明文等长
     *
     * @return 文件id
     */
    public static String uploadAes128FileByStream(InputStream in, String fileName, String extName, long size, String key)
            throws IOException, GeneralSecurityException {
        return uploadFileByStream(FileEncryptUtil.uploadAes128FileByStream(in, key), fileName, extName, size);
    }

    /**
     * @return 0 已删除, 2 没有这个文件
     */
    public static int deleteFile(String fileId) throws IOException {
        File file = new File(root(), fileId);
        if (!file.getCanonicalPath().startsWith(root().getCanonicalPath() + File.separator) || !file.isFile()) {
            return NOT_FOUND;
        }
        return file.delete() ? OK : NOT_FOUND;
    }

    private static File root() {
        return new File(PlatformProperties.getProperty("fastdfs.path"));
    }
}
