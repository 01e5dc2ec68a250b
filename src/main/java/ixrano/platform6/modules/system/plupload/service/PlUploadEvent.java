/*
 * Callback interface for extension steps around attachment handling. There are save and delete
 * hooks for each storage path (database, disk or other), and download hooks for one or all files.
 * The disk and other save hooks also receive the file content as a stream.
 */
package ixrano.platform6.modules.system.plupload.service;

import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface PlUploadEvent {

    /**
     * 附件保存前，用于保存附件到db or disk前 两步的扩展操作（一般用于需要修改文件的情况）
     * @param sysFileUpload
     */
    public void afterSaveFileByDB(SysFileUpload sysFileUpload);

    /**
     * Unlike the database variant, this receives the content stream, so an implementation can read
     * or rewrite the file body.
     */
    public void afterSaveFileByDisk(SysFileUpload sysFileUpload, InputStream in);

    public void afterSaveFileByOther(SysFileUpload sysFileUpload, InputStream in);

    /**
     * 附件删除前，用于从db or disk前 两步的扩展操作（一般用于删除附属文件的情况）
     * @param sysFileUpload
     */
    public void afterDelFileByDB(SysFileUpload sysFileUpload);

    public void afterDelFileByDisk(SysFileUpload sysFileUpload);

    public void afterDelFileByOther(SysFileUpload sysFileUpload);

    /**
     * 文件下载时扩展位置
     */
    public void downloadOneFileByOther(HttpServletRequest req, HttpServletResponse response);

    /**
     * 文件下载时扩展位置
     */
    public void downloadAllFileByOther(HttpServletRequest req, HttpServletResponse response);
}
