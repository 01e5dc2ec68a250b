/*
 * Reads and writes Job rows in the sys_job table through the JdbcTemplate inherited from
 * AbstractDao. Save and update first check that name and cron are present. They then fill missing
 * values on the passed Job itself: id, group, creator and creation date, and for update also the
 * updater and update time. Only after that are its properties bound by position into SQL built
 * from one shared column list. Delete first clears the job's history rows through the injected
 * JobHistoryDao, so setJobHistoryDao must run before delete is used.
 */
package ixrano.platform6.modules.system.quartz.core.db.dao.impl;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.modules.system.quartz.core.db.dao.AbstractDao;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobDao;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobHistoryDao;
import ixrano.platform6.modules.system.quartz.core.db.rowmapper.JobRowMapper;
import ixrano.platform6.modules.system.quartz.core.domain.Job;

import java.util.Date;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class JobDaoImpl extends AbstractDao implements JobDao {

	/**
	 * 根据id获取数据
	 * @param id 主键
	 */
	@Override
	public Job get(String id)
	{
		Assert.hasText(id, "主键不能为空");
		
		// With a row mapper, queryForObject expects exactly one row, so an unknown id raises a
		// Spring data access exception instead of returning null.
		Job job = super.getJdbcTemplate().queryForObject(SELECT_SINGLE_SQL,new Object[] {id},JobRowMapper.getInstance());
		return job;
	}

	
	/**
	 * 保存
	 * @param job  
	 */
	@Override
	public void save(Job job) {
		this.validateJob(job);
		// Filling defaults after validation means a generated id and group are present before
		// getJobFields reads them, so the id_ placeholder is never left blank by an empty id.
		this.fillJobInfo4Create(job);
		super.getJdbcTemplate().update(INSERT_JOB_SQL, getJobFields(job));
	}

	@Override
	public void update(Job job) {
		this.validateJob(job);
		Assert.hasText(job.getId(), "当前更新的Job对象的id属性不能为空");
		// The id was asserted above, so fillRequiredJobInfo keeps it. Reusing the create filler
		// also back-fills a missing creator or creation date on an older row.
		this.fillJobInfo4Update(job);
		super.getJdbcTemplate().update(UPDATE_JOB_SQL, getJobFields(job));
		
	}

	@Override
	public void delete(String id) {
		Assert.hasText(id, "被删除的Job对象的id不能为空");
		// History rows go first, while the job row still exists. If jobHistoryDao was never
		// injected, this throws before the job row is touched.
		jobHistoryDao.deleteByJob(id);
		super.getJdbcTemplate().update(DELETE_JOB_SQL, new Object[] {id});
	}
	
	private Object[] getJobFields(Job job){
		// Positions must follow FIELD_NAMES exactly, with id last: the 13 column values feed the
		// INSERT columns or the UPDATE SET list, and the 14th feeds id_. company_id_ is always
		// bound as null here, on insert and on update alike.
		Object[] objs ={
			job.getName()//job.name
			,job.getGroup()//job.group
			,job.getProgram()//job.program
			,job.getCron()//job.cron
			,job.getStatus()//job.status
			,job.getDescription()//job.description
			,job.getCreateUser()//job.createUser
			,job.getCreateDate()//job.createDate
			,job.getUpdateUser()//job.updateUser
			,job.getUpdateDate()//job.updateDate
			,job.getType()//job.type
			,job.getLastState()//job.lastState
			,null//job.companyId
			,job.getId()//job.id
		};
		
		return objs;
	}
	
	/**
	 * 填充必须的一些字段
	 * @param job  
	 */
	private void fillRequiredJobInfo(Job job){
		// A caller-supplied id is kept. Only a null, empty or whitespace-only id is replaced.
		if(! StringUtils.hasText(job.getId())){
			job.setId(ComUtil.getId());
		}
		if(!StringUtils.hasText(job.getGroup())){
			job.setGroup("ixrano.job.defaultGroup");
		}
	}
	
	/**
	 * 填充创建对象所需的字段信息
	 * @param job  
	 */
	private void fillJobInfo4Create(Job job){
		this.fillRequiredJobInfo(job);
		
		if(!StringUtils.hasText(job.getCreateUser())){
			String loginUsername = this.getLoginUsername();
			job.setCreateUser(loginUsername);
		}
		
		if(null == job.getCreateDate()){
			job.setCreateDate(new Date());
		}
	}
	
	/**
	 * 填充更新Job对象所需的字段属性信息
	 * @param job  
	 */
	private void fillJobInfo4Update(Job job){
		// Updater and update time are overwritten on every call, even when the caller already set
		// them.
		this.fillJobInfo4Create(job);
		String loginUsername = this.getLoginUsername();
		
		job.setUpdateUser(loginUsername);
		job.setUpdateDate(new Date());
	}
	
	private void validateJob(Job job){
		Assert.notNull(job, "Job对象不能为空");
		Assert.hasText(job.getName(), "Job的name属性不能为空");
		Assert.hasText(job.getCron(), "Job的cron属性不能为空");
	}
	
	/**
	 * Set through setJobHistoryDao and used only by delete.
	 */
	private JobHistoryDao jobHistoryDao = null;
	
	public void setJobHistoryDao(JobHistoryDao jobHistoryDao) {
		this.jobHistoryDao = jobHistoryDao;
	}

	
	/* 域对象Job表名以及各个属性所对应的字段名 */
	private static final String TABLE_NAME = "sys_job";
	/**
	 * The INSERT and UPDATE SQL are derived from this list, so reordering it requires the same
	 * change in getJobFields. INSERT turns each name into ? (13 placeholders) and appends id_.
	 * UPDATE turns "name_,group_" into "name_=?,group_=?" and ends with "where id_ = ?".
	 */
	private static final String FIELD_NAMES = "name_,group_,program_,cron_,status_,description_,create_user_,create_date_,update_user_,update_date_,type_,last_state_,company_id_";
	
	
	/***************************************************************
	 * 
	 * 查询
	 *
	 ***************************************************************/
	
	//查询单笔记录的sql语句
	private static final String SELECT_SINGLE_SQL = "SELECT "+FIELD_NAMES+",id_ FROM "+TABLE_NAME+" t where t.id_=?";
	
	
	/***************************************************************
	 * 
	 * 插入
	 *
	 ***************************************************************/
	
	//保存Job对象的sql语句
	private static final String INSERT_JOB_SQL = "INSERT INTO "+TABLE_NAME+" ("+FIELD_NAMES+",id_) VALUES ("+FIELD_NAMES.replaceAll("[a-z_]+", "?")+",?)";
	
	/***************************************************************
	 * 
	 * 更新
	 ***************************************************************/
	
	//将Job对象的属性信息更新到数据库中对应的记录行的sql
	private static final String UPDATE_JOB_SQL = "UPDATE "+TABLE_NAME+" SET "+FIELD_NAMES.replaceAll(",", "=?,")+"=? where id_ = ?";
	
	/***************************************************************
	 * delete操作
	 ***************************************************************/
	/**
	 * 根据主键删除记录行删除记录行的SQL语句
	 */
	private static final String DELETE_JOB_SQL = "DELETE FROM "+TABLE_NAME+" where id_=?";
	
	
	
}
