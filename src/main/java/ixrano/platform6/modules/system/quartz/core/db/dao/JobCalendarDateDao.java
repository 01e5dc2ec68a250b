/*
 * Data access for the excluded dates of job calendars, adding lookup and bulk delete by the owning
 * calendar's id.
 */
package ixrano.platform6.modules.system.quartz.core.db.dao;

import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarDate;

import java.util.List;

public interface JobCalendarDateDao extends GenericDao<JobCalendarDate> {
    List<JobCalendarDate> getByJobCalendar(String jobCalendarId);
    void deleteByJobCalendar(String jobCalendarId);
}
