package ixrano.platform6.modules.system.sysfileupload.service;

import java.util.Map;

/** 文件对应权限
 *
 */
public interface SwfPowerService {
	/** 根据实体id，查找当前操作人对当前改实体的操作权限
	 * @param businessId 业务表的业务记录id
	 * @return Map<String,Integer>   两个值：1表示有权 0表示无权
     *      hasDeletePower : 是否有删除权限
     *      hasEditPower : 是否有上传权限
	 */
	Map<String, Integer> getFilePower(String businessId);
}
