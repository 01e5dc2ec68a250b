package ixrano.platform6.modules.system.quartz.core.service.impl;

import ixrano.platform6.modules.system.quartz.core.QuartzJdbcDaoSupport;
import ixrano.platform6.modules.system.quartz.core.db.rowmapper.JobRowMapper;
import ixrano.platform6.modules.system.quartz.core.db.sql.JobQuerySqlBuilder;
import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.pagination.Pagination;
import ixrano.platform6.modules.system.quartz.core.service.JobQueryService;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.util.List;

import org.springframework.util.Assert;

/**
 * JobQueryService的实现
 * 
 */
public class JobQueryServiceImpl implements JobQueryService {
	/**
	 * The constructor is private, so instances come only from newInstance.
	 */
	private JobQueryServiceImpl(QuartzJdbcDaoSupport jdbcDaoSupport) {
		this.jdbcDaoSupport = jdbcDaoSupport;
	}

	/**
	 * 设置标识
	 * @param id
	 * @return 当前JobQueryService
	 */
	public JobQueryService id(String id){
		// Setters store state and return this, so one instance keeps every filter set earlier on
		// it.
		this.id = id;
		return this;
	}
	
	/**
	 * 设置信号调度类名称
	 * @param name
	 * @return 当前JobQueryService
	 */
	public JobQueryService name(String name){
		this.name = name;
		return this;
	}

	/**
	 * 设置信号调度组名称
	 * @param group
	 * @return 当前JobQueryService
	 */
	public JobQueryService group(String[] group){
		this.group = group;
		return this;
	}
	
	/**
	 * 设置任务状态
	 * @param status
	 * @return 当前JobQueryService
	 */
	public JobQueryService status(String[] status){
		this.status = status;
		return this;
	}
	/**
	 * 设置任务类型
	 * @param type
	 * @return 当前JobQueryService
	 */
	public JobQueryService type(String type){
		this.type = type;
		return this;
	}
	
	/**
	 * 设置页号
	 * @param pageNo 页号
	 * @return 当前JobQueryService
	 */
	public JobQueryService pageNo(int pageNo){
		// A value of 0 or below throws IllegalArgumentException and leaves the old page number in
		// place.
		Assert.isTrue(pageNo > 0, "页号必须大于0");
		this.pageNo = pageNo;
		return this;
	}

	/**
	 * 设置每页记录数
	 * @param pageSize
	 * @return 当前JobQueryService
	 */
	public JobQueryService pageSize(int pageSize){
		Assert.isTrue(pageSize > 0, "每页记录数必须大于0");		
		this.pageSize = pageSize;
		return this;
	}
	
	/**
	 * @return 符合条件的结果集总数
	 */
	public int count(){
		Assert.notNull(jdbcDaoSupport, "JdbcDaoSupportExt不能为空");
		
		Pair<String, String> pair = buildSql();
		String finalCountSql = pair.getRightObject();

		// The right part of the pair is the count SQL.
		return jdbcDaoSupport.getJdbcTemplate().queryForObject(finalCountSql, Integer.class);
	}

	/**
	 * @return 查询结果的第一条记录
	 */
	public Job unique(){		
		// This fetches only the current page, so the first row of that page is returned. An empty
		// page gives null.
		List<Job> jobs = list();
		
		if(jobs.size() > 0){
			return jobs.get(0);
		}
		
		return null;
	}
	
	/**
	 * @return 查询结果集。请使用<code>pageNo</code>和<code>pageSize</code>的设置限制结果集的大小
	 */
	public List<Job> list(){
		Assert.notNull(jdbcDaoSupport, "JdbcDaoSupportExt不能为空");
		
		Pair<String, String> pair = buildSql();
		// The left part is the row SQL and the right part is the matching count SQL.
		String finalSql = pair.getLeftObject();
		String finalCountSql = pair.getRightObject();
		
		Pagination<Job> page = new Pagination<Job>(this.pageNo, this.pageSize);
		
		jdbcDaoSupport.paginationQuery(finalSql, finalCountSql, page, JobRowMapper.getInstance());
		List<Job> jobs = page.getResults();
		
		return jobs;
	}
	
	private Pair<String, String> buildSql(){
		// A new builder on each call picks up filter changes made since the last query.
		JobQuerySqlBuilder sqlBuilder= new JobQuerySqlBuilder(this.id, this.name, this.group, this.status, this.type);
		Pair<String, String> pair = sqlBuilder.build();
		
		return pair;
	}
		
	private String id = null;
	private String name = null;
	private String[] group = null;
	private String[] status = null;
	private String type = null;
	
	//分页属性
	private int pageNo = 1;
	/**
	 * Unless the setters are called, a query asks for page 1 with all rows (a page size below 1
	 * reads all, see QuartzJdbcDaoSupport.queryDataInPage).
	 */
	private int pageSize = 0;
	
	//JDBC操作器
	private QuartzJdbcDaoSupport jdbcDaoSupport = null;
	
	/**
	 * 创建新的JobQueryServiceImpl实例
	 * @param jdbcDaoSupport JDBC操作器
	 * @return 新的JobQueryServiceImpl实例
	 */
	public final static JobQueryServiceImpl newInstance(QuartzJdbcDaoSupport jdbcDaoSupport) {
		return new JobQueryServiceImpl(jdbcDaoSupport);
	}
}
