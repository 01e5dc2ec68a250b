/*
 * Reads and creates organisations with JDBC, joining SYS_ORG to its SYS_ORG_TL row in the system
 * default language so each SysOrg carries one name. Most lookups go through query, which appends a
 * condition to the shared SELECT and maps columns to SysOrg by name. Methods without "NoFilter"
 * also add the VALID_FLAG = '1' clause. insertSysOrg writes the base row and the default-language
 * name row together in one transaction.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.api.sysuser.dto.SysOrgTl;
import ixrano.platform6.api.sysuser.dto.SysOrgVo;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.jdbc.SqlCondition;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 组织, 名称取系统默认语言
 */
@Service
public class SysOrgAPIImpl implements SysOrgAPI {

    /**
     * The LEFT JOIN keeps organisations that have no name row in the default language; their
     * orgName is then null. WHERE 1 = 1 lets every appended condition start with AND.
     */
    private static final String SELECT = "SELECT o.ID, o.PARENT_ORG_ID, o.ORG_IDENTITY, o.ORG_CODE, t.ORG_NAME, o.VALID_FLAG, o.IS_MUL_ORG, o.ORDER_BY"
            + " FROM SYS_ORG o LEFT JOIN SYS_ORG_TL t ON t.SYS_ORG_ID = o.ID AND t.SYS_LANGUAGE_CODE = ? WHERE 1 = 1";

    private static final String VALID = " AND o.VALID_FLAG = '1'";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private List<SysOrg> query(String condition, Object... params) {
        // The default language code is bound first, for the placeholder in the join, and the
        // condition's params follow it in order.
        SqlCondition select = new SqlCondition(SELECT, SessionHelper.getSystemDefaultLanguageCode()).append(condition, params);
        return jdbcTemplate.query(select.getSql(), new BeanPropertyRowMapper<SysOrg>(SysOrg.class), select.getParams());
    }

    @Override
    public List<SysOrg> getSubSysOrgListBySysOrgId(String parentOrgId) {
        return query(" AND o.PARENT_ORG_ID = ?" + VALID + " ORDER BY o.ORDER_BY", parentOrgId);
    }

    @Override
    public List<SysOrg> getSubSysOrgListBySysOrgIdNoFilter(String parentOrgId) {
        return query(" AND o.PARENT_ORG_ID = ? ORDER BY o.ORDER_BY", parentOrgId);
    }

    @Override
    public boolean existsChilds(String orgId) {
        // Counts children whatever their VALID_FLAG, so an organisation whose only children are
        // invalid still reports true.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS_ORG WHERE PARENT_ORG_ID = ?", Long.class, orgId) > 0;
    }

    @Override
    public SysOrg getSysOrgBySysOrgId(String orgId) {
        // singleResult gives null when no valid row matches and throws
        // IncorrectResultSizeDataAccessException if more than one does.
        return DataAccessUtils.singleResult(query(" AND o.ID = ?" + VALID, orgId));
    }

    @Override
    public SysOrg getSysOrgBySysOrgIdNoFilter(String orgId) {
        return DataAccessUtils.singleResult(query(" AND o.ID = ?", orgId));
    }

    @Override
    public String getSysOrgNameBySysOrgId(String orgId, String languageCode) {
        // Reads the translation table in the requested language, not the default one; returns null
        // when that language has no row.
        SysOrgTl tl = getSysOrgTl(orgId, languageCode);
        return tl == null ? null : tl.getOrgName();
    }

    @Override
    public SysOrgTl getSysOrgTl(String orgId, String languageCode) {
        return DataAccessUtils.singleResult(jdbcTemplate.query(
                "SELECT ID, SYS_ORG_ID, SYS_LANGUAGE_CODE, ORG_NAME FROM SYS_ORG_TL WHERE SYS_ORG_ID = ? AND SYS_LANGUAGE_CODE = ?",
                new BeanPropertyRowMapper<SysOrgTl>(SysOrgTl.class), orgId, languageCode));
    }

    @Override
    public List<SysOrg> getAllSysOrgList() {
        // No validity filter, so invalid organisations are included.
        return query(" ORDER BY o.ORDER_BY");
    }

    @Override
    public String getAllParentSysOrgIdBySysOrgId(String orgId, String separator) {
        // Collects ancestors only; orgId itself is never added.
        List<String> parents = new ArrayList<String>();
        SysOrg org = getSysOrgBySysOrgIdNoFilter(orgId);
        // Each pass loads the parent of the current org and stops when that lookup returns null.
        // This also happens when parentOrgId is null, since o.ID = NULL matches no row. Example: C
        // under B under root A, with separator "/", gives "B/A". A root or an unknown orgId gives
        // "".
        while (org != null && (org = getSysOrgBySysOrgIdNoFilter(org.getParentOrgId())) != null) {
            parents.add(org.getId());
        }
        return String.join(separator, parents);
    }

    @Override
    public boolean checkOrgCode(String orgCode) {
        // True when any organisation already uses the code, valid or not.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS_ORG WHERE ORG_CODE = ?", Long.class, orgCode) > 0;
    }

    @Override
    public String getSysOrgIdByCode(String orgCode) {
        // Returns null when no organisation has the code and throws if several do.
        return DataAccessUtils.singleResult(jdbcTemplate.queryForList("SELECT ID FROM SYS_ORG WHERE ORG_CODE = ?", String.class, orgCode));
    }

    @Override
    @Transactional
    public void insertSysOrg(SysOrgVo org) {
        // The id is set on the passed object so callers, such as the REST save, can read it back
        // afterwards.
        if (org.getId() == null) {
            org.setId(ComUtil.getId());
        }
        jdbcTemplate.update("INSERT INTO SYS_ORG (ID, PARENT_ORG_ID, ORG_IDENTITY, ORG_CODE, VALID_FLAG, IS_MUL_ORG, ORDER_BY, WORK_CALENDAR_ID,"
                + " ORG_DESC, ORG_PLACE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", org.getId(), org.getParentOrgId(), org.getOrgIdentity(),
                org.getOrgCode(), org.getValidFlag(), org.getIsMulOrg(), org.getOrderBy(), org.getWorkCalendarId(), org.getOrgDesc(),
                org.getOrgPlace());
        // Only the default-language name row is created. Both inserts share the transaction, so an
        // exception here also rolls back the SYS_ORG row.
        jdbcTemplate.update("INSERT INTO SYS_ORG_TL (ID, SYS_ORG_ID, SYS_LANGUAGE_CODE, ORG_NAME) VALUES (?, ?, ?, ?)", ComUtil.getId(),
                org.getId(), SessionHelper.getSystemDefaultLanguageCode(), org.getOrgName());
    }
}
