/*
 * Exposes the log service to other applications as JSON endpoints under /ws/syslog: paged log
 * queries, archiving of the current log table, and the counts that show whether archiving is due.
 * The query and archive handlers only pass request parameters on to SysLogService. The count
 * handler also reads its threshold from the application's system profile.
 */
package ixrano.platform6.modules.system.syslog.action;

import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.modules.system.syslog.service.SysLogService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 其他应用调用的日志接口: 查询、归档及统计本应用的日志
 */
@Controller
@RequestMapping("/ws/syslog")
public class SysLogWsController {

    @Autowired
    private SysLogService sysLogService;

    @Autowired
    private SysProfileAPI sysProfileAPI;

    @RequestMapping("/getsyslog.json")
    @ResponseBody
    public QueryRespBean<SysLog> getSysLog(PageParameter pageParameter, @RequestParam(value = "param", defaultValue = "") String param,
            @RequestParam("userId") String userId, @RequestParam("logTable") String logTable, @RequestParam("appid") String appid) {
        // Only the page settings go into the request bean; the search text travels separately as
        // param, which is an empty string when the request omits it.
        QueryReqBean<SysLog> queryReqBean = new QueryReqBean<SysLog>();
        queryReqBean.setPageParameter(pageParameter);
        return sysLogService.getPageListForW(param, queryReqBean, userId, logTable, appid);
    }

    /** @return tname: 归档后的日志表名 */
    @RequestMapping("/archiveLog.json")
    @ResponseBody
    public Map<String, String> archiveLog(@RequestParam("appId") String appId, @RequestParam("userName") String userName,
            @RequestParam("userId") String userId, @RequestParam("ip") String ip) {
        // The archived table name is wrapped in a one-entry map so the JSON has a named field; the
        // map cannot be modified.
        return Collections.singletonMap("tname", sysLogService.createArchiveLogWS(appId, userName, userId, ip));
    }

    /** @return total: 当前日志数, threshold: 应归档的日志数(配置 PLATFORM_SYSLOG_THRESHOLD 万条) */
    @RequestMapping("/getSysLogCount.json")
    @ResponseBody
    public Map<String, Integer> getSysLogCount(@RequestParam("appId") String appId) {
        Map<String, Integer> count = new HashMap<String, Integer>();
        // The total is taken from the current log table without regard to appId, which here
        // selects only the profile setting.
        count.put("total", sysLogService.sysLogCount());
        String threshold = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_SYSLOG_THRESHOLD", appId);
        // An empty or missing setting gives Integer.MAX_VALUE, so no count reaches it; otherwise
        // "50" becomes 500000. A non-numeric setting throws NumberFormatException, and settings
        // above 214748 overflow int.
        count.put("threshold", StringUtils.isEmpty(threshold) ? Integer.MAX_VALUE : Integer.valueOf(threshold) * 10000);
        return count;
    }
}
