/*
 * Exposes the system-log service as JSON endpoints under /api/platform6/syslog/SysLog. Each method
 * makes one SysLogService call, wraps the result in a ResponseMsg and returns it; the one that
 * only writes an audit entry leaves the body unset. Path segments carry the application id and,
 * for paged queries, the log table name. POST bodies use multi-element beans whose elements are
 * unpacked by position into the service arguments. Apart from the injected service the class keeps
 * no state, so calls need no particular order.
 */
package ixrano.platform6.modules.system.syslog.rest;

import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.modules.system.syslog.service.SysLogService;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 系统日志表rest接口
 */
@RestEasyController
@Path("/api/platform6/syslog/SysLog")
public class SysLogRest {

	/**
	 * Injected by Spring. Every endpoint delegates to this service, so the controller has no logic
	 * of its own beyond argument unpacking.
	 */
	@Autowired
	private SysLogService sysLogService; //系统日志表service实现

	/**
	 * 按当前用户角色可查看的日志类别分页查询系统日志
	 *
	 * @return QueryRespBean<SysLog> 分页结果
	 */
	@POST
	@Path("/getPageList/{appid}/{logTable}/v1")
	@Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	public ResponseMsg<QueryRespBean<SysLog>> getPageList(@PathParam("appid") String appid, @PathParam("logTable") String logTable,
	                                                      Muti4Bean<String, String, QueryReqBean<SysLog>, Boolean> mutiBean) throws Exception {
		// The bean's elements map by position. The first is the search condition as a JSON string,
		// where empty means no filter. The second is the user id whose roles limit the visible log
		// types. The third is the paging request, and the fourth is the export flag that picks the
		// audit title.
		String parameter = mutiBean.getDto1();
		String loginUserId = mutiBean.getDto2();
		QueryReqBean<SysLog> queryReqBean = mutiBean.getDto3();
		ResponseMsg<QueryRespBean<SysLog>> responseMsg = new ResponseMsg<QueryRespBean<SysLog>>();
		// A logTable of "-1" is replaced by SYS_LOG inside the service, so callers can ask for the
		// live table without knowing its name.
		QueryRespBean<SysLog> queryRespBean = sysLogService.getPageListForR(parameter, loginUserId, queryReqBean, appid,
				logTable, mutiBean.getDto4());
		responseMsg.setResponseBody(queryRespBean);
		return responseMsg;
	}

	/**
	 * Reads no log rows. It only records an audit entry for a query made elsewhere, using the
	 * total count from the paging request, so the response body stays empty.
	 */
	@POST
	@Path("/insertWebserviceLog/{appid}/v1")
	@Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	public ResponseMsg<Void> insertWebserviceLog(@PathParam("appid") String appid, Muti3Bean<String, QueryReqBean<SysLog>, Boolean> mutiBean) throws Exception {
		ResponseMsg<Void> responseMsg = new ResponseMsg<Void>();
		String parameter = mutiBean.getDto1();
		QueryReqBean<SysLog> queryReqBean = mutiBean.getDto2();
		sysLogService.insertLogForWs(parameter, queryReqBean, appid, mutiBean.getDto3());
		return responseMsg;
	}

	/**
	 * The request body is taken as the raw user id string. The returned map's keys are the log
	 * types that user's roles may view, or the single key no_right when they may view none.
	 */
	@POST
	@Path("/getLogTypeByLoginUserId/v1")
	@Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	public ResponseMsg<Map<String, String>> getLogTypeByLoginUserId(String loginUserId) throws Exception {
		ResponseMsg<Map<String, String>> responseMsg = new ResponseMsg<Map<String, String>>();
		Map<String, String> logTypeMap = sysLogService.getLogTypeByLoginUserId(loginUserId);
		responseMsg.setResponseBody(logTypeMap);
		return responseMsg;
	}

	/***
	 * 创建日志归档，返回归档后的日志表名
	 */
	@POST
	@Path("/archiveLog/{appid}/v1")
	@Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	public ResponseMsg<String> archiveLog(@PathParam("appid") String appId) throws Exception {
		// The body is the name the live log table was renamed to, SYS_LOG_ followed by a
		// millisecond timestamp; an empty table then takes over the old name.
		ResponseMsg<String> responseMsg = new ResponseMsg<String>();
		responseMsg.setResponseBody(sysLogService.createArchiveLog(appId));
		return responseMsg;
	}

	/**
	 * 获取日志归档列表
	 */
	@GET
	@Path("/sysLogArchivedList/{appid}/v1")
	@Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	public ResponseMsg<List<Map<String, String>>> getArchiveList(@PathParam("appid") String appId) throws Exception {
		// Returns the archive rows stored for this application, each as a column-to-value map.
		ResponseMsg<List<Map<String, String>>> responseMsg = new ResponseMsg<List<Map<String, String>>>();
		responseMsg.setResponseBody(sysLogService.getArchiveList(appId));
		return responseMsg;
	}

    /**
     * Takes no application id, so the count comes straight from the DAO without any role
     * filtering.
     */
    @GET
    @Path("/sysLogCount/v1")
    @Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    @Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
    public ResponseMsg<Integer> getSysLogCount() throws Exception {
        ResponseMsg<Integer> responseMsg = new ResponseMsg<Integer>();
        responseMsg.setResponseBody(sysLogService.sysLogCount());
        return responseMsg;
    }

	/**
	 * 生成日志归档信息
	 */
	@GET
	@Path("/insertSysLogArchived/{appId}/{content}/v1")
	@Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	@Consumes(MediaType.APPLICATION_JSON + ";charset=UTF-8")
	public ResponseMsg<Integer> insertSysLogArchived(@PathParam("appId") String appId, @PathParam("content") String content) throws Exception {
		// content is stored as the archive record's table name, so it normally carries the name
		// returned by archiveLog. The body is the DAO's insert result.
		ResponseMsg<Integer> responseMsg = new ResponseMsg<Integer>();
		responseMsg.setResponseBody(sysLogService.insertSysLogArchived(appId,content));
		return responseMsg;
	}
}
