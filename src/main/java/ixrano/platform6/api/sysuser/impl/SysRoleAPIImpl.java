/*
 * Looks up and creates roles. Condition searches run through the inherited OrgItemQuery methods
 * with this SELECT and the role ids preloaded in the condition. Other lookups append conditions to
 * the same SELECT, so every SysRole they return also carries USER_COUNT and the application id.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.List;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

/**
 * 角色
 */
@Service
public class SysRoleAPIImpl extends OrgItemQuery<SysRole> implements SysRoleAPI {

    /**
     * USER_COUNT is the number of SYS_USER_ROLE rows for each role.
     */
    private static final String SELECT = "SELECT x.ID, x.ROLE_CODE, x.ROLE_NAME, x.ORG_IDENTITY, x.SYS_APPLICATION_ID, (SELECT COUNT(*) FROM SYS_USER_ROLE r WHERE r.ROLE_ID = x.ID) USER_COUNT"
                + " FROM SYS_ROLE x WHERE 1 = 1";

    public SysRoleAPIImpl() {
        super(SysRole.class, SELECT, "ROLE_NAME", true);
    }

    @Override
    public List<SysRole> searchInitSysRole(CommonSelectConditionVo condition) {
        // Same call as searchAllByCondition.
        return search(condition, condition.getDefaultLoadRoleIds());
    }

    @Override
    public QueryRespBean<SysRole> searchSysRoleByCondition(QueryReqBean<CommonSelectConditionVo> queryReqBean) {
        return searchPage(queryReqBean, queryReqBean.getSearchParams().getDefaultLoadRoleIds());
    }

    @Override
    public List<SysRole> searchAllByCondition(CommonSelectConditionVo condition) {
        return search(condition, condition.getDefaultLoadRoleIds());
    }

    @Override
    public List<SysRole> getRolesByUserId(String userId, String appId) {
        // Returns only roles of the given application. Parameters bind appId and then userId,
        // matching the order of the placeholders.
        return jdbcTemplate.query(SELECT + " AND x.SYS_APPLICATION_ID = ? AND x.ID IN (SELECT ROLE_ID FROM SYS_USER_ROLE WHERE USER_ID = ?)",
                new BeanPropertyRowMapper<SysRole>(SysRole.class), appId, userId);
    }

    @Override
    public SysRole getSysRoleById(String roleId) {
        // No VALID_FLAG check, so invalid roles are returned too; returns null when the id is
        // unknown.
        return DataAccessUtils.singleResult(jdbcTemplate.query(SELECT + " AND x.ID = ?", new BeanPropertyRowMapper<SysRole>(SysRole.class), roleId));
    }

    @Override
    public boolean checkRoleCode(String roleCode) {
        // Checks the code across all applications, while getSysRoleByRoleCodeAndAppId looks within
        // one application.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS_ROLE WHERE ROLE_CODE = ?", Long.class, roleCode) > 0;
    }

    @Override
    public SysRole getSysRoleByRoleCodeAndAppId(String roleCode, String appId) {
        // singleResult throws if the same code appears twice in one application.
        return DataAccessUtils.singleResult(jdbcTemplate.query(SELECT + " AND x.ROLE_CODE = ? AND x.SYS_APPLICATION_ID = ?",
                new BeanPropertyRowMapper<SysRole>(SysRole.class), roleCode, appId));
    }

    @Override
    public void insertSysRole(SysRole role) {
        // A fresh id always replaces any id the caller set, unlike insertSysOrg and insertSysUser,
        // which keep a given id.
        role.setId(ComUtil.getId());
        jdbcTemplate.update("INSERT INTO SYS_ROLE (ID, ROLE_CODE, ROLE_NAME, ORG_IDENTITY, SYS_APPLICATION_ID, ORDER_BY, ROLE_TYPE, USAGE_MODIFIER,"
                + " VALID_FLAG) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", role.getId(), role.getRoleCode(), role.getRoleName(), role.getOrgIdentity(),
                role.getSysApplicationId(), role.getOrderBy(), role.getRoleType(), role.getUsageModifier(), role.getValidFlag());
    }

    @Override
    public List<SysRole> getAllSysRoles() {
        // Every role of every application, ordered by ORDER_BY.
        return jdbcTemplate.query(SELECT + " ORDER BY x.ORDER_BY", new BeanPropertyRowMapper<SysRole>(SysRole.class));
    }
}
