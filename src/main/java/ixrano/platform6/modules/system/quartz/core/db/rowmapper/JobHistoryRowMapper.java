/*
 * Turns a result-set row into a JobHistory by column name: id, job id, start and end time, end
 * status and message. The mapper holds no state, so one shared instance from getInstance serves
 * all queries.
 */
package ixrano.platform6.modules.system.quartz.core.db.rowmapper;

import ixrano.platform6.modules.system.quartz.core.domain.JobHistory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.springframework.jdbc.core.RowMapper;

/**
 * 类描述：JobHistory与SQL数据结果集的映射实现
 * 
 *   
 */
public class JobHistoryRowMapper implements RowMapper<JobHistory> {
    /**
     * Private, so the shared instance is the only one.
     */
    private JobHistoryRowMapper(){
    	
    }
    
	public JobHistory mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		JobHistory jobHistory = new JobHistory();
		
		String id = resultSet.getString("id_");
		String jobId = resultSet.getString("job_id_");
		// getTimestamp keeps the time of day, which start and end both need, and a NULL end_date_
		// maps to null.
		Date startDate = resultSet.getTimestamp("start_date_");
		Date endDate = resultSet.getTimestamp("end_date_");
		String endStatus = resultSet.getString("end_status_");
		
		String message = resultSet.getString("message_");
		
		jobHistory.setId(id);
		jobHistory.setJobId(jobId);
		jobHistory.setStartDate(startDate);
		jobHistory.setEndDate(endDate);
		jobHistory.setEndStatus(endStatus);
		
		jobHistory.setMessage(message);
		
		return jobHistory;
	}
	

	private static final JobHistoryRowMapper INSTANCE = new JobHistoryRowMapper();
	
	public static final JobHistoryRowMapper getInstance(){
		return INSTANCE;
	}
	

}
