/*
 * Answers department lookups with plain SQL through JdbcTemplate and saves new departments through
 * SysDeptDao. Every row query starts from SELECT, which left-joins the default-language
 * SYS_DEPT_TL row so deptName is filled, or null when no such row exists. Single-row lookups use
 * DataAccessUtils.singleResult, which gives null on no rows and throws when more than one row
 * matches. The class runs in read-only transactions, but insertSysDept opens a writable one so the
 * department row and its name row are written together.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysDeptTl;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.jdbc.SqlCondition;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 部门, deptName 取系统默认语言
 */
@Service
@Transactional(readOnly = true)
public class SysDeptAPIImpl implements SysDeptAPI {

    /**
     * Ends with WHERE 1 = 1 so each filter can be appended as " AND ...". The language code in the
     * join is the first placeholder, so it must be bound before any filter parameter.
     */
    private static final String SELECT = "SELECT d.ID, d.PARENT_DEPT_ID, d.ORG_ID, d.ORG_IDENTITY, d.DEPT_CODE, t.DEPT_NAME, d.VALID_FLAG, d.DEPT_LEVEL, d.ORDER_BY"
            + " FROM SYS_DEPT d LEFT JOIN SYS_DEPT_TL t ON t.SYS_DEPT_ID = d.ID AND t.SYS_LANGUAGE_CODE = ? WHERE 1 = 1";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private SysDeptDao sysDeptDao;

    /**
     * Binds the default language code to the join placeholder, and later appends add their
     * parameters after it.
     */
    private SqlCondition select() {
        return new SqlCondition(SELECT, SessionHelper.getSystemDefaultLanguageCode());
    }

    private List<SysDept> query(SqlCondition condition) {
        return jdbcTemplate.query(condition.getSql(), new BeanPropertyRowMapper<SysDept>(SysDept.class), condition.getParams());
    }

    @Override
    public SysDept getSysDeptBySysDeptId(String deptId) {
        // Returns null for an invalid department as well as for a missing one.
        return DataAccessUtils.singleResult(query(select().append(" AND d.ID = ? AND d.VALID_FLAG = '1'", deptId)));
    }

    @Override
    public SysDept getSysDeptBySysDeptIdNoFilter(String deptId) {
        // Returns the department whatever its VALID_FLAG, so both the parent walk and insert use
        // it.
        return DataAccessUtils.singleResult(query(select().append(" AND d.ID = ?", deptId)));
    }

    @Override
    public SysDeptTl getSysDeptTl(String deptId, String languageCode) {
        return DataAccessUtils.singleResult(jdbcTemplate.query(
                "SELECT ID, SYS_DEPT_ID, SYS_LANGUAGE_CODE, DEPT_NAME FROM SYS_DEPT_TL WHERE SYS_DEPT_ID = ? AND SYS_LANGUAGE_CODE = ?",
                new BeanPropertyRowMapper<SysDeptTl>(SysDeptTl.class), deptId, languageCode));
    }

    @Override
    public String getSysDeptNameBySysDeptId(String deptId, String languageCode) {
        // Returns null when the department has no name row in that language.
        SysDeptTl tl = getSysDeptTl(deptId, languageCode);
        return tl == null ? null : tl.getDeptName();
    }

    @Override
    public Long getSubSysDeptNumBySysDeptId(String deptId) {
        // Counts direct children only, valid or not.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS_DEPT WHERE PARENT_DEPT_ID = ?", Long.class, deptId);
    }

    @Override
    public List<SysDept> getSubSysDeptListBySysDeptIdNoFilter(String parentDeptId) {
        return query(select().append(" AND d.PARENT_DEPT_ID = ? ORDER BY d.ORDER_BY", parentDeptId));
    }

    @Override
    public boolean existsChilds(String orgId) {
        // Counts the org's departments at any depth and of any validity. A single department is
        // enough to return true.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS_DEPT WHERE ORG_ID = ?", Long.class, orgId) > 0;
    }

    @Override
    public List<SysDept> getSubSysDeptsByOrgId(String orgId) {
        // A parent of '-1' selects the org's top-level departments, invalid ones included.
        return query(select().append(" AND d.PARENT_DEPT_ID = '-1' AND d.ORG_ID = ? ORDER BY d.ORDER_BY", orgId));
    }

