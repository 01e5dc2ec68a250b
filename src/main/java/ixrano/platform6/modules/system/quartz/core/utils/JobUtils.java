/*
 * Converts the module's job domain objects into Quartz scheduling objects: a JobDetail carrying
 * the job's variables and id, a cron trigger that starts at the current time, and one
 * AnnualCalendar merged from several job calendars under a combined name. All members are static
 * and keep no state between calls. main is a standalone run that computes next fire times for a
 * fixed cron expression.
 */
package ixrano.platform6.modules.system.quartz.core.utils;

import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendar;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarDate;
import ixrano.platform6.modules.system.quartz.core.exception.JobException;
import ixrano.platform6.modules.system.quartz.core.qvm.job.DelegateJob;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.calendar.AnnualCalendar;
import org.springframework.util.Assert;

public class JobUtils {

    private static final String PARSE_EXCEPTION_DESC = "无法解析Cron表达式[%s]";

    /**
     * Every job gets the same job class, DelegateJob. At run time the jobs differ only in their
     * name/group identity and in the data map built by buildJobDataMap.
     */
    public static final JobDetail jobDomain2JobDetail(Job job) {

        // A null job fails here with an IllegalArgumentException carrying this message, before any
        // getter is called.
        Assert.notNull(job, "被转换的JobDomain不能为空");

        String name = job.getName();
        String group = job.getGroup();
        JobDataMap jobDataMap = buildJobDataMap(job);

        JobDetail jobDetail = JobBuilder.newJob(DelegateJob.class)
                .withIdentity(name, group)
                .usingJobData(jobDataMap)
                .build();
        return jobDetail;
    }

    /**
     * Copies the job variables into a new map, or starts an empty one when there are none. It then
     * adds the job id under "id". Because that put happens last, any "id" entry among the
     * variables is replaced by the job's own id.
     */
    private static JobDataMap buildJobDataMap(Job job) {
        JobDataMap jobDataMap = null;
        if (job.getJobVariables() == null) {
            jobDataMap = new JobDataMap();
        } else {
            jobDataMap = new JobDataMap(job.getJobVariables());
        }
        // 任务的ID
        jobDataMap.put("id", job.getId());
        return jobDataMap;
    }
    /**
     * 计算Cron表达式的下次触发时间
     */
    public static void main(String [] args) throws Exception{
        // In standard cron fields this fires at 16:42:30 on every second day of the month,
        // counting from day 1 (days 1, 3, 5 and so on).
        CronExpression exp = new CronExpression("30 42 16 */2 * ?");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        //用户给定的时间, 返回下次触发时间的date
        Date nextDate = exp.getNextValidTimeAfter(new Date());
        c.setTime(nextDate);

        int chour = c.get(Calendar.HOUR_OF_DAY);
        int cminute = c.get(Calendar.MINUTE);

        // Builds today's date with the hour, minute and second of the first fire time;
        // milliseconds are kept from the current time. For example, if now is day 2, the first
        // fire is day 3 at 16:42:30. startDate becomes day 2 at 16:42:30, and the next fire after
        // that is again day 3 at 16:42:30.
        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.HOUR_OF_DAY, chour);
        startDate.set(Calendar.MINUTE, cminute);
        startDate.set(Calendar.SECOND, c.get(Calendar.SECOND));


        Date dd = exp.getNextValidTimeAfter(startDate.getTime());
    }

    /**
     * A null job throws NullPointerException here, outside the try. Inside the try, any failure
     * while building, including an unparsable cron string, is rethrown as JobException. Its
     * message holds only the cron text.
     */
    public static final Trigger jobDomain2Trigger(Job job) {
        String name = job.getName();
        String group = job.getGroup();
        String cronExpression = job.getCron();

        Trigger trigger = null;
        try {
            TriggerBuilder<CronTrigger> triggerBuilder = TriggerBuilder
                    .newTrigger()
                    .withIdentity(name, group)
                    .startAt(new Date())
                    .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression));
            trigger = triggerBuilder.build();
        } catch (Exception e) {
            throw new JobException(String.format(PARSE_EXCEPTION_DESC, cronExpression));
        }
        return trigger;
    }

    /**
     * Sorts the caller's list in place, so the list must be mutable and is left reordered. The
     * sort makes the combined name independent of input order: calendars named "b" and "a" give
     * "a#b#". A null calendar name throws NullPointerException inside the comparator.
     */
    public static final Pair<String, org.quartz.Calendar> jobCalendar2QuartzCalendar(List<Pair<JobCalendar, List<JobCalendarDate>>> jobCalendars) {
        // 对日历集合依据日历名称进行升序排序
        Collections.sort(jobCalendars, new Comparator<Pair<JobCalendar, List<JobCalendarDate>>>() {
            @Override
            public int compare(Pair<JobCalendar, List<JobCalendarDate>> o1, Pair<JobCalendar, List<JobCalendarDate>> o2) {
                String name1 = o1.getLeftObject().getName();
                String name2 = o2.getLeftObject().getName();
                return name1.compareTo(name2);
            }
        });


        // Each name is followed by "#", so the name always ends with "#" unless the list is empty.
        StringBuilder calendarNameBuilder = new StringBuilder();
        AnnualCalendar annualCalendar = new AnnualCalendar();
        for (Pair<JobCalendar, List<JobCalendarDate>> pair: jobCalendars) {
            JobCalendar jobCalendar = pair.getLeftObject();
            List<JobCalendarDate> jobCalendarDates = pair.getRightObject();
            // 用于构建日历名称
            calendarNameBuilder.append(jobCalendar.getName() + "#");
            // 构建quartz日历排除日期
            for (JobCalendarDate jobCalendarDate: jobCalendarDates) {
                // AnnualCalendar excludes by month and day only, so an excluded date also drops
                // that same day in every other year. Excluding the same day twice has no further
                // effect. Conversion uses the default time zone.
                Calendar excludedDate = Calendar.getInstance();
                excludedDate.setTime(jobCalendarDate.getExcludedDate());
                annualCalendar.setDayExcluded(excludedDate, true);
            }

        }
        // An empty list gives an empty name and a calendar that excludes nothing.
        Pair<String, org.quartz.Calendar> calendarInfo = new Pair<String, org.quartz.Calendar>(calendarNameBuilder.toString(), annualCalendar);
        return calendarInfo;
    }

}
