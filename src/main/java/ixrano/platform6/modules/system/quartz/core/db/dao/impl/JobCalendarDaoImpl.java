/*
 * Stores job calendars in sys_job_calendar through the inherited JdbcTemplate, building every SQL
 * statement once from a single column list. Each write binds the array from getJobCalendarFields,
 * whose order matches that column list with id_ last, so INSERT and UPDATE share it. Save and
 * update stamp audit fields with the login user name and the current time before writing. Deleting
 * a calendar first removes its excluded dates through the injected JobCalendarDateDao, which must
 * be set before delete is called.
 */
package ixrano.platform6.modules.system.quartz.core.db.dao.impl;

import ixrano.platform6.modules.system.quartz.core.db.dao.AbstractDao;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobCalendarDao;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobCalendarDateDao;
import ixrano.platform6.modules.system.quartz.core.db.rowmapper.JobCalendarRowMapper;
import ixrano.platform6.modules.system.quartz.core.domain.JobCalendar;

import java.rmi.dgc.VMID;
import java.util.Date;
import java.util.List;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * 数据访问类
 *
 */
public class JobCalendarDaoImpl extends AbstractDao implements JobCalendarDao {
    @Override
    public JobCalendar get(String id) {
        Assert.hasText(id, "主键不能为空");
        // queryForObject expects exactly one row, so an unknown id raises Spring's
        // EmptyResultDataAccessException rather than returning null.
        JobCalendar jobCalendar = super.getJdbcTemplate().queryForObject(SELECT_SINGLE_SQL,
                new Object[] { id }, JobCalendarRowMapper.getInstance());
        return jobCalendar;
    }

    @Override
    public void save(JobCalendar jobCalendar) {
        Assert.notNull(jobCalendar, "JobCalendar对象不能为空");
        if (!StringUtils.hasText(jobCalendar.getId())) {
            // A blank id is filled with a java.rmi.dgc.VMID string, and the caller's object keeps
            // that id after save.
            jobCalendar.setId(new VMID().toString());
        }
        jobCalendar.setCreateUser(super.getLoginUsername());
        jobCalendar.setCreateDate(new Date());
        // update_user_ and update_date_ are written with whatever the object holds at this point,
        // since INSERT binds every listed column.
        super.getJdbcTemplate().update(INSERT_JOB_CALENDAR_SQL, this.getJobCalendarFields(jobCalendar));
    }

    @Override
    public void update(JobCalendar jobCalendar) {
        Assert.notNull(jobCalendar, "JobCalendar对象不能为空");
        Assert.notNull(jobCalendar.getId(), "主键不能为空");
        // Only the update fields are stamped here. create_user_ and create_date_ are rewritten
        // from the object's current values too, because the UPDATE sets every listed column.
        jobCalendar.setUpdateUser(super.getLoginUsername());
        jobCalendar.setUpdateDate(new Date());
        super.getJdbcTemplate().update(UPDATE_JOB_CALENDAR_SQL, this.getJobCalendarFields(jobCalendar));
    }

    @Override
    public void delete(String id) {
        Assert.notNull(id, "主键不能为空");
        // Dates are removed first so that none is left pointing at a removed calendar; a calendar
        // with no dates deletes zero rows here without error.
        this.jobCalendarDateDao.deleteByJobCalendar(id); // 删除关联的排除日期
        super.getJdbcTemplate().update(DELETE_JOB_CALENDAR_SQL, new Object[] { id });
    }

    @Override
    public List<JobCalendar> list() {
        List<JobCalendar> jobCalendars = super.getJdbcTemplate().query(SELECT_ALL_SQL, JobCalendarRowMapper.getInstance());
        return jobCalendars;
    }

    /**
     * 获取JobCalendar类的所有属性值，主要用来为PreparedStatement赋值
     *
     * @param jobCalendar 待get的JobCalendar
     * @return 字段值的Object数组
     */
    private Object[] getJobCalendarFields(JobCalendar jobCalendar) {
        return new Object[] { jobCalendar.getName(), jobCalendar.getDescription(), jobCalendar.getCreateUser(),
                jobCalendar.getCreateDate(), jobCalendar.getUpdateUser(), jobCalendar.getUpdateDate(), jobCalendar.getId() };
    }

    private JobCalendarDateDao jobCalendarDateDao = null; // 与之关联的调度日期排除的Dao对象
    private static final String TABLE_NAME = "sys_job_calendar"; // 定义JobCalendar对应的表名
    private static final String FIELD_NAMES = "name_,description_,create_user_,create_date_,update_user_,update_date_";
    private static final String SELECT_ALL_SQL = "SELECT " + FIELD_NAMES + ",id_ FROM " + TABLE_NAME + " t"; // 查询所有的记录的SQL语句
    private static final String SELECT_SINGLE_SQL = "SELECT " + FIELD_NAMES + ",id_ FROM " + TABLE_NAME
            + " t WHERE t.id_=?";
    /**
     * The regex turns each of the six column names into ?, and one more ? is added for id_, giving
     * seven values to match getJobCalendarFields.
     */
    private static final String INSERT_JOB_CALENDAR_SQL = "INSERT INTO " + TABLE_NAME + " (" + FIELD_NAMES + ",id_) VALUES ("
            + FIELD_NAMES.replaceAll("[a-z_]+", "?") + ",?)"; // 插入调度日历的SQL语句
    /**
     * Each comma becomes =?, and a final =? is appended, giving name_=?,...,update_date_=?
     * followed by the id_ condition: again seven values in field order.
     */
    private static final String UPDATE_JOB_CALENDAR_SQL = "UPDATE " + TABLE_NAME + " SET " + FIELD_NAMES.replaceAll(",", "=?,")
            + "=? where id_ = ?"; // 更新调度日历的SQL语句
    private static final String DELETE_JOB_CALENDAR_SQL = "DELETE FROM " + TABLE_NAME + " where id_=?"; // 删除调度日历的SQL语句

    public JobCalendarDateDao getJobCalendarDateDao() {
        return jobCalendarDateDao;
    }

    public void setJobCalendarDateDao(JobCalendarDateDao jobCalendarDateDao) {
        this.jobCalendarDateDao = jobCalendarDateDao;
    }
}
