/*
 * Serves the scheduler's execution history for one job: a paged listing and a bulk delete, both
 * delegating to JobHistoryService and returning a ModelAndView that holds only data keys. The
 * listing puts total and rows into the model, and the delete reports a success or failure flag
 * instead of letting an exception escape.
 */
package ixrano.platform6.modules.system.quartz.action;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.modules.system.quartz.core.domain.JobHistory;
import ixrano.platform6.modules.system.quartz.core.pagination.Pagination;
import ixrano.platform6.modules.system.quartz.core.service.JobHistoryService;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 任务历史记录
 *
 */
@Controller
@RequestMapping(value = "/jobHistoryController")
public class JobHistoryController {
    private static Logger log = LoggerFactory.getLogger(JobHistoryController.class);

    @Autowired(required = true)
    private JobHistoryService jobHistoryService;

    /**
     * 调度历史 加载历史数据 分页查询
     *
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/loadJobHistories")
    public ModelAndView loadJobHistories(HttpServletRequest request) throws Exception {
        // All three parameters are read raw; jobId may be null when the request omits it and is
        // passed on as is.
        String page = request.getParameter("page"); // 页数
        String rows = request.getParameter("rows"); // 每页显示的记录数
        String jobId = request.getParameter("jobId"); // 任务ID

        int pageNo = ComUtil.getPageNo(page);
        int pageSize = ComUtil.getPageSize(rows);

        // The service receives its filter as a JobHistory carrying only the jobId, so the query is
        // narrowed by that one field.
        JobHistory jobHistoryInfo = new JobHistory();
        jobHistoryInfo.setJobId(jobId); // 根据jobId来查询所有任务执行历史的记录
        // The returned Pagination supplies both the overall count and the current page's records,
        // which go into the model under separate keys.
        Pagination<JobHistory> pg = jobHistoryService.findJobHistorys(jobHistoryInfo, pageNo, pageSize);

        ModelAndView mav = new ModelAndView();
        mav.addObject("total", pg.getTotalCount()); // 总记录数
        mav.addObject("rows", pg.getResults()); // 具体记录
        return mav;
    }

    /**
     * 删除历史数据的方法
     *
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/executeDeleteJobHistories")
    public ModelAndView executeDeleteJobHistories(HttpServletRequest request) throws Exception {
        // Every history record for the given jobId is removed in one service call; any exception
        // is logged and turned into a failure flag, so the client always gets a ModelAndView.
        String jobId = request.getParameter("jobId");

        ModelAndView mav = new ModelAndView();
        try {
            jobHistoryService.deleteByJob(jobId);
            mav.addObject("flag", PlatformConstant.OpResult.success);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            mav.addObject("flag", PlatformConstant.OpResult.failure);
        }
        return mav;
    }
}
