package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.api.sysuser.dto.SysGroup;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.List;

/**
 * 群组
 */
public interface SysGroupAPI {

    /** 选人时的群组列表, 带用户数 */
    List<SysGroup> searchInitSysGroup(CommonSelectConditionVo condition);

    /** 分页查询 */
    QueryRespBean<SysGroup> searchSysGroupByCondition(QueryReqBean<CommonSelectConditionVo> queryReqBean);

    /** 按指定的id查询 */
    List<SysGroup> searchAllByCondition(CommonSelectConditionVo condition);
}
