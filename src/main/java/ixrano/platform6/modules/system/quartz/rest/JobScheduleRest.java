/*
 * Exposes POST endpoints that start, stop and immediately run quartz jobs, either one job by id or
 * a whole group. Each endpoint looks jobs up through jobService's query service. It then either
 * changes their schedule through jobService or runs them at once through the optional application
 * executor. Every reply is a ResponseMsg whose body map carries a boolean "flag", plus one reason
 * key such as jobRunning, jobsEmpty or JobExecutorIsNull on some early exits. Exceptions raised
 * after the argument check are printed and returned as flag false instead of being thrown.
 */
package ixrano.platform6.modules.system.quartz.rest;

import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.job.executor.ApplicationJobExecutor;
import ixrano.platform6.modules.system.quartz.core.service.JobQueryService;
import ixrano.platform6.modules.system.quartz.core.service.JobService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.util.Assert;

/* schedule即为启动，unSchedule即为停止；立刻执行使用的是application执行器 */
@RestEasyController
@Path("/api/platform6/quartz/jobScheduleRest")
public class JobScheduleRest {

    @Autowired(required = true)
    private JobService jobService;

    /**
     * Optional: when no bean with this qualifier exists, the field stays null and both run-now
     * endpoints answer with JobExecutorIsNull instead of failing.
     */
    @Autowired(required = false)
    @Qualifier("ixrano.quartz.mainApplicationJobExecutor")
    private ApplicationJobExecutor applicationJobExecutor;

