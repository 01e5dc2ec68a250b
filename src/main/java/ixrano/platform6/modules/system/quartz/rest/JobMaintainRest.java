/*
 * Provides JSON REST endpoints for maintaining scheduled jobs. They list the two fixed job groups,
 * run paged and per-group job queries, and look up one job, its calendar links and its variables.
 * They also add, update and delete jobs together with their calendar ids and variables. Queries
 * get a JobQueryService from JobService, apply chained filters, then call count and list. Writes
 * go to JobMaintainService. Add and update answer with a "flag" map, plus a duplicate-name error
 * when the exception message contains ORA-00001. Delete answers with a Boolean.
 */
package ixrano.platform6.modules.system.quartz.rest;

import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.rest.resteasy.RestEasyController;
import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarToJob;
import ixrano.platform6.modules.system.quartz.core.domain.Variable;
import ixrano.platform6.modules.system.quartz.core.service.JobQueryService;
import ixrano.platform6.modules.system.quartz.core.service.JobService;
import ixrano.platform6.modules.system.quartz.core.service.VariableService;
import ixrano.platform6.modules.system.quartz.service.JobMaintainService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

@RestEasyController
@Path("/api/platform6/quartz/jobMaintainRest")
public class JobMaintainRest {

    @Autowired(required = true)
    private JobService jobService; // JOB服务

    @Autowired(required = true)
    private VariableService variableService; // 变量服务
    @Autowired(required = true)
    private JobMaintainService jobMaintainService; // 任务维护服务

    /**
     * These static maps are shared by every instance and every request, and each holds "name" and
     * "description" keys. loadGroups hands out these same map objects, not copies.
     */
    private static final Map<String, String> DEFAULT_JOB_GROUP = new HashMap<String, String>(); // 默认任务组
    private static final Map<String, String> DEFAULT_SYSTEM_JOB_GROUP = new HashMap<String, String>(); // 系统任务组

    static {
        DEFAULT_JOB_GROUP.put("name", "ixrano.job.defaultGroup");
        DEFAULT_JOB_GROUP.put("description", "默认组");

        DEFAULT_SYSTEM_JOB_GROUP.put("name", "ixrano_default_system_job_group");
        DEFAULT_SYSTEM_JOB_GROUP.put("description", "系统后台自动任务");
    }

    /**
     * 加载任务组的列表
     *
     * @return
     */
    private List<Map<String, String>> loadGroups() {
        // A new list is built on each call, always with the default group first and the system
        // group second.
        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        groups.add(DEFAULT_JOB_GROUP);
        groups.add(DEFAULT_SYSTEM_JOB_GROUP);
        return groups;
    }

    /**
     * 加载任务组的下拉列表
     *
     * @return
     */
    @GET
    @Path("/loadGroupsList/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<List<Map<String, String>>> loadGroupsList() throws Exception {

        List<Map<String, String>> groups = loadGroups();
        ResponseMsg<List<Map<String, String>>> responseMsg = new ResponseMsg<List<Map<String, String>>>();
        responseMsg.setResponseBody(groups);
        return responseMsg;
    }

    /**
     * 分页查询任务
     *
     * @param mb
     * @return
     */
    @POST
    @Path("/loadJobsByPage/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Map<String, Object>> loadJobsByPage(Muti5Bean<Integer, Integer, String, String, String> mb) throws Exception {
        // The page number and page size are unboxed into int, so leaving either out of the request
        // throws NullPointerException.
        int pageNo = mb.getDto1();
        int pageSize = mb.getDto2();
        String searchName = mb.getDto3();
        String searchGroup = mb.getDto4();
        String searchStatus = mb.getDto5();

        // Each filter below is applied only when its field is non-null and non-empty. An empty
        // field therefore leaves that attribute unrestricted rather than matching empty values.
        JobQueryService queryService = jobService.createJobQueryService();

        // 设置查询参数
        if (searchName != null && !"".equals(searchName)) {
            queryService.name(searchName);
        }
        if (searchGroup != null && !"".equals(searchGroup)) {
            // The group and status filters take arrays; one search value is wrapped as a
            // one-element array.
            queryService.group(new String[]{searchGroup});
        }
        if (searchStatus != null && !"".equals(searchStatus)) {
            queryService.status(new String[]{searchStatus});
        }

        // Paging is set before both calls. "total" comes from count() and "rows" from list() on
        // the same configured query.
        queryService.pageNo(pageNo).pageSize(pageSize);

        int count = queryService.count();
        List<Job> jobs = queryService.list();

        Map<String, Object> rmap = new HashMap<String, Object>();
        rmap.put("total", count);
        rmap.put("rows", jobs);

        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<Map<String, Object>>();
        responseMsg.setResponseBody(rmap);

        return responseMsg;
    }

    /**
     * 依据group分组查询任务
     *
     * @param group 组名
     * @return
     */
    @POST
    @Path("/loadJobsByGroup/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Map<String, Object>> loadJobsByGroup(String group) throws Exception {

        // Unlike loadJobsByPage, this sets no paging and does not check the group. A null group
        // becomes a one-element array holding null.
        JobQueryService queryService = jobService.createJobQueryService();

        queryService.group(new String[]{group});

        // 查询总数
        int count = queryService.count();

        // count() runs before list() on the same query, so "total" and "rows" use the same group
        // filter.
        List<Job> jobs = queryService.list();

        Map<String, Object> rmap = new HashMap<String, Object>();
        rmap.put("total", count);
        rmap.put("rows", jobs);

        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<Map<String, Object>>();
        responseMsg.setResponseBody(rmap);

        return responseMsg;
    }

