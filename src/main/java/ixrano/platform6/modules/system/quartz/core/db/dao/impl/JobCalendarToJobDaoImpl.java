/*
 * Keeps the many-to-many links between jobs and job calendars in sys_job_calendar_job, one row per
 * link with its own id_. Links are read, saved, changed and removed by that id, and can be listed
 * from either side, by job id or by calendar id. Writes bind the three-value array from
 * getFieldValues: job id, calendar id, then id_. That order fits both the INSERT column order and
 * the UPDATE SET list followed by its WHERE clause. Deleting a link touches only this table, never
 * the job or calendar it joins.
 */
package ixrano.platform6.modules.system.quartz.core.db.dao.impl;

import ixrano.platform6.modules.system.quartz.core.db.dao.AbstractDao;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobCalendarToJobDao;
import ixrano.platform6.modules.system.quartz.core.db.rowmapper.JobCalendarToJobRowMapper;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarToJob;

import java.rmi.dgc.VMID;
import java.util.List;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * 调度日历和调度(Job)关联关系Dao接口实现
 *
 */
public class JobCalendarToJobDaoImpl extends AbstractDao implements JobCalendarToJobDao {
    @Override
    public JobCalendarToJob get(String id) {
        // Only null is rejected here. queryForObject then needs exactly one matching row and
        // raises EmptyResultDataAccessException when none is found.
        Assert.notNull(id, "主键不能为空");
        JobCalendarToJob jobCalendarToJob = super.getJdbcTemplate().queryForObject(SELECT_SINGLE_SQL,
                                                                                   new Object[] { id },
                                                                                   JobCalendarToJobRowMapper.getInstance());
        return jobCalendarToJob;
    }

    @Override
    public void save(JobCalendarToJob jobCalendarToJob) {
        Assert.notNull(jobCalendarToJob, "JobCalendarToJob对象不能为空");
        if (!StringUtils.hasText(jobCalendarToJob.getId())) {
            // A blank id is replaced by a VMID string. save does not look for an existing link
            // with the same job and calendar, so repeating it inserts another row unless the table
            // forbids it.
            jobCalendarToJob.setId(new VMID().toString());
        }
        super.getJdbcTemplate().update(INSERT_SQL, this.getFieldValues(jobCalendarToJob));
    }

    @Override
    public void update(JobCalendarToJob jobCalendarToJob) {
        Assert.notNull(jobCalendarToJob, "JobCalendarToJob对象不能为空");
        // Unlike get, update and delete use hasText, so empty or whitespace-only ids fail before
        // any SQL runs.
        Assert.hasText(jobCalendarToJob.getId(), "保存操作时主键不能为空");
        super.getJdbcTemplate().update(UPDATE_SQL, this.getFieldValues(jobCalendarToJob));
    }

    @Override
    public void delete(String id) {
        Assert.hasText(id, "删除操作时主键不能为空");
        super.getJdbcTemplate().update(DELETE_SQL, new Object[] { id });
    }

    @Override
    public List<JobCalendarToJob> getByJob(String jobId) {
        Assert.notNull(jobId, "按Job对象查询时Job的主键不能为空");
        // An empty list means no calendar is linked to the job.
        List<JobCalendarToJob> result = super.getJdbcTemplate().query(SELECT_BY_JOB_SQL,
                                                                      new Object[] { jobId },
                                                                      JobCalendarToJobRowMapper.getInstance());
        return result;
    }

    @Override
    public List<JobCalendarToJob> getByJobCalendar(String jobCalendarId) {
        Assert.notNull(jobCalendarId, "按JobCalendar对象查询时JobCalendar的主键不能为空");
        // Lists links from the calendar side; it has the same shape as getByJob but filters on
        // job_calendar_id_.
        List<JobCalendarToJob> result = super.getJdbcTemplate().query(SELECT_BY_JOB_CALENDAR_SQL,
                                                                      new Object[] { jobCalendarId },
                                                                      JobCalendarToJobRowMapper.getInstance());
        return result;
    }

    /**
     * 根据JobCalendarToJob对象中相关的属性值，返回字段排序后的值
     *
     * @param jobCalendarToJob 调度Job和调度日历的关联关系对象
     * @return 字段值的数组
     */
    private Object[] getFieldValues(JobCalendarToJob jobCalendarToJob) {
        // The order job_id_, job_calendar_id_, id_ must track FIELD_NAMES, because both statements
        // bind values by position.
        return new Object[] { jobCalendarToJob.getJobId(), jobCalendarToJob.getJobCalendarId(), jobCalendarToJob.getId() };
    }

    private static final String TABLE_NAME = "sys_job_calendar_job";
    private static final String FIELD_NAMES = "job_id_,job_calendar_id_";
    private static final String SELECT_SINGLE_SQL = "SELECT " + FIELD_NAMES + ",id_ FROM " + TABLE_NAME + " t where t.id_=?";
    /**
     * The two column names become ?,? and id_ adds a third placeholder.
     */
    private static final String INSERT_SQL = "INSERT INTO " + TABLE_NAME + " (" + FIELD_NAMES + ",id_) VALUES ("
                                             + FIELD_NAMES.replaceAll("[a-z_]+", "?") + ",?)";
    /**
     * Expands to job_id_=?,job_calendar_id_=? where id_ = ?, which binds the same three values as
     * the INSERT.
     */
    private static final String UPDATE_SQL = "UPDATE " + TABLE_NAME + " SET " + FIELD_NAMES.replaceAll(",", "=?,")
                                             + "=? where id_ = ?"; // 更新SQL语句
    private static final String DELETE_SQL = "DELETE FROM " + TABLE_NAME + " where id_=?"; // 删除SQL语句
    private static final String SELECT_BY_JOB_SQL = "SELECT " + FIELD_NAMES + ",id_ FROM " + TABLE_NAME
                                                    + " t where t.job_id_=?";
    private static final String SELECT_BY_JOB_CALENDAR_SQL = "SELECT " + FIELD_NAMES + ",id_ FROM " + TABLE_NAME
                                                             + " t where t.job_calendar_id_=?";
}
