/*
 * Turns a result-set row into a JobCalendarDate by column name, filling id, calendar id, excluded
 * date and description. One stateless shared instance, reached through getInstance, serves all
 * callers.
 */
package ixrano.platform6.modules.system.quartz.core.db.rowmapper;

import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarDate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.springframework.jdbc.core.RowMapper;

/**
 * Job日历的日历时间与SQL数据结果集的映射实现，框架内部使用，第三方请勿用于其它用途。
 *
 */
public class JobCalendarDateRowMapper implements RowMapper<JobCalendarDate> {
    /**
     * Private, so the shared instance is the only one.
     */
    private JobCalendarDateRowMapper(){
    	
    }
    
	public JobCalendarDate mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		JobCalendarDate jobCalendarDate = new JobCalendarDate();
		
		String id = resultSet.getString("id_");
		String jobCalendarId = resultSet.getString("job_calendar_id_");
		// getDate reads a SQL DATE, so any time of day in the column is not kept in excludedDate.
		Date excludedDate = resultSet.getDate("excluded_date_");
		String description = resultSet.getString("description_");
		
		jobCalendarDate.setId(id);
		jobCalendarDate.setJobCalendarId(jobCalendarId);
		jobCalendarDate.setExcludedDate(excludedDate);
		jobCalendarDate.setDescription(description);
		
		return jobCalendarDate;
	}
	

	private static final JobCalendarDateRowMapper INSTANCE = new JobCalendarDateRowMapper();
	
	public static final JobCalendarDateRowMapper getInstance(){
		return INSTANCE;
	}
	

}
