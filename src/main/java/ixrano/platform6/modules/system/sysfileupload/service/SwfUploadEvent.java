package ixrano.platform6.modules.system.sysfileupload.service;

import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**文件上传、下载的监听器
 *      组件的附件会触发这些监听器
 *
 */
public interface SwfUploadEvent {
    /**上传方式为数据库时，保存后的回调
     * @param vo 上传的文件对象
     */
    void afterSaveFileByDB(SysFileUpload vo);

    /**上传方式为文件时，回调
     * @param vo
     * @param is
     */
    void afterSaveFileByDisk(SysFileUpload vo,InputStream is);

    /**上传方式为自定义类时，回调
     * @param vo
     * @param is
     */
    void afterSaveFileByOther(SysFileUpload vo,InputStream is);

    /**上传方式为数据库时，删除后的回调
     * @param vo
     */
    void afterDelFileByDB(SysFileUpload vo);

    /**上传方式为文件时，删除后的回调
     * @param vo
     */
    void afterDelFileByDisk(SysFileUpload vo);

    /**上传方式为fastDfs时，删除后的回调
     * @param vo
     */
    void afterDelFileByFastDfs(SysFileUpload vo);

    /**上传方式为自定义类时，删除后的回调
     * @param vo
     */
    void afterDelFileByOther(SysFileUpload vo);

    /**上传方式为自定义类时,下载文件回调
     * @param request
     * @param response
     */
    void downloadOneFileByOther(HttpServletRequest request, HttpServletResponse response);

    /**上传方式为自定义类时，下载全部文件回调
     * @param request
     * @param response
     */
    void downloadAllFileByOther(HttpServletRequest request, HttpServletResponse response);
}
