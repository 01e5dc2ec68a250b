/*
 * Declares the attachment service contract. It covers create, read, update and delete of
 * SysFileUpload by entity or id, list lookups by related id or SQL condition, fetching a binary
 * body by a parameter map, and deleting stored bodies by register id. getAllAfterEvent exposes the
 * listeners that receive the save callbacks, and setBlob and input2byte deal with stream content.
 */
package ixrano.platform6.modules.system.sysfileupload.service;

import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.util.List;
import java.util.Map;

/**
 * service层接口
 * 实现方法定义
 */
public interface SysFileUploadService {
    public SysFileUpload getSysFileUploadById(String entityId);

    public void insertSysFileUpload(SysFileUpload entity);

    public void updateSysFileUpload(SysFileUpload entity);

    public void deleteSysFileUpload(SysFileUpload entity);

    public void deleteSysFileUploadById(String entityId);

    public List<SysFileUpload> getAllList();

    public List<Map<String, Object>> getListByCondition(String condition);

    /**
     * Takes a table name and an Object array and answers only true or false.
     */
    public boolean existSysFileUploadBySqlCondition(String table, Object[] fields);

    public void deleteFileByCondition(String id);

    public Blob getFileBodyByCondition(Map<String, String> params);

    public void deleteSysFileUploadHibernateTranction(String entityId);

    public SysFileUpload getSysFileUploadHibernateTranction(String entityId);

    public List<SysFileUpload> getSysFileUploadList(String id);

    /* 根据关联的id删除大数据对象 */
    public void deleteSysAttachDBByRegisterId(String registerId);

    /**
     * Returns listeners of type SysFileUploadEvent, whose three methods are the after-save hooks
     * for database, disk and custom storage.
     */
    public List<SysFileUploadEvent> getAllAfterEvent();

    /**
     * Takes the stream and the key of the record whose body is to be set.
     */
    public void setBlob(InputStream fis, String keyId);

    public byte[] input2byte(InputStream in) throws IOException;

}
