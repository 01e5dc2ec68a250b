/*
 * Controls when scheduler jobs run: starting and stopping single jobs or whole groups through
 * JobService, and running a job or a group at once through an ApplicationJobExecutor. Each
 * endpoint first rejects a blank id or group with a failure flag and idError, then loads jobs
 * through a fresh JobQueryService and checks their status letters before acting. Group start and
 * stop delegate to private helpers that return a map with a Boolean flag plus marker keys, which
 * the endpoints copy into the model. Exceptions are caught and reported as a failure flag rather
 * than propagated.
 */
package ixrano.platform6.modules.system.quartz.action;

import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.job.executor.ApplicationJobExecutor;
import ixrano.platform6.modules.system.quartz.core.service.JobQueryService;
import ixrano.platform6.modules.system.quartz.core.service.JobService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 执行任务、停止任务、立即运行
 * 
 */
@Controller
@RequestMapping(value = "/jobScheduleController")
public class JobScheduleController {

	private static Logger log = LoggerFactory
			.getLogger(JobScheduleController.class);
	@Autowired(required = true)
	private JobService jobService;
	/**
	 * The executor bean is injected by name and is optional. If no such bean exists, the field
	 * stays null, and the run endpoints then fail inside their try blocks and report failure.
	 */
	@Autowired(required = false)
	@Qualifier(value="ixrano.quartz.mainApplicationJobExecutor")
	private ApplicationJobExecutor applicationJobExecutor;
	