    /**
     * The whole request body is taken as the job id. Assert.hasText runs before the try, so a
     * blank id throws IllegalArgumentException out of the endpoint rather than returning flag
     * false. A job whose status is R is left alone and reported with jobRunning. Any other status
     * is passed to scheduleJob, and a failed lookup or scheduling gives flag false.
     */
    @POST
    @Path("/executeStartJob/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Map<String, Object>> executeStartJob(String id) throws Exception {
        Assert.hasText(id);
        Map<String, Object> rmap = new HashMap<>();
        try {
            Job job = this.jobService.createJobQueryService().id(id).unique();
            if ("R".equals(job.getStatus())) {
                rmap.put("flag",false);
                rmap.put("jobRunning",true);
            } else {
                this.jobService.scheduleJob(job);
                rmap.put("flag",true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rmap.put("flag",false);
        }
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<>();
        responseMsg.setResponseBody(rmap);
        return responseMsg;
    }

    /**
     * Starts only the group's jobs whose status is S or D, handing them to scheduleJobs in one
     * call; jobs in other states are skipped. Example: a group with statuses R, S and D schedules
     * two jobs and returns flag true. A group of only R jobs returns jobsAllRunning, and an
     * unknown group returns jobsEmpty.
     */
    @POST
    @Path("/executeStartGroupJob/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Map<String, Object>> executeStartGroupJob(String group) throws Exception {
        Assert.hasText(group);
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<>();
        Map<String, Object> rmap = new HashMap<>();
        try {
            JobQueryService queryService = this.jobService.createJobQueryService();
            // The query service is configured by calling group on it and then read with list, so
            // both calls must go to the same instance.
            queryService.group(new String[]{group});
            List<Job> allJobs = queryService.list();
            if(allJobs.isEmpty()){
                rmap.put("flag",false);
                rmap.put("jobsEmpty",true);
                responseMsg.setResponseBody(rmap);
                return responseMsg;
            }
            List<Job> jobs = new ArrayList<>();
            //根据状态过滤
            for(Job job : allJobs){
                if("S".equals(job.getStatus()) || "D".equals(job.getStatus())){
                    jobs.add(job);
                }
            }
            if(jobs.isEmpty()){//全部已运行
                rmap.put("flag",false);
                rmap.put("jobsAllRunning",true);
                responseMsg.setResponseBody(rmap);
                return responseMsg;
            }
            this.jobService.scheduleJobs(jobs);
            rmap.put("flag",true);
        } catch (Exception e) {
            e.printStackTrace();
            rmap.put("flag",false);
        }
        responseMsg.setResponseBody(rmap);
        return responseMsg;
    }

    /**
     * Unlike executeStartJob, the stop is issued whatever the status; status S only adds the
     * jobStoped hint next to the result. flag is written after the try, so it is present on every
     * path and is true only when unScheduleJob returned normally.
     */
    @POST
    @Path("/executeStopJob/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Map<String, Object>> executeStopJob(String id) throws Exception {
        Assert.hasText(id);
        Map<String, Object> rmap = new HashMap<>();
        boolean isSuccess = false;
        try {
            Job job = this.jobService.createJobQueryService().id(id).unique();
            if ("S".equals(job.getStatus())) {
                rmap.put("jobStoped",true);
            }
            this.jobService.unScheduleJob(job);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<>();
        rmap.put("flag",isSuccess);
        responseMsg.setResponseBody(rmap);
        return responseMsg;
    }

    /**
     * Stops only jobs whose status is R or C, with one unScheduleJob call per job. If a call
     * throws, the jobs before it in the list stay unscheduled, the rest are untouched, and the
     * reply has flag false.
     */
    @POST
    @Path("/executeStopGroupJob/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Map<String, Object>> executeStopGroupJob(String group) throws Exception {
        Assert.hasText(group);
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<>();
        Map<String, Object> rmap = new HashMap<>();
        try {
            JobQueryService queryService = this.jobService.createJobQueryService();
            queryService.group(new String[]{group});
            List<Job> allJobs = queryService.list();
            if(allJobs.isEmpty()){
                rmap.put("flag",false);
                rmap.put("jobsEmpty",true);
                responseMsg.setResponseBody(rmap);
                return responseMsg;
            }
            List<Job> jobs = new ArrayList<>();
            //根据状态过滤
            for(Job job : allJobs){
                if("R".equals(job.getStatus()) || "C".equals(job.getStatus())){
                    jobs.add(job);
                }
            }
            if(jobs.isEmpty()){//全部已停止
                rmap.put("flag",false);
                rmap.put("jobsAllStoped",true);
                responseMsg.setResponseBody(rmap);
                return responseMsg;
            }
            for (Job job : jobs) {
                this.jobService.unScheduleJob(job);
            }
            rmap.put("flag",true);
        } catch (Exception e) {
            e.printStackTrace();
            rmap.put("flag",false);
        }
        responseMsg.setResponseBody(rmap);
        return responseMsg;
    }

    /**
     * Runs one job at once through the application executor, passing null as the second argument,
     * without checking or changing the job's status. The executor check comes before the lookup,
     * so no query is made when the executor is absent.
     */
    @POST
    @Path("/executeRunRightNow/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Map<String, Object>> executeRunRightNow(String id) throws Exception {
        Assert.hasText(id);
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<>();
        Map<String, Object> rmap = new HashMap<>();
        if(this.applicationJobExecutor == null){
            rmap.put("flag",false);
            rmap.put("JobExecutorIsNull",true);
            responseMsg.setResponseBody(rmap);
            return responseMsg;
        }
        try {
            Job job = this.jobService.createJobQueryService().id(id).unique();
            this.applicationJobExecutor.execute(job, null);
            rmap.put("flag",true);
        } catch (Exception e) {
            e.printStackTrace();
            rmap.put("flag",false);
        }
        responseMsg.setResponseBody(rmap);
        return responseMsg;
    }

    /**
     * Runs every job of the group through the executor, in list order and whatever their status.
     * An exception from one job ends the loop, so later jobs in the list are not run and flag is
     * false.
     */
    @POST
    @Path("/executeImmediate/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Map<String, Object>> executeImmediate(String group) throws Exception {
        Assert.hasText(group);
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<>();
        Map<String, Object> rmap = new HashMap<>();
        if(this.applicationJobExecutor == null){
            rmap.put("flag",false);
            rmap.put("JobExecutorIsNull",true);
            responseMsg.setResponseBody(rmap);
            return responseMsg;
        }
        try {
            JobQueryService queryService = this.jobService.createJobQueryService();
            queryService.group(new String[]{group});
            List<Job> jobs = queryService.list();
            if(jobs.isEmpty()){
                rmap.put("flag",false);
                rmap.put("jobsEmpty",true);
                responseMsg.setResponseBody(rmap);
                return responseMsg;
            }
            for (Job job : jobs){
                this.applicationJobExecutor.execute(job, null);
            }
            rmap.put("flag",true);
        } catch (Exception e) {
            e.printStackTrace();
            rmap.put("flag",false);
        }
        responseMsg.setResponseBody(rmap);
        return responseMsg;
    }

}
