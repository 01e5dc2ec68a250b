/*
 * Turns a result-set row into a JobCalendarToJob, copying id_, job_id_ and job_calendar_id_ by
 * column name. A single stateless instance from getInstance is shared by all callers.
 */
package ixrano.platform6.modules.system.quartz.core.db.rowmapper;

import ixrano.platform6.modules.system.quartz.core.domain.JobCalendarToJob;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * JobCalendarToJob与SQL数据结果集的映射实现，框架内部使用，第三方请勿用于其它用途。
 * 
 * 
 */
public class JobCalendarToJobRowMapper implements RowMapper<JobCalendarToJob> {
    private JobCalendarToJobRowMapper(){
    	
    }
    
	/**
	 * rowNum is unused, so every row maps the same way, and SQL NULL values come through as null
	 * strings.
	 */
	public JobCalendarToJob mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		JobCalendarToJob jobCalendarToJob = new JobCalendarToJob();
		
		String id = resultSet.getString("id_");
		String jobId = resultSet.getString("job_id_");
		String jobCalendarId = resultSet.getString("job_calendar_id_");
		jobCalendarToJob.setId(id);
		jobCalendarToJob.setJobId(jobId);
		jobCalendarToJob.setJobCalendarId(jobCalendarId);
		
		return jobCalendarToJob;
	}
	

	private static final JobCalendarToJobRowMapper INSTANCE = new JobCalendarToJobRowMapper();
	
	public static final JobCalendarToJobRowMapper getInstance(){
		return INSTANCE;
	}
	

}
