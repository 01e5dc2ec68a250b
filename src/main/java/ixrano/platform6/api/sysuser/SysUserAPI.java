/*
 * Declares the user lookups. The four relation searches each pair with a count method that takes
 * the same condition, so one condition object can both list rows and give their total. A lookup by
 * id comes in a filtered form and a no-filter form. The three check methods report whether a
 * number, login name or unit code is already taken.
 */
package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.core.rest.msg.Muti3Bean;

import java.util.List;

/**
 * 用户; 按部门、群组、角色、岗位查询时每个关系一行
 */
public interface SysUserAPI {

    /**
     * Returns one object per user and department pair, so the number of rows can exceed the number
     * of distinct users.
     */
    List<SysUser> searchDeptUserByCondition(CommonSelectConditionVo condition);

    Integer searchDeptUserCount(CommonSelectConditionVo condition);

    List<SysUser> searchGroupUserByCondition(CommonSelectConditionVo condition);

    Integer searchGroupUserCount(CommonSelectConditionVo condition);

    List<SysUser> searchRoleUserByCondition(CommonSelectConditionVo condition);

    Integer searchRoleUserCount(CommonSelectConditionVo condition);

    List<SysUser> searchPositionUserByCondition(CommonSelectConditionVo condition);

    Integer searchPositionUserCount(CommonSelectConditionVo condition);

    /** 用户(包括无效的), 没有时为 null */
    SysUser getSysUserByIdNoFilter(String userId);

    /** 有效的用户, 没有时为 null */
    SysUser getSysUserById(String userId);

    /** 用户、照片(没有时为空数组)及签名 */
    Muti3Bean<SysUser, byte[], byte[]> getSysUserByIdforupload(String userId);

    /** 是否已有此编号的用户 */
    boolean checkUserNo(String no);

    /** 是否已有此登录名的用户 */
    boolean checkUserLoginName(String loginName);

    /** 是否已有此集团编码的用户 */
    boolean checkUserUnitCode(String unitCode);

    /**
     * 新增用户(没有id时生成, 没有有效标识时有效, 没有组织标识时取部门的), 及其主部门、岗位(deptId、positionId)和角色(ruleId)
     */
    void insertSysUser(SysUser user);
}