    /**
     * 新增任务
     *
     * @param mb 任务、日历ID、变量列表
     * @return
     */
    @POST
    @Path("/addJob/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Map<String, Object>> addJob(Muti3Bean<Job, String, List<Variable>> mb) throws Exception {
        // The three DTO slots are the job, the calendar ids as one string, and the variable list.
        // They are passed unchanged to the service, which does all the validation.
        Job job = mb.getDto1();
        String jobCalendarIds = mb.getDto2();
        List<Variable> variableList = mb.getDto3();
        Map<String, Object> rmap = new HashMap<String, Object>();
        try {
            jobMaintainService.addJob(job, jobCalendarIds, variableList);
            rmap.put("flag", true);
        } catch (Exception e) {
            rmap.put("flag", false);
            // Only the caught exception's own message is checked for ORA-00001, which yields the
            // duplicate-task-name text. Other failures are printed and return flag false with no
            // "error" key.
            if (e.getMessage() != null && e.getMessage().indexOf("ORA-00001") > -1) {
                rmap.put("error", "此任务名称已经存在");
            } else {
                e.printStackTrace();
            }
        }
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<Map<String, Object>>();
        responseMsg.setResponseBody(rmap);
        return responseMsg;
    }

    /**
     * 根据id查询任务详细信息
     *
     * @param id
     * @return
     */
    @POST
    @Path("/getJobById/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Job> getJobById(String id) throws Exception {
        // A blank or null id throws IllegalArgumentException. Otherwise the result of unique() is
        // returned as is, which may be null.
        Assert.hasText(id);

        Job job = jobService.createJobQueryService().id(id).unique();
        ResponseMsg<Job> responseMsg = new ResponseMsg<Job>();
        responseMsg.setResponseBody(job);
        return responseMsg;
    }

    /**
     * 查询任务关联的日历
     *
     * @param jobId
     * @return
     */
    @POST
    @Path("/findJobCalendarToJob/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<List<JobCalendarToJob>> findJobCalendarToJob(String jobId) throws Exception {
        // Takes the body as the job id and returns the service result without checks; any
        // exception propagates.
        ResponseMsg<List<JobCalendarToJob>> responseMsg = new ResponseMsg<List<JobCalendarToJob>>();
        responseMsg.setResponseBody(jobMaintainService.findJobCalendarToJob(jobId));
        return responseMsg;
    }

    /**
     * 查询与任务关联的变量
     *
     * @param jobId 任务ID
     * @return
     */
    @POST
    @Path("/findJobVariables/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Collection<Variable>> findJobVariables(String jobId) throws Exception {
        ResponseMsg<Collection<Variable>> responseMsg = new ResponseMsg<Collection<Variable>>();
        // Looks up variables by the job id with the fixed string "quartz" and three null
        // arguments, and returns the collection as the service gives it.
        responseMsg.setResponseBody(variableService.findVariable(jobId, "quartz", null, null, null));
        return responseMsg;
    }

    /**
     * 更新任务
     *
     * @param mb 任务、日历ID、变量列表
     * @return
     */
    @POST
    @Path("/updateJob/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Map<String, Object>> updateJob(Muti3Bean<Job, String, List<Variable>> mb) throws Exception {

        // Same flow as addJob: unpack the three DTO slots, call the service, and map a
        // unique-constraint failure to a duplicate-name error.
        Job job = mb.getDto1();
        String jobCalendarIds = mb.getDto2();
        List<Variable> variableList = mb.getDto3();
        Map<String, Object> rmap = new HashMap<String, Object>();
        try {
            jobMaintainService.updateJob(job, jobCalendarIds, variableList);
            rmap.put("flag", true);
        } catch (Exception e) {
            rmap.put("flag", false);
            if (e.getMessage() != null && e.getMessage().indexOf("ORA-00001") > -1) {
                rmap.put("error", "此任务名称已经存在");
            } else {
                e.printStackTrace();
            }
        }
        ResponseMsg<Map<String, Object>> responseMsg = new ResponseMsg<Map<String, Object>>();
        responseMsg.setResponseBody(rmap);
        return responseMsg;
    }

    /**
     * 删除任务
     *
     * @param id
     * @return
     */
    @POST
    @Path("/deleteJobById/v1")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ResponseMsg<Boolean> deleteJobById(String id) throws Exception {
        Assert.hasText(id);
        boolean isSuccess = false;
        try {
            // The lookup is inside the try. If unique() returns null, job.getType() throws and is
            // caught, so an unknown id yields false.
            JobQueryService queryService = jobService.createJobQueryService();
            Job job = queryService.id(id).unique();
            String type = job.getType();
            // Only jobs whose type equals "jar" go to deleteUploadedJob. Every other type,
            // including null, goes to deleteJob.
            if ("jar".equals(type)) {
                jobMaintainService.deleteUploadedJob(job);
            } else {
                jobMaintainService.deleteJob(job);
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResponseMsg<Boolean> responseMsg = new ResponseMsg<Boolean>();
        responseMsg.setResponseBody(isSuccess);
        return responseMsg;
    }
}
