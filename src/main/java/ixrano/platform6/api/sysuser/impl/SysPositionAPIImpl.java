/*
 * Looks up and creates positions. Condition searches go to the inherited OrgItemQuery search
 * methods, fed with this class's SELECT and the position ids preloaded in the condition. The
 * remaining methods run SQL directly through the jdbcTemplate the superclass provides.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.api.sysuser.dto.SysPosition;
import ixrano.platform6.api.sysuser.dto.SysPositionTl;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.List;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

/**
 * 岗位
 */
@Service
public class SysPositionAPIImpl extends OrgItemQuery<SysPosition> implements SysPositionAPI {

    /**
     * DISTINCT is needed because a user may hold the same position in several departments, with
     * one SYS_USER_DEPT_POSITION row each; such a user is counted once.
     */
    private static final String SELECT = "SELECT x.ID, x.POSITION_CODE, x.POSITION_NAME, x.ORG_IDENTITY, (SELECT COUNT(DISTINCT r.USER_ID) FROM SYS_USER_DEPT_POSITION r WHERE r.POSITION_ID = x.ID) USER_COUNT"
                + " FROM SYS_POSITION x WHERE 1 = 1";

    public SysPositionAPIImpl() {
        super(SysPosition.class, SELECT, "POSITION_NAME", false);
    }

    @Override
    public List<SysPosition> searchInitSysPosition(CommonSelectConditionVo condition) {
        // Same call as searchAllByCondition.
        return search(condition, condition.getDefaultLoadPositionIds());
    }

    @Override
    public QueryRespBean<SysPosition> searchSysPositionByCondition(QueryReqBean<CommonSelectConditionVo> queryReqBean) {
        return searchPage(queryReqBean, queryReqBean.getSearchParams().getDefaultLoadPositionIds());
    }

    @Override
    public List<SysPosition> searchAllByCondition(CommonSelectConditionVo condition) {
        return search(condition, condition.getDefaultLoadPositionIds());
    }

    @Override
    public SysPositionTl getSysPositionTlWithoutLanguageCode(String positionId) {
        // Reads the name from SYS_POSITION itself, not from a translation table, mapping ID and
        // POSITION_NAME onto SysPositionTl.
        return DataAccessUtils.singleResult(jdbcTemplate.query("SELECT ID, POSITION_NAME FROM SYS_POSITION WHERE ID = ?",
                new BeanPropertyRowMapper<SysPositionTl>(SysPositionTl.class), positionId));
    }

    @Override
    public boolean checkPositionCode(String positionCode) {
        // Checks the code across all organisations, valid or not.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS_POSITION WHERE POSITION_CODE = ?", Long.class, positionCode) > 0;
    }

    @Override
    public void insertSysPosition(SysPosition position, String orgIdentity) {
        // A new id replaces any id already set, and the orgIdentity argument overrides the
        // object's own value. Both are written back to the passed object.
        position.setId(ComUtil.getId());
        position.setOrgIdentity(orgIdentity);
        jdbcTemplate.update("INSERT INTO SYS_POSITION (ID, POSITION_CODE, POSITION_NAME, ORG_IDENTITY, ORDER_BY) VALUES (?, ?, ?, ?, ?)",
                position.getId(), position.getPositionCode(), position.getPositionName(), orgIdentity, position.getOrderBy());
    }

    @Override
    public List<SysPosition> getAllSysPositionList() {
        // No filter: every position, ordered by ORDER_BY.
        return jdbcTemplate.query(SELECT + " ORDER BY x.ORDER_BY", new BeanPropertyRowMapper<SysPosition>(SysPosition.class));
    }
}
