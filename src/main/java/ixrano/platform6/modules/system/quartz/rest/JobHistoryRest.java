/*
 * Offers two JSON REST endpoints over a job's run history. The first runs a paged query filtered
 * by job id and returns a map with the total count and the current page of rows. The second
 * deletes all history of one job and returns whether the service call completed without an
 * exception.
 */
package ixrano.platform6.modules.system.quartz.rest;

import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.modules.system.quartz.core.domain.JobHistory;
import ixrano.platform6.modules.system.quartz.core.pagination.Pagination;
import ixrano.platform6.modules.system.quartz.core.service.JobHistoryService;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

@RestEasyController
@Path("/api/platform6/quartz/jobHistoryRest")
public class JobHistoryRest {

	@Autowired(required = true)
	private JobHistoryService jobHistoryService;

	/**
	 * 分页查询作业运行历史
	 */
	@POST
	@Path("/loadJobHistoriesByPage/v1")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public ResponseMsg<Map<String, Object>> loadJobHistoriesByPage(Muti3Bean<Integer, Integer, String> mb) throws Exception {
		// The DTO values are unboxed into int, so a missing page number or page size throws
		// NullPointerException.
		int pageNo = mb.getDto1();
		int pageSize = mb.getDto2();
		String jobId = mb.getDto3();
		
		// The history object serves only as a filter: only the job id is set. How a null jobId is
		// treated depends on the service.
		JobHistory jobHistoryInfo = new JobHistory();
		jobHistoryInfo.setJobId(jobId);

		Pagination<JobHistory> pg = jobHistoryService.findJobHistorys(jobHistoryInfo, pageNo, pageSize);

		Map<String, Object> rmap = new HashMap<String, Object>();
		// "total" is the full match count from the pagination and "rows" is only the requested
		// page. The client needs both to draw page controls.
		rmap.put("total", pg.getTotalCount());
		rmap.put("rows", pg.getResults());

		ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<Map<String, Object>>();
		responseMsg.setResponseBody(rmap);

		return responseMsg;
	}

	/**
	 * 删除任务的运行历史
	 * @param jobId
	 * @return
	 */
	@POST
	@Path("/executeDeleteJobHistories/v1")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	public ResponseMsg<Boolean> executeDeleteJobHistories(String jobId) throws Exception {
		// A blank or null jobId throws IllegalArgumentException before the try, so it is not
		// reported as false.
		Assert.hasText(jobId);
		boolean isSuccess = false;
		try {
			// Failures are printed to standard error and swallowed, so the response body is just
			// false.
			jobHistoryService.deleteByJob(jobId);
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		ResponseMsg<Boolean> responseMsg = new ResponseMsg<Boolean>();
		responseMsg.setResponseBody(isSuccess);
		return responseMsg;
	}
}
