/*
 * Finds job-to-calendar link records from either side, by job id or by calendar id.
 */
package ixrano.platform6.modules.system.quartz.core.db.dao;

import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarToJob;

import java.util.List;

/**
 * 任务与日历的关联
 */
public interface JobCalendarToJobDao extends GenericDao<JobCalendarToJob> {

    List<JobCalendarToJob> getByJob(String jobId);

    List<JobCalendarToJob> getByJobCalendar(String jobCalendarId);
}
