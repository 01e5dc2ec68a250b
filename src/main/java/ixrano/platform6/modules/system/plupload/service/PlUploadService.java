package ixrano.platform6.modules.system.plupload.service;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.exception.DaoException;
import ixrano.platform6.modules.system.plupload.domain.FilesFastdfs;
import ixrano.platform6.modules.system.plupload.domain.FilesTemp;
import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;

import java.sql.Blob;
import java.util.List;
import java.util.Map;

/**
 * Attachment service. The methods from getAttachById on work on the FilesTemp and FilesFastdfs
 * tables and may throw DaoException.
 */
public interface PlUploadService {
    /**
     * 获取附件显示的代码，主要用于增、改页面显示(无附件ID的情况下)
     *
     * @param fileinfo 页面传递的附件信息 mapInfo {fileExt:"*.doc;*.xls",maxSize:2048,maxFileNum:2}
     * @param curUser  当前上传用户
     *                 1）fileExt 文件类型：如 .doc;.xls; 为“”时不限制文件类型
     *                 2）maxSize  文件大小 为0时，不限制文件大小
     *                 3）maxFileNum 文件上传数量 为0时，不限制上传数量
     *                 4）formId 表单ID 用于区分不同表单
     * @return 返回值一：附件的html代码
     */

    Map<String, String> getAttachHtml(Map<String, String> fileinfo, SysUser curUser);

    /**
     * 根据附件id附件删除用户上传附件
     *
     * @param fileId 附件id
     */
    void deleteAttachById(String fileId);

    /**
     * Form-level counterpart of deleteAttachById.
     */
    void deleteAttachByFormId(String formId);

    /**
     * 根据附件ID查找文件名称 此方法用于页面中数据的显示
     *
     * @param fileId
     * @return fileName
     */
    String getFileNameById(String fileId);

    /**
     * 根据条件获取文件(目前定义的条件包括：附件id 下载方式(文件在磁盘上的uuidfilename))。如无需增加其它条件在mapcondition中加入条件<br>
     * 例：mapCondition.put("attachid",attachid);
     *
     * @param mapCondition {downFlag:"",attachid:"",uuidfilename:""}
     * @return Blob
     */
    Blob getFileBodyByCondition(Map<String, String> mapCondition);

    /**
     * 获取附件显示的代码，主要用于详细信息查看页面显示(无附件ID的情况下) 此方法用于查看页面中数据的显示
     *
     * @param fileinfo {fileExt:"*.doc;*.xls",maxSize:2048,maxFileNum:2}
     * @return 附件的html代码
     */
    Map<String, String> getAttachViewHtml(Map<String, String> fileinfo);

    /**
     * 根据表单ID查找附件列表 此方法用于页面中数据的显示
     *
     * @param formId
     * @return List<SysFileUpload>
     */
    List<SysFileUpload> getFileListByFormId(String formId);

    /**
     * 获取模块扩展事件
     *
     * @return PlUploadEvent
     */
    public PlUploadEvent getAfterEvent();

    SysFileUpload getAttachById(String fileId) throws DaoException;

    /**
     * Matches on file name together with both parent keys.
     */
    List<FilesTemp> getFileTempListByName(String fileName, String parentTableId, String parentRegisterId) throws DaoException;

    /**
     * 功能描述:
     * 〈插入temp信息〉
     */
    void insertFileTemp(FilesTemp filesTemp) throws DaoException;

    /**
     * 功能描述:
     * 〈更新temp信息〉
     */
    void updateFileTemp(FilesTemp filesTemp) throws DaoException;

    /**
     * Writes only the current count and the date text of one FilesTemp row, found by its id.
     */
    void updateSchunk(String id, Integer schunk, String stringDateUtils) throws DaoException;

    /**
     * Narrower key than getFileTempListByName: there is no parentRegisterId here.
     */
    void deleteFileTempByName(String fileName, String parentTableId) throws DaoException;

    /**
     * Lookup by uuidfilename alone, with no parent keys.
     */
    List<FilesTemp> getFileTempListByCondition(String uuidfilename) throws DaoException;

    /**
     * 功能描述:
     * 〈fastdfs表存储〉
     */
    void insertFileTempFastdfs(FilesFastdfs filesFastdfs) throws DaoException;

    /**
     * Returns FilesFastdfs rows for the given idx.
     */
    List<FilesFastdfs> getFileTempDfsListByCondition(String idx) throws DaoException;

    void deleteDfsByDfsId(String id) throws DaoException;

    /**
     * Unlike deleteDfsByDfsId, this also takes the number no.
     */
    void deleteDfsByDfsIdAndNo(String id, Integer no) throws DaoException;
}
