/*
 * Maps Variable objects to rows of sys_job_variables. Insert assigns a fresh id, update and delete
 * match on ID_, and the finder adds an equality condition only for each filter that has text. The
 * class also carries paging helpers. Every paginationQuery overload funnels into the five-argument
 * form: it stores the total from countSql, then loads one page through queryDataInPage using a
 * PaginationQuery from createPaginationQuery. All database work goes through the JdbcTemplate set
 * by setJdbcTemplate, so it must be set before any method runs.
 */
package ixrano.platform6.modules.system.quartz.core.db.dao.impl;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.modules.system.quartz.core.db.dao.VariableDao;
import ixrano.platform6.modules.system.quartz.core.domain.Variable;
import ixrano.platform6.modules.system.quartz.core.pagination.Pagination;
import ixrano.platform6.modules.system.quartz.core.pagination.PaginationQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class VariableDaoImpl implements VariableDao,ApplicationContextAware,InitializingBean{

	/**
	 * Filled by Spring through setApplicationContext.
	 */
	protected ApplicationContext applicationContext;
	JdbcTemplate jdbcTemplate ;
	
	public static final String TABLE_NAME ="sys_job_variables";
	/**
	 * Nine columns with ID_ first. insertVariable binds its nine values in exactly this order, and
	 * VariableRowMapper reads each of them by name.
	 */
	public static final String TABLE_FIELD_NAME = "ID_,MASTER_ID_,MODULE_,TYPE_,NAME_,DATA_TYPE_,VALUE_,META1_,META2_";
	

	/** {@inheritDoc} */		
	@Override
	public void insertVariable(Variable variable) {
		// Any id already on the object is overwritten, so the caller sees the new id on the same
		// instance after the insert.
		variable.setId(ComUtil.getId());
		String sql = "insert into " + TABLE_NAME +
				" (" + TABLE_FIELD_NAME + ") values(?,?,?,?,?,?,?,?,?)";
		Object[] args = {variable.getId(), variable.getMasterId(), variable.getModule(), variable.getType(),variable.getName(),variable.getDataType(),variable.getValue(),variable.getMeta1(),variable.getMeta2()};
		getJdbcTemplate().update(sql, args);

	}

	/** {@inheritDoc} */		
	@Override
	public void updateVariable(Variable variable) {
		String sql = " update  "+TABLE_NAME+" set MASTER_ID_=?,MODULE_=?,TYPE_=?,NAME_=?,DATA_TYPE_=?,VALUE_=?,META1_=?,META2_=? where ID_=?";
		// The id is bound last, to the WHERE ID_=? placeholder; every other column is overwritten,
		// including with nulls.
		Object[] args = {variable.getMasterId(), variable.getModule(), variable.getType(),variable.getName(),variable.getDataType(),variable.getValue(),variable.getMeta1(),variable.getMeta2(), variable.getId()};
		getJdbcTemplate().update(sql, args);
	}

	/** {@inheritDoc} */		
	@Override
	public void deleteVariable(Variable variable) {
		String sql = " delete from "+TABLE_NAME+" where ID_=?";
		// Only the id is read from the object, and a null variable throws a NullPointerException
		// here.
		getJdbcTemplate().update(sql, new Object[]{variable.getId()});
	}

	/** {@inheritDoc} */		
	@Override
	public Collection<Variable> findVariable(String masterId, String module,
			String type, String meta1, String meta2) {
		
		// "where 1=1" allows every filter below to be appended with a leading " and".
		String sql = " select "+TABLE_FIELD_NAME+" from "+TABLE_NAME+" where 1=1 ";
		
		String whereClause = "";
		
		ArrayList<Object> args = new ArrayList<Object>();
		
		// Null or blank filters are skipped; with all five blank, every row is returned. Example:
		// masterId "m1" and type "t" give " and MASTER_ID_=?  and TYPE_=? " with args [m1, t].
		if(StringUtils.hasText(masterId)){
			whereClause += " and MASTER_ID_=? ";
			args.add(masterId);
		}
		 if(StringUtils.hasText(module)){
			 whereClause += " and MODULE_=? ";
			 args.add(module); 
		 }
		 
		 if(StringUtils.hasText(type)){
			 whereClause += " and TYPE_=? ";
			 args.add(type);
		 }
		 
		 if(StringUtils.hasText(meta1)){
			 whereClause += " and META1_=? ";
			 args.add(meta1);
		 }
		 
		 if(StringUtils.hasText(meta2)){
			 whereClause += " and META2_=? ";
			 args.add(meta2);
		 }
		 
		 sql += whereClause;
		return getJdbcTemplate().query(sql, args.toArray(), new VariableRowMapper());
	}
	
	
	/**
	 * Reads columns by name, so the mapper works regardless of their order in the select list.
	 */
	protected class VariableRowMapper implements RowMapper<Variable> {
		
		@Override
		public Variable mapRow(ResultSet rs, int rowNum) throws SQLException{
			
			Variable variable = new Variable();
					
			variable.setId(rs.getString("ID_"));
			variable.setMasterId(rs.getString("MASTER_ID_"));
			variable.setModule(rs.getString("MODULE_"));
			variable.setType(rs.getString("TYPE_"));
			variable.setName(rs.getString("NAME_"));
			variable.setDataType(rs.getString("DATA_TYPE_"));
			variable.setValue(rs.getString("VALUE_"));
			variable.setMeta1(rs.getString("META1_"));
			variable.setMeta2(rs.getString("META2_"));
			
			return variable;
		}
	}

    /**
     * 此方法提供了分页功能。
     *
     * @param sql
     * @param countSql
     * @param page
     */
    public void paginationQuery(String sql, String countSql, Pagination<Map<String, Object>> page) {
        // ColumnMapRowMapper returns each row as a Map from column name to value, which suits
        // callers without a domain mapper.
        paginationQuery(sql, countSql, new Object[]{}, page, new ColumnMapRowMapper());
    }

    /**
     * 此方法提供了分页功能。
     *
     * @param sql
     * @param countSql
     * @param page
     * @param mapper
     */
    public <T> void paginationQuery(String sql, String countSql, Pagination<T> page, RowMapper<T> mapper) {
        paginationQuery(sql, countSql, new Object[]{}, page, mapper);
    }

    /**
     * 此方法提供了分页功能。
     *
     * @param sql
     * @param countSql
     * @param params
     * @param page
     */
    public void paginationQuery(String sql, String countSql, Object[] params, Pagination<Map<String, Object>> page) {
        paginationQuery(sql, countSql, params, page, new ColumnMapRowMapper());
    }

    /**
     * 此方法提供了分页功能。
     *
     * @param sql
     * @param countSql
     * @param params
     * @param page
     * @param rowMapper
     */
    public <T> void paginationQuery(String sql, String countSql, Object[] params, Pagination<T> page, RowMapper<T> rowMapper) {
        //计算记录总数
        page.setTotalCount(this.getJdbcTemplate().queryForObject(countSql, Integer.class, params));

        // The check runs after the count query, so with a null mapper the count has already been
        // executed and stored before the exception is thrown.
        Assert.notNull(rowMapper, "请使用paginationQuery(String,String,Object[],Pagination<Map<String, Object>>)函数");

        int pageSize = page.getPageSize();
        int pageIndex = page.getPageIndex();

        // pageIndex and pageSize are read from the Pagination object as given, so the caller fixes
        // the page before calling.
        List<T> resultList = queryDataInPage(sql, params, pageIndex, pageSize, rowMapper);

        page.setResults(resultList);
    }

    /**
     * Paging itself is delegated to PaginationQuery. For example, a page size of 0 becomes 65535
     * (0xffff) rows per page before the page is fetched.
     */
    protected <T> List<T> queryDataInPage(String sql, Object[] params, int pageIndex, int pageSize, RowMapper<T> rowMapper) {
        // a page size below 1 means no paging limit
        pageSize = (pageSize < 1) ? 0xffff : pageSize;
        PaginationQuery<T> pq = this.createPaginationQuery();
        // The builder receives the same params as the count query, so both statements must use the
        // same placeholders.
        pq.sql(sql).parameters(params).rowMapper(rowMapper).pageNo(pageIndex).pageSize(pageSize);
        List<T> list = pq.list();
        return list;
    }

    public <T> PaginationQuery<T> createPaginationQuery() {
        return null;
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * to get a real datasource
     *
     * @return datasource
     */
    public DataSource getRealDataSource() {
        // Returns the DataSource behind the configured JdbcTemplate.
        return getJdbcTemplate().getDataSource();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

    }
}
