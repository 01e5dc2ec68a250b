package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.CommonSelectConditionVo;
import ixrano.platform6.api.sysuser.dto.SysPosition;
import ixrano.platform6.api.sysuser.dto.SysPositionTl;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import java.util.List;

/**
 * 岗位
 */
public interface SysPositionAPI {

    /** 选人时的岗位列表, 带用户数 */
    List<SysPosition> searchInitSysPosition(CommonSelectConditionVo condition);

    /** 分页查询 */
    QueryRespBean<SysPosition> searchSysPositionByCondition(QueryReqBean<CommonSelectConditionVo> queryReqBean);

    /** 按指定的id查询 */
    List<SysPosition> searchAllByCondition(CommonSelectConditionVo condition);

    /** 岗位的名称, 没有时为 null */
    SysPositionTl getSysPositionTlWithoutLanguageCode(String positionId);

    /** 是否已有此编码的岗位 */
    boolean checkPositionCode(String positionCode);

    /** 新增岗位, 生成id */
    void insertSysPosition(SysPosition position, String orgIdentity);

    /** 全部岗位, 按排序号 */
    List<SysPosition> getAllSysPositionList();
}
