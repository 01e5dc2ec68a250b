/*
 * Turns a result-set row into a JobCalendar by column name, copying id, name, description and the
 * create and update user and date. The mapper keeps no state, so the single instance from
 * getInstance is shared.
 */
package ixrano.platform6.modules.system.quartz.core.db.rowmapper;

import ixrano.platform6.modules.system.quartz.core.domain.JobCalendar;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.springframework.jdbc.core.RowMapper;

/**
 * Job日历与SQL数据结果集的映射实现，框架内部使用，第三方请勿用于其它用途。
 * 
 * 
 */
public class JobCalendarRowMapper implements RowMapper<JobCalendar> {
    /**
     * Private, so the shared instance is the only one.
     */
    private JobCalendarRowMapper(){
    	
    }
    
	public JobCalendar mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		JobCalendar jobCalendar = new JobCalendar();
		
		String id = resultSet.getString("id_");
		String name = resultSet.getString("name_");
		String description = resultSet.getString("description_");
		String createUser = resultSet.getString("create_user_");
		String updateUser = resultSet.getString("update_user_");
		// These dates are read with getDate, where the job and history mappers use getTimestamp,
		// so the time of day is dropped, and a NULL column gives null.
		Date createDate = resultSet.getDate("create_date_");
		Date updateDate = resultSet.getDate("update_date_");
		jobCalendar.setId(id);
		jobCalendar.setName(name);
		jobCalendar.setDescription(description);
		jobCalendar.setCreateUser(createUser);
		jobCalendar.setCreateDate(createDate);
		jobCalendar.setUpdateUser(updateUser);
		jobCalendar.setUpdateDate(updateDate);
		
		return jobCalendar;
	}
	

	private static final JobCalendarRowMapper INSTANCE = new JobCalendarRowMapper();
	
	public static final JobCalendarRowMapper getInstance(){
		return INSTANCE;
	}
	

}
