/*
 * Handles maintenance of scheduler job definitions: listing job groups, paged and group-filtered
 * job queries, and adding, editing and deleting jobs with their calendars and variables. Queries
 * go through a fresh JobQueryService taken from JobService per request, which is configured with
 * filters and then asked for a count and a list; writes go through JobMaintainService. Add and
 * update take the job and its variables as JSON strings that JsonHelper turns into beans. Every
 * write endpoint reports a success or failure flag in the model instead of throwing. Job groups
 * are not loaded from storage but come from two fixed maps built once when the class loads.
 */
package ixrano.platform6.modules.system.quartz.action;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarToJob;
import ixrano.platform6.modules.system.quartz.core.domain.Variable;
import ixrano.platform6.modules.system.quartz.core.service.JobQueryService;
import ixrano.platform6.modules.system.quartz.core.service.JobService;
import ixrano.platform6.modules.system.quartz.core.service.VariableService;
import ixrano.platform6.modules.system.quartz.service.JobMaintainService;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 任务的增删改查
 *
 */
@Controller
@RequestMapping(value = "/jobMaintainController")
public class JobMaintainController {

    private static Logger log = LoggerFactory.getLogger(JobMaintainController.class);
    @Autowired(required = true)
    private JobService jobService;
    @Autowired(required = true)
    private VariableService variableService;

    @Autowired(required = true)
    private JobMaintainService jobMaintainService;

    /**
     * Two fixed job groups, each a map with name and description keys; the same instances are
     * shared by all requests and placed into every list that loadGroups builds.
     */
    private static final Map<String, String> DEFAULT_JOB_GROUP = new HashMap<String, String>();
    private static final Map<String, String> DEFAULT_SYSTEM_JOB_GROUP = new HashMap<String, String>();

    static {
        DEFAULT_JOB_GROUP.put("name", "ixrano.job.defaultGroup");
        DEFAULT_JOB_GROUP.put("description", "默认组");
        DEFAULT_SYSTEM_JOB_GROUP.put("name", "ixrano_default_system_job_group");
        DEFAULT_SYSTEM_JOB_GROUP.put("description", "系统后台自动任务");
    }

    /**
     * Builds a new list on each call but fills it with the shared static maps, so a caller that
     * changed an entry would change it for every later request. The order is always the default
     * group first, then the system group.
     */
    public List<Map<String, String>> loadGroups() {
        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        groups.add(DEFAULT_JOB_GROUP);
        groups.add(DEFAULT_SYSTEM_JOB_GROUP);
        return groups;
    }