    @Override
    public List<SysDept> searchAllByCondition(CommonSelectConditionVo condition) {
        // Unlike the lookups above, this query filters on ORG_IDENTITY instead of ORG_ID.
        SqlCondition where = select().in("d.ORG_IDENTITY", condition.getOrgIds()).in("d.ID", condition.getDefaultLoadDeptIds())
                .like(condition.getSearchText(), "t.DEPT_NAME");
        if (!condition.isViewSystemDept()) {
            where.append(" AND d.VALID_FLAG = '1'");
        }
        // The value is trimmed before Long.valueOf, so " 2 " keeps levels 1 and 2. A non-numeric
        // value throws NumberFormatException.
        if (StringUtils.isNotBlank(condition.getDeptLevel())) {
            where.append(" AND d.DEPT_LEVEL <= ?", Long.valueOf(condition.getDeptLevel().trim()));
        }
        return query(where.append(" ORDER BY d.ORDER_BY"));
    }

    @Override
    public <X> List<X> find(String hql, Object... values) {
        // Passes the query string and values straight to SysDeptAPIImpl's SysDeptDao.
        return sysDeptDao.find(hql, values);
    }

    @Override
    public String getAllParentSysDeptIdBySysDeptId(String deptId, String separator) {
        List<String> parents = new ArrayList<String>();
        SysDept dept = getSysDeptBySysDeptIdNoFilter(deptId);
        // Starts from the department itself but adds only its ancestors, nearest first: for C
        // under B under A, the result is B, separator, A. The loop stops when a parent id finds no
        // row, such as '-1' at the top. An unknown deptId gives an empty string.
        while (dept != null && (dept = getSysDeptBySysDeptIdNoFilter(dept.getParentDeptId())) != null) {
            parents.add(dept.getId());
        }
        return String.join(separator, parents);
    }

    @Override
    public List<String> getAllSubSysDeptIdListBySysDeptId(String deptId) {
        List<String> ids = new ArrayList<String>();
        ids.add(deptId);
        // Breadth-first: the loop reads ids.size() again on each pass, so children appended during
        // the walk are visited in turn. The list begins with deptId itself, so a leaf gives a
        // one-element list. Validity is not checked.
        for (int i = 0; i < ids.size(); i++) {
            ids.addAll(jdbcTemplate.queryForList("SELECT ID FROM SYS_DEPT WHERE PARENT_DEPT_ID = ?", String.class, ids.get(i)));
        }
        return ids;
    }

    @Override
    public boolean checkDeptCode(String deptCode) {
        // Searches every org and ignores validity, so any row with this code gives true.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS_DEPT WHERE DEPT_CODE = ?", Long.class, deptCode) > 0;
    }

    @Override
    public String getSysDeptIdByDeptCode(String deptCode) {
        // Returns null when no row has the code. More than one matching row makes singleResult
        // throw.
        return DataAccessUtils.singleResult(jdbcTemplate.queryForList("SELECT ID FROM SYS_DEPT WHERE DEPT_CODE = ?", String.class, deptCode));
    }

    @Override
    @Transactional
    public void insertSysDept(SysDept dept) {
        // ComUtil.getId supplies an id only when the caller gave none, so a preset id is kept.
        if (dept.getId() == null) {
            dept.setId(ComUtil.getId());
        }
        // A null or unknown parent id gives null here, which makes the new department level 1.
        // Otherwise the department sits one level below its parent: a parent at level 3 gives 4.
        SysDept parent = getSysDeptBySysDeptIdNoFilter(dept.getParentDeptId());
        dept.setDeptLevel(parent == null || parent.getDeptLevel() == null ? 1L : parent.getDeptLevel() + 1);
        // Fills orgIdentity only when it is absent. The value is null when orgId matches no
        // SYS_ORG row.
        if (dept.getOrgIdentity() == null) {
            dept.setOrgIdentity(DataAccessUtils.singleResult(jdbcTemplate.queryForList("SELECT ORG_IDENTITY FROM SYS_ORG WHERE ID = ?",
                    String.class, dept.getOrgId())));
        }
        // Saved first, so the name row below refers to a department id already written. deptName
        // is @Transient and so is not part of this save.
        sysDeptDao.save(dept);
        // Writes the name only under the system default language, with its own generated id.
        // Because the method is @Transactional, an exception here rolls back the save as well.
        jdbcTemplate.update("INSERT INTO SYS_DEPT_TL (ID, SYS_DEPT_ID, SYS_LANGUAGE_CODE, DEPT_NAME) VALUES (?, ?, ?, ?)", ComUtil.getId(),
                dept.getId(), SessionHelper.getSystemDefaultLanguageCode(), dept.getDeptName());
    }

    @Override
    public List<SysDept> getAllSysDeptList() {
        // Includes invalid departments from every org, sorted only by ORDER_BY.
        return query(select().append(" ORDER BY d.ORDER_BY"));
    }
}
