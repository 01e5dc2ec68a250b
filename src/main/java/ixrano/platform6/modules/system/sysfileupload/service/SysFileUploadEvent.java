package ixrano.platform6.modules.system.sysfileupload.service;

import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;

import java.io.InputStream;

/**
 * Has only the three save callbacks of SwfUploadEvent, with no delete or download callbacks;
 * SysFileUploadService.getAllAfterEvent returns these.
 */
public interface SysFileUploadEvent {
    /**
     * 上传方式为数据库时，保存后的回调
     *
     * @param attach
     */
    void afterSaveFileByDB(SysFileUpload attach);

    /**
     * 上传方式为文件时，回调
     *
     * @param attach
     * @param inputStream
     */
    void afterSaveFileByDisk(SysFileUpload attach, InputStream inputStream);

    /**
     * 上传方式为自定义类时，回调
     *
     * @param attach
     * @param inputStream
     */
    void afterSaveFileByOther(SysFileUpload attach, InputStream inputStream);
}
