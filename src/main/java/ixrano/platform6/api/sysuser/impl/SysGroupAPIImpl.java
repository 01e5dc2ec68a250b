/*
 * Lists groups for selection screens and pages of groups, with a count of members for each. Each
 * search hands this class's SELECT and the group ids preloaded in the condition to the search or
 * searchPage method inherited from OrgItemQuery, which runs the query.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysGroupAPI;
import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.api.sysuser.dto.SysGroup;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 群组
 */
@Service
public class SysGroupAPIImpl extends OrgItemQuery<SysGroup> implements SysGroupAPI {

    private static final String SELECT = "SELECT x.ID, x.GROUP_NAME, x.ORG_IDENTITY, x.SYS_APPLICATION_ID, (SELECT COUNT(*) FROM SYS_USER_GROUP r WHERE r.GROUP_ID = x.ID) USER_COUNT"
                + " FROM SYS_GROUP x WHERE 1 = 1";

    public SysGroupAPIImpl() {
        // The select text, the GROUP_NAME column and the flag go to OrgItemQuery; USER_COUNT is
        // the number of SYS_USER_GROUP rows for each group.
        super(SysGroup.class, SELECT, "GROUP_NAME", true);
    }

    @Override
    public List<SysGroup> searchInitSysGroup(CommonSelectConditionVo condition) {
        // Same call as searchAllByCondition.
        return search(condition, condition.getDefaultLoadGroupIds());
    }

    @Override
    public QueryRespBean<SysGroup> searchSysGroupByCondition(QueryReqBean<CommonSelectConditionVo> queryReqBean) {
        return searchPage(queryReqBean, queryReqBean.getSearchParams().getDefaultLoadGroupIds());
    }

    @Override
    public List<SysGroup> searchAllByCondition(CommonSelectConditionVo condition) {
        return search(condition, condition.getDefaultLoadGroupIds());
    }
}
