/*
 * Lists, counts, reads and creates users. The four relation searches share one pattern: a FROM
 * clause joining users to a relation table and its target x, a condition built from
 * CommonSelectConditionVo, and extra columns naming the relation and the user's department. search
 * and count build the same condition, so a count matches the number of rows search returns for the
 * same input. Each user appears once per matching relation row. insertSysUser writes the user and,
 * when given, a chief department and one role in a single transaction.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.jdbc.SqlCondition;
import ixrano.platform6.core.rest.msg.Muti3Bean;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户; 按部门、群组、角色、岗位查询时每个关系一行, 带关系的id和名称及用户所在部门
 */
@Service
public class SysUserAPIImpl implements SysUserAPI {

    /**
     * These columns are used by every user query here; search adds the relation columns after
     * them.
     */
    private static final String USER_COLUMNS = "u.ID, u.LOGIN_NAME, u.NAME, u.NO, u.ORG_IDENTITY, u.SECRET_LEVEL, u.VALID_FLAG";

    /**
     * Department rows come straight from SYS_USER_DEPT_POSITION, so a user in two departments
     * appears twice.
     */
    private static final String DEPT_USERS = " FROM SYS_USER u JOIN SYS_USER_DEPT_POSITION r ON r.USER_ID = u.ID"
            + " JOIN SYS_DEPT x ON x.ID = r.DEPT_ID WHERE 1 = 1";

    /**
     * Groups carry no department, so the user's chief department row is joined. The LEFT JOIN
     * keeps members without a chief department, and their DEPT_ID is then null.
     */
    private static final String GROUP_USERS = " FROM SYS_USER u JOIN SYS_USER_GROUP r ON r.USER_ID = u.ID JOIN SYS_GROUP x ON x.ID = r.GROUP_ID"
            + " LEFT JOIN SYS_USER_DEPT_POSITION c ON c.USER_ID = u.ID AND c.IS_CHIEF_DEPT = '1' WHERE 1 = 1";

    /**
     * Uses the same chief-department join as the group query.
     */
    private static final String ROLE_USERS = " FROM SYS_USER u JOIN SYS_USER_ROLE r ON r.USER_ID = u.ID JOIN SYS_ROLE x ON x.ID = r.ROLE_ID"
            + " LEFT JOIN SYS_USER_DEPT_POSITION c ON c.USER_ID = u.ID AND c.IS_CHIEF_DEPT = '1' WHERE 1 = 1";

    /**
     * The department comes from the position row itself, so one position held in two departments
     * gives two rows.
     */
    private static final String POSITION_USERS = " FROM SYS_USER u JOIN SYS_USER_DEPT_POSITION r ON r.USER_ID = u.ID"
            + " JOIN SYS_POSITION x ON x.ID = r.POSITION_ID WHERE 1 = 1";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 关系(部门、群组、角色或岗位 x)中的用户: 节点id、指定的关系id、组织、姓名或登录名, 不看系统用户时只要有效用户
     */
    private SqlCondition condition(String from, List<String> relationIds, CommonSelectConditionVo condition) {
        // The conditions refer to the relation target as x and the user as u, so each FROM
        // constant must use those aliases.
        SqlCondition where = new SqlCondition(from).eq("x.ID", condition.getNodeId()).in("x.ID", relationIds)
                .in("x.ORG_IDENTITY", condition.getOrgIds()).like(condition.getSearchText(), "u.NAME", "u.LOGIN_NAME");
        if (!condition.isViewSystemUser()) {
            where.append(" AND u.VALID_FLAG = '1'");
        }
        return where;
    }

    private List<SysUser> search(String columns, String from, List<String> relationIds, CommonSelectConditionVo condition) {
        SqlCondition where = condition(from, relationIds, condition);
        // x.ORDER_BY sorts by the group, role, department or position first, then by user number
        // within each.
        return jdbcTemplate.query("SELECT " + USER_COLUMNS + ", " + columns + where.getSql() + " ORDER BY x.ORDER_BY, u.NO",
                new BeanPropertyRowMapper<SysUser>(SysUser.class), where.getParams());
    }

    private Integer count(String from, List<String> relationIds, CommonSelectConditionVo condition) {
        SqlCondition where = condition(from, relationIds, condition);
        // Counts joined rows, not distinct users, to stay in step with search.
        return jdbcTemplate.queryForObject("SELECT COUNT(*)" + where.getSql(), Integer.class, where.getParams());
    }

    @Override
    public List<SysUser> searchDeptUserByCondition(CommonSelectConditionVo condition) {
        // IS_CHIEF_DEPT tells which of a user's department rows is the chief one.
        return search("r.DEPT_ID, r.IS_CHIEF_DEPT", DEPT_USERS, condition.getDefaultLoadDeptIds(), condition);
    }

    @Override
    public Integer searchDeptUserCount(CommonSelectConditionVo condition) {
        return count(DEPT_USERS, condition.getDefaultLoadDeptIds(), condition);
    }

    @Override
    public List<SysUser> searchGroupUserByCondition(CommonSelectConditionVo condition) {
        return search("x.ID GROUP_ID, x.GROUP_NAME, c.DEPT_ID", GROUP_USERS, condition.getDefaultLoadGroupIds(), condition);
    }

    @Override
    public Integer searchGroupUserCount(CommonSelectConditionVo condition) {
        return count(GROUP_USERS, condition.getDefaultLoadGroupIds(), condition);
    }

