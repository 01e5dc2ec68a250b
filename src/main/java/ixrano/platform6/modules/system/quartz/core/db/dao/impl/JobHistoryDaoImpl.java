/*
 * Stores, reads and deletes job run history rows in sys_job_history, and offers a paged search
 * that can be narrowed to one job. Insert and update bind the same six-value array built by
 * getJobHistoryFields: the five columns in FIELD_NAMES order, then the id. No id is generated
 * here, so the caller must set one before save. The search builds a data query and a count query
 * with identical conditions and hands both to the inherited paginationQuery, which fills the
 * returned Pagination.
 */
package ixrano.platform6.modules.system.quartz.core.db.dao.impl;

import ixrano.platform6.modules.system.quartz.core.db.dao.AbstractDao;
import ixrano.platform6.modules.system.quartz.core.db.dao.JobHistoryDao;
import ixrano.platform6.modules.system.quartz.core.db.rowmapper.JobHistoryRowMapper;
import ixrano.platform6.modules.system.quartz.core.domain.JobHistory;
import ixrano.platform6.modules.system.quartz.core.pagination.Pagination;

import java.util.LinkedList;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class JobHistoryDaoImpl extends AbstractDao implements JobHistoryDao {
	
	  /* 域对象JobHistory表名以及各个属性所对应的字段名 */
	  private static final String TABLE_NAME = "sys_job_history";
	  /**
	   * Column order here must stay in step with getJobHistoryFields, because INSERT and UPDATE
	   * bind values purely by position.
	   */
	  private static final String FIELD_NAMES = "job_id_,start_date_,end_date_,end_status_,message_";
	  
	  
	/**
	 * 根据id获取数据
	 * @param id 主键
	 */
	@Override
	public JobHistory get(String id)
	{
		Assert.hasText(id, "主键不能为空");
		
		// Exactly one matching row is expected; zero or several rows make queryForObject throw
		// rather than return null.
		JobHistory jobHistory = super.getJdbcTemplate().queryForObject(SELECT_SINGLE_SQL,new Object[] {id},JobHistoryRowMapper.getInstance());
		return jobHistory;
	}

	
	/**
	 * 保存对象JobHistory
	 * @param jobHistory  
	 */
	@Override
	public void save(JobHistory jobHistory) {
		Assert.notNull(jobHistory, "JobHistory对象不能为空");
		
		// The id is taken from the object as is; a null id is passed to the database unchanged.
		super.getJdbcTemplate().update(INSERT_JOB_HISTORY_SQL, this.getJobHistoryFields(jobHistory));
	}
	

	@Override
	public void update(JobHistory jobHistory) {
		Assert.notNull(jobHistory, "JobHistory对象不能为空");
		
		super.getJdbcTemplate().update(UPDATE_JOB_HISTORY_SQL, this.getJobHistoryFields(jobHistory));
	}

	@Override
	public void delete(String id) {
		// Only null is rejected here, unlike get, which also rejects empty or blank ids.
		Assert.notNull(id, "JobHistory的id不能为空");
		
		super.getJdbcTemplate().update(DELETE_JOB_HISTORY_SQL, id);
	}
	
	@Override
	public void deleteByJob(String jobId) {
		Assert.notNull(jobId, "Job的id不能为空");
		
		// Removes every history row of the given job in one statement; JobDaoImpl.delete relies on
		// this before removing the job itself.
		super.getJdbcTemplate().update(DELETE_JOB_HISTORY_BY_JOB_SQL, jobId);
	}
	
	
	/**
	 * 根据jobHistory中的属性生成一个可以有简单JdbcTemplate处理的对象数组
	 * @param jobHistory
	 * @return  
	 */
	private Object[] getJobHistoryFields(JobHistory jobHistory){
		
		// The id goes last so that it lines up with the trailing id_ column of INSERT and the
		// WHERE id_=? of UPDATE.
		Object[] fields = {
			jobHistory.getJobId()//jobHistory.jobId
			,jobHistory.getStartDate()//jobHistory.startDate
			,jobHistory.getEndDate()//jobHistory.endDate
			,jobHistory.getEndStatus()//jobHistory.endStatus
			,jobHistory.getMessage()//jobHistory.message
			,jobHistory.getId()//jobHistory.id
		};
		
		return fields;
	}


	
	/**
	 * 用来查找JobHistory
	 * @param jobHistoryInfo
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	@Override
	public Pagination<JobHistory> findJobHistorys(JobHistory jobHistoryInfo, int pageIndex,
			int pageSize) {
		// "where 1=1" lets each optional condition be appended with a leading " and" whether or
		// not it is the first condition.
		String sql = "SELECT t.id_,t.job_id_,t.start_date_,t.end_date_,t.end_status_,t.message_ FROM sys_job_history t where 1=1 ";
		String countSql = "SELECT count(1) FROM sys_job_history t where 1=1 ";
		
		/*初始化SQL附加条件*/
		StringBuffer sb = new StringBuffer();
		
		LinkedList<Object> args = new LinkedList<Object>();
		
		// A null criteria object or a blank jobId adds no condition, so the search then covers all
		// history rows.
		if(jobHistoryInfo != null ){
			if(StringUtils.hasText(jobHistoryInfo.getJobId())){
				sb.append(" and t.job_id_ = ?");
				args.add(jobHistoryInfo.getJobId());
			}
		}
		
		// Ordering is added only to the data query. The count query receives the same conditions,
		// so its total matches the rows being paged.
		sql += sb.toString() + " ORDER BY t.end_date_ desc";
		
		countSql += sb.toString();
		
		Pagination<JobHistory> page = new Pagination<JobHistory>(pageIndex,pageSize);
		// The args array is shared by both queries, which works because each query contains the
		// same placeholders.
		this.paginationQuery(sql,countSql,args.toArray(),page,JobHistoryRowMapper.getInstance());
		
		return page;
	}
	

	/***************************************************************
	 * 
	 * 查询
	 *
	 ***************************************************************/
	
	//查询单笔记录的sql语句
	private static final String SELECT_SINGLE_SQL = "SELECT "+FIELD_NAMES+",id_ FROM "+TABLE_NAME+" t where t.id_=?";
	
	/***************************************************************
	 * 
	 * 插入方法信息
	 *
	 ***************************************************************/
	
	//保存JobHistory对象的sql语句
	private static final String INSERT_JOB_HISTORY_SQL = "INSERT INTO "+TABLE_NAME + " ("+FIELD_NAMES+",id_) VALUES ("+FIELD_NAMES.replaceAll("[a-z_]+", "?")+",?)";
	
	
	/***************************************************************
	 * 
	 * 更新操作
	 *
	 ***************************************************************/
	
	//更新JobHistory对象到数据库sql语句
	private static final String UPDATE_JOB_HISTORY_SQL = "UPDATE "+TABLE_NAME+" SET "+FIELD_NAMES.replaceAll(",", "=?,")+"=? WHERE id_=?";
	
	/***************************************************************
	 * 删除的SQL语句
	 ***************************************************************/
	
	//根据主键id在数据库中删除记录行的sql
	private static final String DELETE_JOB_HISTORY_SQL = "DELETE FROM "+TABLE_NAME+" WHERE id_=?";
	
	//删除指定Job的所有JobHistory的SQL
	private static final String DELETE_JOB_HISTORY_BY_JOB_SQL = "DELETE FROM  "+TABLE_NAME+" WHERE job_id_=?";
}
