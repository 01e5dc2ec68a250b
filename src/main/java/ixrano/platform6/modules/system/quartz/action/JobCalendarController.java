/*
 * Serves the job-calendar screens: it lists the calendars of a job and the dates of a calendar,
 * and creates, reads, updates and deletes both kinds of record by delegating to
 * JobCalendarService. Writes take the record as a JSON string in the dataVo parameter and report
 * the outcome through a "flag" model entry instead of throwing. The list and get handlers let
 * service exceptions propagate. Calendar-date bodies are parsed with a shared yyyy-MM-dd format.
 */
package ixrano.platform6.modules.system.quartz.action;

import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendar;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarDate;
import ixrano.platform6.modules.system.quartz.service.JobCalendarService;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.SimpleDateFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/jobCalendarController")
public class JobCalendarController 
{
    private static Logger log = LoggerFactory.getLogger(JobCalendarController.class);    
    /**
     * Used by addJobCalendarDate and updateJobCalendarDate and passed to JsonHelper together with
     * the JSON; the calendar handlers do not use it.
     */
    private final static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
    /**
     * required = true makes context startup fail if no JobCalendarService bean exists.
     */
    @Autowired(required = true)
    private JobCalendarService jobCalendarService;

	/**
	 * Description description:加载任务日历信息
	 *
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping(value = "/loadJobCalendars")
	public ModelAndView loadJobCalendars(final HttpServletRequest request) throws Exception
	{		
	    // A missing jobId becomes an empty string, not null, before it reaches the service.
	    String jobId=ServletRequestUtils.getStringParameter(request, "jobId", ""); //获取查询条件：任务ID
	    final List<JobCalendar> result = jobCalendarService.loadJobCalendars(jobId);
		final ModelAndView mav = new ModelAndView();
		mav.addObject("rows", result);				
		return mav;
	}
	
	/**
	 * Description description:加载任务日历日期信息
	 *
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping("/loadJobCalendarDates")
	public ModelAndView loadJobCalendarDates(HttpServletRequest request)throws Exception
	{
        // The parameter is read under the name jobCalenderId with that spelling. No default is
        // applied, so a missing parameter passes null to the service.
        String jobCalenderId = request.getParameter("jobCalenderId");
        final List<JobCalendarDate> result=jobCalendarService.loadJobCalendarDates(jobCalenderId);
		final ModelAndView mav=new ModelAndView();
		mav.addObject("rows", result);			
		return mav;
	}
	
	/**
	 * Description description:添加对象
	 *
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping("/addJobCalendar")
	public ModelAndView addJobCalendar(HttpServletRequest request) throws Exception
	{
		final String dataVo=request.getParameter("dataVo");
		final ModelAndView mav=new ModelAndView();
		try
		{
			// A null or malformed dataVo makes readValue throw, which ends in the failure branch
			// below.
			JobCalendar jobCalendar = JsonHelper.getInstance().readValue(dataVo, JobCalendar.class);
			jobCalendarService.addJobCalendar(jobCalendar);
			mav.addObject("flag", PlatformConstant.OpResult.success);	
		}
		catch (Exception e)
		{
			mav.addObject("flag", PlatformConstant.OpResult.failure);	
			// ORA-00001 is Oracle's unique-constraint violation. It is reported to the client as a
			// duplicate name under "error" and is not logged, while every other failure is logged.
			// The null check covers exceptions that carry no message.
			if(e.getMessage() != null && e.getMessage().indexOf("ORA-00001")>-1)
			{
				mav.addObject("error", "此名称已经存在");
			}
			else
			{
				log.error(e.getMessage(), e);
			}
		}	
		return mav;		
	}
	
	/**
	 * Description description:获取对象
	 *
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping("/getJobCalendar")
	public ModelAndView getJobCalendar(HttpServletRequest request) throws Exception
	{		
        String id = request.getParameter("id");
        final ModelAndView mav=new ModelAndView();
        // There is no try here, so a service exception escapes to the framework instead of
        // producing a flag.
        final JobCalendar jobCalendar = jobCalendarService.getJobCalendar(id);             
    	mav.addObject("jobCalendar", jobCalendar);		
		return mav;			
	}
	
	/**
	 * Description description:更新对象
	 *
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping("/updateJobCalendar")
	public ModelAndView updateJobCalendar(HttpServletRequest request) throws Exception
	{
		final String dataVo=request.getParameter("dataVo");
		final ModelAndView mav=new ModelAndView();
		try
		{
			// Same parsing and duplicate-name handling as addJobCalendar, so an update that
			// collides with an existing name yields the same error text.
			JobCalendar jobCalendar = JsonHelper.getInstance().readValue(dataVo, JobCalendar.class);
			jobCalendarService.updateJobCalendar(jobCalendar);
			mav.addObject("flag", PlatformConstant.OpResult.success);	
		}
		catch (Exception e)
		{
			mav.addObject("flag", PlatformConstant.OpResult.failure);	
			if(e.getMessage() != null && e.getMessage().indexOf("ORA-00001")>-1)
			{
				mav.addObject("error", "此名称已经存在");
			}
			else
			{
				log.error(e.getMessage(), e);
			}
		}	
		return mav;		
	}
	
	/**
	 * Description description:删除对象
	 *
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping("/deleteJobCalendar")
	public ModelAndView deleteJobCalendar(HttpServletRequest request) throws Exception
	{
	    String id = request.getParameter("id");		
        final ModelAndView mav=new ModelAndView();
        try
        {
            // Only a missing id is rejected here; an empty string still reaches the service. An
            // Assert failure is logged and reported as failure, the same as any service error.
            Assert.notNull(id, "必须指定需要删除的任务的主键");
            jobCalendarService.deleteJobCalendar(id);
            mav.addObject("flag", PlatformConstant.OpResult.success);   
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            mav.addObject("flag", PlatformConstant.OpResult.failure);   
        }   
        return mav;        
	}
	
	/**
	 * Description description:添加对象
	 *
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping("/addJobCalendarDate")
	public ModelAndView addJobCalendarDate(HttpServletRequest request) throws Exception
	{
		final String dataVo = request.getParameter("dataVo");
		final ModelAndView mav = new ModelAndView();
		try
		{
			// Unlike the calendar handlers, date records are parsed with the shared yyyy-MM-dd
			// format. Every failure is logged, and there is no duplicate-name special case.
			JobCalendarDate jobCalendarDate = JsonHelper.getInstance().readValue(dataVo, dateFormat, new TypeReference<JobCalendarDate>() {});
			jobCalendarService.addJobCalendarDate(jobCalendarDate);
			mav.addObject("flag", PlatformConstant.OpResult.success);	
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			mav.addObject("flag", PlatformConstant.OpResult.failure);	
		}
		return mav;
	}
	
	/**
	 * Description description:更新对象
	 *
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping("/updateJobCalendarDate")
	public ModelAndView updateJobCalendarDate(HttpServletRequest request) throws Exception
	{
		final String dataVo=request.getParameter("dataVo");
		final ModelAndView mav=new ModelAndView();
		try
		{			
			// Parsed the same way as in addJobCalendarDate before the service update.
			JobCalendarDate jobCalendarDate = JsonHelper.getInstance().readValue(dataVo, dateFormat, new TypeReference<JobCalendarDate>() {});
			jobCalendarService.updateJobCalendarDate(jobCalendarDate);
			mav.addObject("flag", PlatformConstant.OpResult.success);	
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			mav.addObject("flag", PlatformConstant.OpResult.failure);	
		}	
		return mav;		
	}
	
	/**
	 * Description description:删除对象
	 *
	 * @param request HttpServletRequest
	 * @return ModelAndView
	 * @throws Exception error
	 */
	@RequestMapping("/deleteJobCalendarDate")
	public ModelAndView deleteJobCalendarDate(HttpServletRequest request) throws Exception
	{
	    String id = request.getParameter("id");		
        final ModelAndView mav=new ModelAndView();
        try
        {
            // Same id rule as deleteJobCalendar, applied to a calendar date.
            Assert.notNull(id, "必须指定需要删除的任务的主键");
            jobCalendarService.deleteJobCalendarDate(id);
            mav.addObject("flag", PlatformConstant.OpResult.success);   
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            mav.addObject("flag", PlatformConstant.OpResult.failure);   
        }   
        return mav;        
	}	
}
