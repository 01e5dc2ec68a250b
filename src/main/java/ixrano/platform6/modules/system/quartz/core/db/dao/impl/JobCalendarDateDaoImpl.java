/*
 * Stores calendar excluded dates in sys_job_calendar_date, each row tied to a calendar through
 * job_calendar_id_. Single rows are read, written and removed by id_. Rows for one calendar are
 * listed or deleted together by that foreign key, and calendar removal relies on the bulk delete.
 * One value array from getJobCalendarDateFields serves both INSERT and UPDATE, since its order
 * follows the column list with id_ last. No audit fields are stamped here.
 */
package ixrano.platform6.modules.system.quartz.core.db.dao.impl;

import ixrano.platform6.modules.system.quartz.core.db.dao.AbstractDao;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobCalendarDateDao;
import ixrano.platform6.modules.system.quartz.core.db.rowmapper.JobCalendarDateRowMapper;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarDate;

import java.rmi.dgc.VMID;
import java.util.List;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * JobCalendarDate Dao实现类
 *
 */
public class JobCalendarDateDaoImpl extends AbstractDao implements JobCalendarDateDao {
    @Override
    public JobCalendarDate get(String id) {
        Assert.hasText(id, "主键不能为空");
        // Exactly one row is expected, so a missing id ends in Spring's
        // EmptyResultDataAccessException.
        JobCalendarDate jobCalendarDate = super.getJdbcTemplate().queryForObject(SELECT_SINGLE_SQL,
            new Object[] { id }, JobCalendarDateRowMapper.getInstance());
        return jobCalendarDate;
    }

    @Override
    public List<JobCalendarDate> getByJobCalendar(String jobCalendarId) {
        Assert.hasText(jobCalendarId, "主键不能为空");
        // Returns an empty list, not null, when the calendar has no excluded dates.
        List<JobCalendarDate> list = super.getJdbcTemplate().query(SELECT_MULTI_SQL,
            new Object[] { jobCalendarId }, JobCalendarDateRowMapper.getInstance());
        return list;
    }

    @Override
    public void save(JobCalendarDate jobCalendarDate) {
        Assert.notNull(jobCalendarDate, "JobCalendarDate对象不能为空");
        if (!StringUtils.hasText(jobCalendarDate.getId())) {
            // A blank id gets a VMID string, which stays set on the passed object.
            jobCalendarDate.setId(new VMID().toString());
        }
        super.getJdbcTemplate().update(INSERT_JOB_CALENDAR_DATE_SQL, this.getJobCalendarDateFields(jobCalendarDate));
    }

    @Override
    public void update(JobCalendarDate jobCalendarDate) {
        Assert.notNull(jobCalendarDate, "JobCalendarDate对象不能为空");
        // Here notNull lets an empty id through, unlike get, which uses hasText.
        Assert.notNull(jobCalendarDate.getId(), "主键不能为空");
        super.getJdbcTemplate().update(UPDATE_JOB_CALENDAR_DATE_SQL, this.getJobCalendarDateFields(jobCalendarDate));
    }

    @Override
    public void delete(String id) {
        Assert.notNull(id, "主键不能为空");
        super.getJdbcTemplate().update(DELETE_JOB_CALENDAR_DATE_SQL, new Object[] { id });
    }

    @Override
    public void deleteByJobCalendar(String jobCalendarId) {
        Assert.notNull(jobCalendarId, "主键不能为空");
        // Removes every date of the calendar in one statement; having zero matching rows is not an
        // error.
        super.getJdbcTemplate().update(DELETE_JOB_CALENDAR_DATE_BY_JOB_CALENDAR_SQL, new Object[] { jobCalendarId });
    }

    /**
     * get all parameter fields for jobCalendarDate
     *
     * @param jobCalendarDate jobCalendarDate
     * @return parameter
     */
    private Object[] getJobCalendarDateFields(JobCalendarDate jobCalendarDate) {
        // This order must stay: the three columns as listed in FIELD_NAMES, then id_, which is the
        // last placeholder in both the INSERT and the UPDATE WHERE clause.
        return new Object[] { jobCalendarDate.getJobCalendarId(),
                              jobCalendarDate.getExcludedDate(),
                              jobCalendarDate.getDescription(),
                              jobCalendarDate.getId()
                            };
    }

    private static final String TABLE_NAME = "sys_job_calendar_date";
    private static final String FIELD_NAMES = "job_calendar_id_,excluded_date_,description_";
    private static final String SELECT_SINGLE_SQL = "SELECT " + FIELD_NAMES + ",id_ FROM " + TABLE_NAME
                                                    + " t where t.id_=?";
    private static final String SELECT_MULTI_SQL = "SELECT " + FIELD_NAMES + ",id_ FROM " + TABLE_NAME
                                                   + " t where t.job_calendar_id_=?";
    /**
     * The three column names become ?,?,? and ,? adds one for id_, making four placeholders in
     * all.
     */
    private static final String INSERT_JOB_CALENDAR_DATE_SQL = "INSERT INTO " + TABLE_NAME + " (" + FIELD_NAMES
                                                               + ",id_) VALUES (" + FIELD_NAMES.replaceAll("[a-z_]+", "?") + ",?)";
    /**
     * Produces job_calendar_id_=?,excluded_date_=?,description_=? WHERE id_=?, so the values bind
     * in the same order as for INSERT.
     */
    private static final String UPDATE_JOB_CALENDAR_DATE_SQL = "UPDATE " + TABLE_NAME + " SET "
                                                               + FIELD_NAMES.replaceAll(",", "=?,") + "=? WHERE id_=?";
    private static final String DELETE_JOB_CALENDAR_DATE_SQL = "DELETE FROM " + TABLE_NAME + " WHERE id_=?";
    private static final String DELETE_JOB_CALENDAR_DATE_BY_JOB_CALENDAR_SQL = "DELETE FROM " + TABLE_NAME + " WHERE job_calendar_id_=?";
}