    @Override
    public List<SysUser> searchRoleUserByCondition(CommonSelectConditionVo condition) {
        // The role id and name are aliased RULE_ID and RULE_NAME, which BeanPropertyRowMapper maps
        // to the ruleId and ruleName properties; insertSysUser also reads the role from ruleId.
        return search("x.ID RULE_ID, x.ROLE_NAME RULE_NAME, c.DEPT_ID", ROLE_USERS, condition.getDefaultLoadRoleIds(), condition);
    }

    @Override
    public Integer searchRoleUserCount(CommonSelectConditionVo condition) {
        return count(ROLE_USERS, condition.getDefaultLoadRoleIds(), condition);
    }

    @Override
    public List<SysUser> searchPositionUserByCondition(CommonSelectConditionVo condition) {
        // r.DEPT_ID is the department in which the position is held, not necessarily the chief
        // department.
        return search("x.ID POSITION_ID, x.POSITION_NAME, r.DEPT_ID", POSITION_USERS, condition.getDefaultLoadPositionIds(), condition);
    }

    @Override
    public Integer searchPositionUserCount(CommonSelectConditionVo condition) {
        return count(POSITION_USERS, condition.getDefaultLoadPositionIds(), condition);
    }

    @Override
    public SysUser getSysUserByIdNoFilter(String userId) {
        // No VALID_FLAG check, unlike getSysUserById, so invalid users are found too.
        return DataAccessUtils.singleResult(jdbcTemplate.query("SELECT " + USER_COLUMNS + " FROM SYS_USER u WHERE u.ID = ?",
                new BeanPropertyRowMapper<SysUser>(SysUser.class), userId));
    }

    @Override
    public SysUser getSysUserById(String userId) {
        return DataAccessUtils.singleResult(jdbcTemplate.query("SELECT " + USER_COLUMNS + " FROM SYS_USER u WHERE u.ID = ? AND u.VALID_FLAG = '1'",
                new BeanPropertyRowMapper<SysUser>(SysUser.class), userId));
    }

    @Override
    public Muti3Bean<SysUser, byte[], byte[]> getSysUserByIdforupload(String userId) {
        Muti3Bean<SysUser, byte[], byte[]> result = new Muti3Bean<SysUser, byte[], byte[]>();
        result.setDto1(getSysUserByIdNoFilter(userId));
        // Gives null for an unknown user and also for a null PHOTO column.
        byte[] photo = DataAccessUtils.singleResult(
                jdbcTemplate.queryForList("SELECT PHOTO FROM SYS_USER WHERE ID = ?", byte[].class, userId));
        // Callers get an empty array instead of null when there is no photo.
        result.setDto2(photo == null ? new byte[0] : photo);
        return result;
    }

    @Override
    public boolean checkUserNo(String no) {
        // Like the login name and unit code checks below, counts every user, valid or not.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS_USER WHERE NO = ?", Long.class, no) > 0;
    }

    @Override
    public boolean checkUserLoginName(String loginName) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS_USER WHERE LOGIN_NAME = ?", Long.class, loginName) > 0;
    }

    @Override
    public boolean checkUserUnitCode(String unitCode) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS_USER WHERE UNIT_CODE = ?", Long.class, unitCode) > 0;
    }

    @Override
    @Transactional
    public void insertSysUser(SysUser user) {
        // A given id is kept; otherwise one is generated and written back to the passed object.
        if (user.getId() == null) {
            user.setId(ComUtil.getId());
        }
        // The org identity is taken from the user's department when not given, and stays null if
        // the department id is unknown. This must run before the insert that writes ORG_IDENTITY.
        if (user.getOrgIdentity() == null && user.getDeptId() != null) {
            user.setOrgIdentity(DataAccessUtils.singleResult(jdbcTemplate.queryForList("SELECT ORG_IDENTITY FROM SYS_DEPT WHERE ID = ?",
                    String.class, user.getDeptId())));
        }
        // COALESCE stores VALID_FLAG as '1' when the user has none. Columns and values are
        // positional, so both lists must stay in the same order.
        jdbcTemplate.update("INSERT INTO SYS_USER (ID, LOGIN_NAME, NAME, NO, ORG_IDENTITY, SECRET_LEVEL, VALID_FLAG, USER_TYPE, CONSOLE_TYPE,"
                + " STATUS, UNIT_CODE, SEX, IS_MANAGER, POLITY, USER_PINYIN, ORDER_BY, WORK_DATE)"
                + " VALUES (?, ?, ?, ?, ?, ?, COALESCE(?, '1'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", user.getId(), user.getLoginName(), user.getName(),
                user.getNo(), user.getOrgIdentity(), user.getSecretLevel(), user.getValidFlag(), user.getType(), user.getConsoleType(),
                user.getStatus(), user.getUnitCode(), user.getSex(), user.getIsManager(), user.getPolity(), user.getUserPinYin(),
                user.getOrderBy(), user.getWorkDate());
        // The department row is marked as chief, which is the row getChiefDeptIdBySysUserId and
        // the group and role searches look for. The position id may be null.
        if (user.getDeptId() != null) {
            jdbcTemplate.update("INSERT INTO SYS_USER_DEPT_POSITION (ID, USER_ID, DEPT_ID, POSITION_ID, IS_CHIEF_DEPT, ORDER_BY)"
                    + " VALUES (?, ?, ?, ?, '1', ?)", ComUtil.getId(), user.getId(), user.getDeptId(), user.getPositionId(), user.getOrderBy());
        }
        // At most one role is assigned here, taken from ruleId.
        if (user.getRuleId() != null) {
            jdbcTemplate.update("INSERT INTO SYS_USER_ROLE (ID, USER_ID, ROLE_ID) VALUES (?, ?, ?)", ComUtil.getId(), user.getId(),
                    user.getRuleId());
        }
    }
}
