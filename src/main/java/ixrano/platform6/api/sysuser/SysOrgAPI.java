package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.api.sysuser.dto.SysOrgTl;
import ixrano.platform6.api.sysuser.dto.SysOrgVo;

import java.util.List;

/**
 * 组织; "-1" 为组织树的根
 */
public interface SysOrgAPI {

    /** 有效的下级组织, 按排序号 */
    List<SysOrg> getSubSysOrgListBySysOrgId(String parentOrgId);

    /** 全部下级组织, 按排序号 */
    List<SysOrg> getSubSysOrgListBySysOrgIdNoFilter(String parentOrgId);

    /** 是否有下级组织 */
    boolean existsChilds(String orgId);

    /** 有效的组织, 没有时(包括 "-1")为 null */
    SysOrg getSysOrgBySysOrgId(String orgId);

    /** 组织(包括无效的), 没有时为 null */
    SysOrg getSysOrgBySysOrgIdNoFilter(String orgId);

    String getSysOrgNameBySysOrgId(String orgId, String languageCode);

    SysOrgTl getSysOrgTl(String orgId, String languageCode);

    List<SysOrg> getAllSysOrgList();

    /** 全部上级组织id, 以 separator 连接, 不含本组织 */
    String getAllParentSysOrgIdBySysOrgId(String orgId, String separator);

    /** 是否已有此编码的组织 */
    boolean checkOrgCode(String orgCode);

    /** 此编码的组织的id, 没有时为 null */
    String getSysOrgIdByCode(String orgCode);

    /** 新增组织及其系统默认语言的名称; 没有id时生成 */
    void insertSysOrg(SysOrgVo org);
}