	/**
	 * 执行启动任务
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/executeStartJob")
	public ModelAndView executeStartJob(HttpServletRequest request)
			throws Exception {
		String id = request.getParameter("id");  // 任务ID
		

		ModelAndView mav = new ModelAndView();

		// A null, empty or whitespace-only id stops here with idError set, before any query runs.
		if (!StringUtils.hasText(id)) {
			mav.addObject("flag", PlatformConstant.OpResult.failure);
			mav.addObject("idError", "true");
			return mav;
		}
		
		try{
			Job job = jobService.createJobQueryService().id(id).unique();
			
			// 判断该任务是否正在执行
			if ("R".equals(job.getStatus())) {
				// A job with status R is refused and marked jobRunning; a job with any other
				// status goes on to be scheduled.
				mav.addObject("flag", PlatformConstant.OpResult.failure);
				mav.addObject("jobRunning", "true");   //返回任务正在执行的标记
				return mav;
			}
			// 安排该任务执行
			jobService.scheduleJob(job);
			mav.addObject("flag", PlatformConstant.OpResult.success);
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			mav.addObject("flag", PlatformConstant.OpResult.failure);
		}
		return mav;
	}
	
	/**
	 * 批量执行某一分组所对应的任务
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/executeStartGroupJob")
	public ModelAndView executeStartGroupJob(HttpServletRequest request) throws Exception {
		String group = request.getParameter("group");
		
		ModelAndView mav = new ModelAndView();
		if (!StringUtils.hasText(group)) {
			mav.addObject("flag", PlatformConstant.OpResult.failure);
			mav.addObject("idError", "true");
			return mav;
		}
		
		
		try{
			// Calls the private overload of the same name, which returns a result map rather than
			// a ModelAndView.
			Map<String, Object> rmap = executeStartGroupJob(group);
			// Every path of the helper puts a flag, so unboxing it never meets null. A false flag
			// is refined by whichever marker key the helper set.
			Boolean flag = (Boolean) rmap.get("flag");
			if(flag){
				mav.addObject("flag", PlatformConstant.OpResult.success);
			} else {
				mav.addObject("flag", PlatformConstant.OpResult.failure);
				
				if(rmap.containsKey("jobsEmpty")) {  // 所属分组没有任务进行操作
					mav.addObject("jobsEmpty", "true");
				} 
				
				if (rmap.containsKey("jobsAllRunning")) {  // 该分组下的任务全部正在运行
					mav.addObject("jobsAllRunning", "true");
				}
			}
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			mav.addObject("flag", PlatformConstant.OpResult.failure);
		}
		return mav;
	}
	
	/**
	 * 执行停止任务
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/executeStopJob")
	public ModelAndView executeStopJob(HttpServletRequest request)
			throws Exception {
		String id = request.getParameter("id");
		
		ModelAndView mav = new ModelAndView();

		if (!StringUtils.hasText(id)) {
			mav.addObject("flag", PlatformConstant.OpResult.failure);
			mav.addObject("idError", "true");
			return mav;
		}
		
		try{
			// 查询该任务
			Job job = jobService.createJobQueryService().id(id).unique();
			
			// 判断该任务是否已经处于暂停状态
			if ("S".equals(job.getStatus())) {
				// A job already in status S is marked jobStoped, but unscheduling still goes ahead
				// and the flag is still success.
				mav.addObject("jobStoped", "true");
			}
			
			// 停止该任务的执行
			jobService.unScheduleJob(job); 
			mav.addObject("flag", PlatformConstant.OpResult.success);
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			mav.addObject("flag", PlatformConstant.OpResult.failure);
		}
		
		return mav;
	}
	
	/**
	 * 批量停止某一分组所对应的任务
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/executeStopGroupJob")
	public ModelAndView executeStopGroupJob(HttpServletRequest request) throws Exception {
		String group = request.getParameter("group");
		
		ModelAndView mav = new ModelAndView();
		if (!StringUtils.hasText(group)) {
			mav.addObject("flag", PlatformConstant.OpResult.failure);
			mav.addObject("idError", "true");
			return mav;
		}
		
		try{
			Map<String, Object> rmap = executeStopGroupJob(group);
			Boolean flag = (Boolean) rmap.get("flag");
			if(flag){
				mav.addObject("flag", PlatformConstant.OpResult.success);
			} else {
				mav.addObject("flag", PlatformConstant.OpResult.failure);
				
				if(rmap.containsKey("jobsEmpty")) {  // 所属分组没有任务进行操作
					mav.addObject("jobsEmpty", "true");
				} 
				
				if (rmap.containsKey("jobsAllStoped")) {  // 该分组下的任务全部停止运行
					mav.addObject("jobsAllStoped", "true");
				}
			}
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			mav.addObject("flag", PlatformConstant.OpResult.failure);
		}
		return mav;
	}
	
	/**
	 * 执行立即运行
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/executeRunRightNow")
	public ModelAndView executeRunRightNow(HttpServletRequest request)
			throws Exception {
		String id = request.getParameter("id");

		ModelAndView mav = new ModelAndView();
		
		if (!StringUtils.hasText(id)) {
			mav.addObject("flag", PlatformConstant.OpResult.failure);
			mav.addObject("idError", "true");
			return mav;
		}
		
		try{
			Job job = jobService.createJobQueryService().id(id).unique();

			// Runs the job through the executor whatever its status and without scheduling it; the
			// second argument is passed as null.
			applicationJobExecutor.execute(job, null);
			mav.addObject("flag", PlatformConstant.OpResult.success);
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			mav.addObject("flag", PlatformConstant.OpResult.failure);
		}
		return mav;
	}
	
	/**
	 * 执行某一分组的立即运行
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/executeImmediate")
	public ModelAndView executeImmediate(HttpServletRequest request)
			throws Exception {
		String group = request.getParameter("group");

		ModelAndView mav = new ModelAndView();
		
		if (!StringUtils.hasText(group)) {
			mav.addObject("flag", PlatformConstant.OpResult.failure);
			mav.addObject("idError", "true");
			return mav;
		}
		
		try{
			JobQueryService queryService = jobService.createJobQueryService();
			queryService.group(new String[]{group});
			List<Job> jobs = queryService.list();
			// An empty group is reported as jobsEmpty with a failure flag.
			if (jobs.isEmpty()) {
				mav.addObject("flag", PlatformConstant.OpResult.failure);
				mav.addObject("jobsEmpty", "true");
				return mav;
			}
			// Jobs run one after another. If one throws, the remaining jobs are not run and the
			// whole request reports failure, even though earlier jobs have already run.
			for (Job job : jobs) {
				applicationJobExecutor.execute(job, null);
			}
			mav.addObject("flag", PlatformConstant.OpResult.success);
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			mav.addObject("flag", PlatformConstant.OpResult.failure);
		}
		return mav;
	}
	
	/**
	 * 根据任务分组信息 批量执行任务
	 * 
	 * @param group
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> executeStartGroupJob(String group) throws Exception {
		// Assert.hasText throws outside the try block, so a blank group propagates to the caller,
		// whose own catch reports failure.
		Assert.hasText(group);
		Map<String, Object> rmap = new HashMap<String, Object>();
		
		try {
			JobQueryService queryService = jobService.createJobQueryService();
			queryService.group(new String[]{group});
			List<Job> allJobs = queryService.list();
			if (allJobs.isEmpty()) {
				rmap.put("flag", false);
				rmap.put("jobsEmpty", true);
				return rmap;
			}
			
			List<Job> jobs = new ArrayList<Job>();
			for (Job job : allJobs) {
				// Only jobs in status S or D are eligible. A group with jobs in R, S and D
				// schedules just the S and D jobs, while a group where none are S or D yields
				// jobsAllRunning.
				if ("S".equals(job.getStatus())  // 处于暂停状态的任务
						||  "D".equals(job.getStatus())) { // 已经结束变为最终态的任务允许开始安排任务执行
					jobs.add(job);
				}
			}
			
			if (jobs.isEmpty()) {
				rmap.put("flag", false);
				rmap.put("jobsAllRunning", true);
				return rmap;
			}
			
			// The eligible jobs are handed to the service in one batch call, unlike the group
			// stop, which unschedules jobs one by one.
			jobService.scheduleJobs(jobs);   // 添加执行任务
			rmap.put("flag", true);
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			rmap.put("flag", false);
		} 
		return rmap;
	}
	
	
	/**
	 * 根据任务分组信息 批量停止任务
	 * 
	 * @param group
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> executeStopGroupJob(String group) throws Exception {
		Assert.hasText(group);
		
		Map<String, Object> rmap = new HashMap<String, Object>();
		
		try {
			JobQueryService queryService = jobService.createJobQueryService();
			queryService.group(new String[]{group});
			List<Job> allJobs = queryService.list();
			if (allJobs.isEmpty()) {
				rmap.put("flag", false);
				rmap.put("jobsEmpty", true);
				return rmap;
			}
			
			// 筛选出已经启动的任务信息
			List<Job> jobs = new ArrayList<Job>();
			for (Job job : allJobs) {
				// Only jobs in status R or C are stopped; if none match, the result carries
				// jobsAllStoped instead.
				if ("R".equals(job.getStatus())  // 必须是正在运行状态的任务
						|| "C".equals(job.getStatus())) {
					jobs.add(job);
				}
			}
			
			if (jobs.isEmpty()) {
				rmap.put("flag", false);
				rmap.put("jobsAllStoped", true);
				return rmap;
			}
		
			// Stops jobs one at a time. An exception partway through leaves the earlier jobs
			// already unscheduled while the flag reports false.
			for (Job job : jobs) {
				jobService.unScheduleJob(job); // 停止任务
			}
			rmap.put("flag", true);
		} catch(Exception e) {
			// Here the failure is printed to standard error rather than written to the logger, and
			// the flag is set to false.
			e.printStackTrace();
			rmap.put("flag", false);
		}
		return rmap;
	}
}
