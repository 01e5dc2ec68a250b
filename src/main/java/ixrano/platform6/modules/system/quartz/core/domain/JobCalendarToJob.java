/*
 * Link row between a task and one calendar it uses, holding both ids as plain strings; a task may
 * have several such rows, matching the list that JobService.getJobCalendars returns.
 */
package ixrano.platform6.modules.system.quartz.core.domain;

import java.io.Serializable;

/**
 * 任务使用的日历
 */
public class JobCalendarToJob implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String jobId;

    private String jobCalendarId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobCalendarId() {
        return jobCalendarId;
    }

    public void setJobCalendarId(String jobCalendarId) {
        this.jobCalendarId = jobCalendarId;
    }
}
