/*
 * One excluded date of a task calendar, linked to its calendar by id rather than by object
 * reference. The excluded date and description are marked for change logging, with the date as the
 * explicit field.
 */
package ixrano.platform6.modules.system.quartz.core.domain;

import ixrano.platform6.core.annotation.log.FieldRemark;
import ixrano.platform6.core.annotation.log.LogField;
import ixrano.platform6.core.domain.BeanDTO;

import java.util.Date;

/**
 * 日历的排除日期
 */
public class JobCalendarDate extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * Id of the owning JobCalendar; it is a plain string, so nothing here checks that the calendar
     * exists.
     */
    private String jobCalendarId;

    /**
     * A java.util.Date, so besides the day it also carries a time of day.
     */
    private Date excludedDate;

    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJobCalendarId() {
        return jobCalendarId;
    }

    public void setJobCalendarId(String jobCalendarId) {
        this.jobCalendarId = jobCalendarId;
    }

    @LogField
    @FieldRemark(column = "excluded_date_", field = "excludedDate", name = "排除日期", explicit = true)
    public Date getExcludedDate() {
        return excludedDate;
    }

    public void setExcludedDate(Date excludedDate) {
        this.excludedDate = excludedDate;
    }

    @LogField
    @FieldRemark(column = "description_", field = "description", name = "描述")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
