/*
 * Exposes JSON REST endpoints for job calendars and their excluded dates. Each endpoint calls
 * JobCalendarService and wraps the outcome in a ResponseMsg. The read endpoints let service
 * exceptions reach the framework. The write endpoints catch every exception and report success
 * instead. Calendar add and update return a map with "flag", plus an "error" text when the
 * exception message contains the Oracle unique-constraint code ORA-00001. Deletes and date changes
 * return a plain Boolean.
 */
package ixrano.platform6.modules.system.quartz.rest;

import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendar;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarDate;
import ixrano.platform6.modules.system.quartz.service.JobCalendarService;

import java.util.HashMap;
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
import org.springframework.util.Assert;

@RestEasyController
@Path("/api/platform6/quartz/jobCalendarRest")
public class JobCalendarRest {


	// 日历服务
	@Autowired(required = true)
	private JobCalendarService jobCalendarService;

	/**
	 * 加载任务关联的日历
	 *
	 * @param jobId
	 * @return
	 */
	@POST
	@Path("/loadJobCalendars/v1")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public ResponseMsg<List<JobCalendar>> loadJobCalendars(String jobId) throws Exception {
		// Takes the request body as the job id. An exception from the service is not caught here
		// and propagates to the framework.
		List<JobCalendar> result = jobCalendarService.loadJobCalendars(jobId);
		ResponseMsg<List<JobCalendar>> responseMsg = new ResponseMsg<List<JobCalendar>>();
		responseMsg.setResponseBody(result);
		return responseMsg;
	}

	/**
	 * 加载日历下的所有日期
	 *
	 * @param jobCalenderId
	 * @return
	 */
	@POST
	@Path("/loadJobCalendarDates/v1")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public ResponseMsg<List<JobCalendarDate>> loadJobCalendarDates(String jobCalenderId) throws Exception {
		// Like loadJobCalendars, this takes the body as the calendar id and does no validation or
		// catching.
		List<JobCalendarDate> result = jobCalendarService.loadJobCalendarDates(jobCalenderId);
		ResponseMsg<List<JobCalendarDate>> responseMsg = new ResponseMsg<List<JobCalendarDate>>();
		responseMsg.setResponseBody(result);
		return responseMsg;
	}

	/**
	 * 新增任务调度日程
	 * @param jobCalendar
	 * @return
	 */
	@POST
	@Path("/addJobCalendar/v1")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public ResponseMsg<Map<String, Object>> addJobCalendar(JobCalendar jobCalendar) throws Exception {
		// The assertion runs outside the try, so a missing body raises IllegalArgumentException to
		// the framework instead of returning flag false.
		Assert.notNull(jobCalendar);
		Map<String, Object> rmap = new HashMap<String, Object>();
		try {
			jobCalendarService.addJobCalendar(jobCalendar);
			rmap.put("flag", true);
		} catch (Exception e) {
			rmap.put("flag", false);
			// Only the top-level exception's own message is searched for ORA-00001. A match adds a
			// duplicate-name text under "error". Any other failure is printed to standard error
			// and returns flag false with no "error" key.
			if(e.getMessage() != null && e.getMessage().indexOf("ORA-00001") > -1){
				rmap.put("error", "此名称已经存在");
			} else {
				e.printStackTrace();
			}
		}
		ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<Map<String, Object>>();
		responseMsg.setResponseBody(rmap);
		return responseMsg;
	}

	/**
	 * 根据主键ID查询调度日程
	 *
	 * @param id 调度日程ID
	 * @return 调度日程
	 */
	@GET
	@Path("/getJobCalendar/v1/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public ResponseMsg<JobCalendar> getJobCalendar(@PathParam("id") String id) throws Exception {
		// This is the only endpoint here that takes its id from the URL path instead of the body.
		// If the service returns null, the response body is null.
		JobCalendar jobCalendar = jobCalendarService.getJobCalendar(id);
		ResponseMsg<JobCalendar> responseMsg = new ResponseMsg<JobCalendar>();
		responseMsg.setResponseBody(jobCalendar);
		return responseMsg;
	}

	/**
	 * 更新调度日程
	 * @param jobCalendar
	 * @return
	 */
	@POST
	@Path("/updateJobCalendar/v1")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public ResponseMsg<Map<String, Object>> updateJobCalendar(JobCalendar jobCalendar) throws Exception {
		// Same contract as addJobCalendar: the null check throws outside the try, and a
		// unique-constraint failure becomes flag false with a duplicate-name error.
		Assert.notNull(jobCalendar);
		Map<String, Object> rmap = new HashMap<String, Object>();
		try {
			jobCalendarService.updateJobCalendar(jobCalendar);
			rmap.put("flag", true);
		} catch (Exception e) {
			rmap.put("flag", false);
			if(e.getMessage() != null && e.getMessage().indexOf("ORA-00001") > -1){
				rmap.put("error", "此名称已经存在");
			} else {
				e.printStackTrace();
			}
		}
		ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<Map<String, Object>>();
		responseMsg.setResponseBody(rmap);
		return responseMsg;
	}

	@POST
	@Path("/deleteJobCalendar/v1")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public ResponseMsg<Boolean> deleteJobCalendar(String id) throws Exception {
		// Assert.hasText rejects a null, empty or whitespace-only id with
		// IllegalArgumentException. Because it runs outside the try, that case is not turned into
		// false.
		Assert.hasText(id);
		boolean isSuccess = false;
		try {
			// Any exception from the service is printed and swallowed, so the client sees only
			// false with no reason.
			jobCalendarService.deleteJobCalendar(id);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResponseMsg<Boolean> responseMsg = new ResponseMsg<Boolean>();
		responseMsg.setResponseBody(isSuccess);
		return responseMsg;
	}

	/**
	 * 增加日历日程
	 * @param jobCalendarDate
	 * @return
	 */
	@POST
	@Path("/addJobCalendarDate/v1")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public ResponseMsg<Boolean> addJobCalendarDate(JobCalendarDate jobCalendarDate) throws Exception {
		// A null body throws outside the try. Service failures are reduced to false, as in the
		// deletes.
		Assert.notNull(jobCalendarDate);
		boolean isSuccess = false;
		try {
			jobCalendarService.addJobCalendarDate(jobCalendarDate);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResponseMsg<Boolean> responseMsg = new ResponseMsg<Boolean>();
		responseMsg.setResponseBody(isSuccess);
		return responseMsg;
	}

	/**
	 * 更新日历日程
	 * @param jobCalendarDate
	 * @return
	 */
	@POST
	@Path("/updateJobCalendarDate/v1")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public ResponseMsg<Boolean> updateJobCalendarDate(JobCalendarDate jobCalendarDate) throws Exception {
		// Same flow as addJobCalendarDate, but it calls the update operation.
		Assert.notNull(jobCalendarDate);
		boolean isSuccess = false;
		try {
			jobCalendarService.updateJobCalendarDate(jobCalendarDate);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResponseMsg<Boolean> responseMsg = new ResponseMsg<Boolean>();
		responseMsg.setResponseBody(isSuccess);
		return responseMsg;
	}

	@POST
	@Path("/deleteJobCalendarDate/v1")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public ResponseMsg<Boolean> deleteJobCalendarDate(String id) throws Exception {
		// Same pattern as deleteJobCalendar: blank ids are rejected before the try, and service
		// errors become false.
		Assert.hasText(id);
		boolean isSuccess = false;
		try {
			jobCalendarService.deleteJobCalendarDate(id);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResponseMsg<Boolean> responseMsg = new ResponseMsg<Boolean>();
		responseMsg.setResponseBody(isSuccess);
		return responseMsg;
	}
}
