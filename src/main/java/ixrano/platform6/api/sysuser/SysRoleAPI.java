package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.List;

/**
 * 角色
 */
public interface SysRoleAPI {

    /** 选人时的角色列表, 带用户数 */
    List<SysRole> searchInitSysRole(CommonSelectConditionVo condition);

    /** 分页查询 */
    QueryRespBean<SysRole> searchSysRoleByCondition(QueryReqBean<CommonSelectConditionVo> queryReqBean);

    /** 按指定的id查询 */
    List<SysRole> searchAllByCondition(CommonSelectConditionVo condition);

    /** 用户在应用中的角色 */
    List<SysRole> getRolesByUserId(String userId, String appId);

    /** 角色, 没有时为 null */
    SysRole getSysRoleById(String roleId);

    /** 是否已有此编码的角色(任一应用) */
    boolean checkRoleCode(String roleCode);

    /** 应用中此编码的角色, 没有时为 null */
    SysRole getSysRoleByRoleCodeAndAppId(String roleCode, String appId);

    /** 新增角色, 生成id */
    void insertSysRole(SysRole role);

    /** 全部应用的全部角色 */
    List<SysRole> getAllSysRoles();
}