    /**
     * 加载任务分组
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/loadGroups")
    public ModelAndView loadGroups(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Writes the group list straight to the response as JSON and returns null, which tells
        // Spring MVC the response is already handled and no view is rendered.
        List<Map<String, String>> groups = this.loadGroups();
        String data = JsonHelper.getInstance().writeValueAsString(groups);
        // The encoding is set before getWriter is called, because the servlet API ignores a
        // character encoding set after the writer has been obtained.
        response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
        out.write(data);
        out.close();
        return null;
    }

    /**
     * 加载任务分组 根据指定的类型 返回数据
     *
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/loadGroupsRows")
    public ModelAndView loadGroupsRows(HttpServletRequest request) throws Exception {
        // Returns the same two groups as loadGroups, but under the rows key of a model instead of
        // written as raw JSON.
        List<Map<String, String>> groups = this.loadGroups();
        ModelAndView mav = new ModelAndView();
        mav.addObject("rows", groups);
        return mav;
    }


    /**
     * 任务维护页 加载所有任务
     *
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/loadJobs")
    public ModelAndView loadJobs(HttpServletRequest request) throws Exception {
        String page = request.getParameter("page"); // 页数
        String rows = request.getParameter("rows"); // 每页显示的记录数

        int pageNo = ComUtil.getPageNo(page);
        int pageSize = ComUtil.getPageSize(rows);

        String searchName = request.getParameter("searchName"); // 查询任务名称
        String searchGroup = request.getParameter("searchGroup"); // 查询任务分组
        String searchStatus = request.getParameter("searchStatus"); // 查询任务执行状态
        // Packs the paging values and the three optional filters into slots dto1 to dto5, in the
        // order loadJobsByPage unpacks them: page number, page size, name, group, status. The last
        // three are all Strings, so swapping two would still compile but would apply a filter to
        // the wrong field.
        Muti5Bean<Integer, Integer, String, String, String> bean =
            new Muti5Bean<Integer, Integer, String, String, String>();
        bean.setDto1(pageNo);
        bean.setDto2(pageSize);
        bean.setDto3(searchName);
        bean.setDto4(searchGroup);
        bean.setDto5(searchStatus);
        Map<String, Object> rmap = this.loadJobsByPage(bean);
        ModelAndView mav = new ModelAndView();
        // Fallback for a null result reports zero for both total and rows.
        if (rmap != null) {
            mav.addObject("total", rmap.get("total")); // 总记录数
            mav.addObject("rows", rmap.get("rows")); // 具体记录
        } else {
            mav.addObject("total", 0); // 总记录数
            mav.addObject("rows", 0); // 具体记录
        }
        return mav;
    }


    /**
     * 任务维护页 根据组别 查询所有的任务
     *
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/loadJobsByGroup")
    public ModelAndView loadJobsByGroup(HttpServletRequest request) throws Exception {
        // group is used as given, even when absent; the query is not paged, so every job in the
        // group is returned along with its count.
        String group = request.getParameter("group"); // 任务分组

        JobQueryService queryService = jobService.createJobQueryService();
        queryService.group(new String[]{group});
        int count = queryService.count();
        List<Job> jobs = queryService.list();

        ModelAndView mav = new ModelAndView();
        mav.addObject("total", count); // 总记录数
        mav.addObject("rows", jobs); // 具体记录
        return mav;
    }


    /**
     * 任务维护页 添加任务信息
     *
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/addJob")
    public ModelAndView addJob(HttpServletRequest request) throws Exception {
        // job and variables arrive as JSON text, while jobCalendarIds is a plain string handed to
        // the service without parsing.
        String job = request.getParameter("job");
        String jobCalendarIds = request.getParameter("jobCalendarIds"); // 任务日历
        String variables = request.getParameter("variables"); // 任务变量

        ModelAndView mav = new ModelAndView();
        try {
            Job jobBean = JsonHelper.getInstance().readValue(job, Job.class);
            // The anonymous TypeReference keeps the generic element type, so the JSON array is
            // read as a List of Variable rather than a list of maps.
            List<Variable> variableList =
                JsonHelper.getInstance().readValue(variables, new TypeReference<List<Variable>>() {
                });
            jobMaintainService.addJob(jobBean, jobCalendarIds, variableList);
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            mav.addObject("flag", PlatformConstant.OpResult.failure);

            // ORA-00001 is the Oracle unique-constraint error code. When it appears in the
            // message, the client also gets an error text saying the job name already exists. The
            // null check covers exceptions that carry no message.
            if (e.getMessage() != null && e.getMessage().indexOf("ORA-00001") > -1) {
                mav.addObject("error", "此任务名称已经存在");
            }
        }
        return mav;
    }

    /**
     * 任务维护页 跳转到修改任务jsp
     *
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/toUpdateJobJsp")
    public ModelAndView toUpdateJobJsp(HttpServletRequest request) throws Exception {
        // Without an id the update page still renders, with a null job and an empty calendar id
        // string.
        String id = request.getParameter("id");

        Job job = null;
        String jobCalendarIds = "";
        if (StringUtils.hasText(id)) {
            job = jobService.createJobQueryService().id(id).unique();
            List<JobCalendarToJob> jobCalendarsList = jobMaintainService.findJobCalendarToJob(id);
            if (jobCalendarsList != null) {
                // Joins calendar ids with commas and no trailing separator: ids 3, 7 and 9 give
                // "3,7,9", a single id 5 gives "5", and an empty list leaves the string empty.
                for (int i = 0; i < jobCalendarsList.size(); i++) {
                    if (i < jobCalendarsList.size() - 1) {
                        jobCalendarIds += jobCalendarsList.get(i).getJobCalendarId() + ",";
                    } else {
                        jobCalendarIds += jobCalendarsList.get(i).getJobCalendarId();
                    }
                }
            }
        }

        ModelAndView mav = new ModelAndView();
        mav.addObject("job", job);
        mav.addObject("jobCalendarIds", jobCalendarIds);
        // Unlike the other endpoints, this one names a view, so the model feeds the update page
        // rather than a data response.
        mav.setViewName("ixrano/platform6/modules/system/quartz/jobMaintainUpdate");
        return mav;
    }


    /**
     * 修改任务框 查询对应的任务变量
     *
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/findJobVariables")
    public ModelAndView findJobVariables(HttpServletRequest request) throws Exception {
        String jobId = request.getParameter("jobId");

        Collection<Variable> rows = null;
        // Variables are looked up by job id with the fixed second argument quartz; a blank jobId
        // skips the lookup and leaves rows null in the model.
        if (StringUtils.hasText(jobId)) {
            rows = variableService.findVariable(jobId, "quartz", null, null, null);
        }

        ModelAndView mav = new ModelAndView();
        mav.addObject("rows", rows);
        return mav;
    }


    /**
     * 任务维护页 更新任务
     *
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/updateJob")
    public ModelAndView updateJob(HttpServletRequest request) throws Exception {
        // Missing parameters default to empty strings rather than null, so a failure to read them
        // shows up during JSON parsing and is caught below like any other error.
        String job = ServletRequestUtils.getStringParameter(request, "job", "");// 任务作业数据
        String jobCalendarIds = ServletRequestUtils.getStringParameter(request, "jobCalendarIds", ""); // 任务日历
        String variables = ServletRequestUtils.getStringParameter(request, "variables", ""); // 任务变量

        ModelAndView mav = new ModelAndView();
        try {
            Job jobBean = JsonHelper.getInstance().readValue(job, Job.class);
            List<Variable> variableList =
                JsonHelper.getInstance().readValue(variables, new TypeReference<List<Variable>>() {
                });
            jobMaintainService.updateJob(jobBean, jobCalendarIds, variableList);
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            mav.addObject("flag", PlatformConstant.OpResult.failure);

            if (e.getMessage() != null && e.getMessage().indexOf("ORA-00001") > -1) {
                mav.addObject("error", "此任务名称已经存在");
            }
        }
        return mav;
    }

    /**
     * 任务维护页 删除任务信息
     *
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/deleteJob")
    public ModelAndView deleteJob(HttpServletRequest request) throws Exception {
        String id = request.getParameter("id");

        ModelAndView mav = new ModelAndView();
        try {
            // A null id fails this Spring assertion with an IllegalArgumentException, which the
            // catch turns into a failure flag; an empty id passes the check.
            Assert.notNull(id, "必须指定需要删除的任务的主键");
            JobQueryService queryService = jobService.createJobQueryService();
            Job job = queryService.id(id).unique();

            String type = job.getType();
            // Jobs of type jar go through deleteUploadedJob and all other types through deleteJob;
            // the job is loaded first so that its type can choose the path.
            if ("jar".equals(type)) {
                jobMaintainService.deleteUploadedJob(job);
            } else {
                jobMaintainService.deleteJob(job);
            }
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }

    /**
     * 分页查询
     *
     * @param mb
     * @return
     * @throws Exception
     */
    private Map<String, Object> loadJobsByPage(Muti5Bean<Integer, Integer, String, String, String> mb) throws Exception {
        // Unboxes page number and size from dto1 and dto2; loadJobs fills these from ints, so they
        // are never null on that path.
        int pageNo = mb.getDto1();
        int pageSize = mb.getDto2();

        String searchName = mb.getDto3(); // 查询任务名称
        String searchGroup = mb.getDto4(); // 查询任务分组
        String searchStatus = mb.getDto5(); // 查询任务执行状态
        JobQueryService queryService = jobService.createJobQueryService();
        // Each filter is applied only when it is non-null and non-empty. With searchName "report"
        // and a blank group and status, only the name filter narrows the query.
        if (searchName != null && !"".equals(searchName)) {
            queryService.name(searchName);
        }
        if (searchGroup != null && !"".equals(searchGroup)) {
            queryService.group(new String[]{searchGroup});
        }
        if (searchStatus != null && !"".equals(searchStatus)) {
            queryService.status(new String[]{searchStatus});
        }

        // Paging is set before both calls; count and list run on the same configured query and
        // give the total and the current page's rows.
        queryService.pageNo(pageNo).pageSize(pageSize);
        int count = queryService.count();
        List<Job> jobs = queryService.list();

        Map<String, Object> rmap = new HashMap<String, Object>();
        rmap.put("total", count);
        rmap.put("rows", jobs);
        return rmap;
    }
}
