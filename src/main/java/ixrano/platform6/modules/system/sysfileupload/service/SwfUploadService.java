package ixrano.platform6.modules.system.sysfileupload.service;

import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;

import java.sql.Blob;
import java.util.List;
import java.util.Map;

/**
 * Builds attachment component markup and looks up, reads and deletes attachments; each markup
 * method returns its result as a Map<String, String>.
 */
public interface SwfUploadService {
	
	/**获取附件列表界面的元素代码
	 * @param params 附件组件参数
	 * @param userVo 当前用户
	 * @return
	 */
	public Map<String, String> getAttachHtml(Map<String, String> params, SysUser userVo);

	public Map<String, String> getAttachHtmlByAttachIds(Map<String, String> params, SysUser userVo);

	/** 功能同上面的函数，样式修改为一行式
	 * @param params
	 * @return
	 */
	public Map<String, String> getAttachHtml4Span(Map<String, String> params, SysUser userVo);


	public Map<String, String> getAttachHtml4SpanByAttachIds(Map<String, String> params, SysUser userVo);
	/**删除附件及其二进制流
	 * @param attachId 附件id
	 */
	public void deleteAttachById(String attachId);
	/**删除附件及其二进制流
	 * 	根据主表id,删除所有的相关附件
	 * @param formId
	 */
	public void deleteAttachByFormId(String formId);

	/**获取文件名称
	 * @param attachId 附件id
	 * @return
	 */
	public String getFileNameById(String attachId);

	/**获取附件的二进制流
	 * @param params
	 * @return
	 */
	public Blob getFileBodyByCondition(Map<String, String> params)  ;

	/**  获取附件查看界面的元素代码
	 * @param params
	 * @return
	 */
	public Map<String, String> getAttachViewHtml(Map<String, String> params, SysUser userVo);

	public Map<String, String> getAttachViewHtmlByAttachIds(Map<String, String> params, SysUser userVo);
	
	/**
	 * Overload without a group id; the two-argument form below also takes groupId.
	 */
	public List<SysFileUpload> getFileListByFormId(String formId);

    /**
     * 获取某个业务数据下所有的附件VO
     * @param attachFormId
     * @param groupId
     * @return
     */
    public List<SysFileUpload> getFileListByFormId(String attachFormId, String groupId);


	/**
	 * Returns a single SwfUploadEvent listener, whereas SysFileUploadService.getAllAfterEvent
	 * returns a list of SysFileUploadEvent.
	 */
	public SwfUploadEvent getAfterEvent() ;


    public SysFileUpload getAttachById(String attathcId);

    public List<SysFileUpload> getAttachByAttIds(List<String> attathcIds);

	/**
	 * Overload that also takes the current user, like the markup methods above.
	 */
	public List<SysFileUpload> getAttachByAttIds(List<String> attathcIds, SysUser userVo) ;
}
