/*
 * Turns a result-set row into a Job by column name, copying identity, group, program, cron
 * expression, status, description, type, last state, and the create and update user and time. The
 * mapper keeps no state, so one shared instance from getInstance is used everywhere. Every listed
 * column must be in the query, because reading a missing column label throws SQLException.
 */
package ixrano.platform6.modules.system.quartz.core.db.rowmapper;

import ixrano.platform6.modules.system.quartz.core.domain.Job;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.springframework.jdbc.core.RowMapper;

/**
 * JOB与SQL数据结果集的映射实现，框架内部使用，第三方请勿用于其它用途。
 * 
 * 
 */
public class JobRowMapper implements RowMapper<Job> {
    private JobRowMapper(){
    	
    }
    
	public Job mapRow(ResultSet resultSet, int rowNum) throws SQLException {
		Job job = new Job();
		
		String id = resultSet.getString("id_");
		String name = resultSet.getString("name_");
		String group = resultSet.getString("group_");
		
		String program = resultSet.getString("program_");
		String cron = resultSet.getString("cron_");
		String status = resultSet.getString("status_");
		String description = resultSet.getString("description_");
		String createUser = resultSet.getString("create_user_");
		String updateUser = resultSet.getString("update_user_");
		
		// getTimestamp keeps the time of day for both dates, and NULL columns map to null.
		Date createDate = resultSet.getTimestamp("create_date_");
		Date updateDate = resultSet.getTimestamp("update_date_");
		
		String type = resultSet.getString("type_");//作业类型
		
		String lastState=resultSet.getString("last_state_");
		
		job.setId(id);
		job.setName(name);

		job.setGroup(group);
		job.setProgram(program);
		job.setCron(cron);
		job.setStatus(status);
		
		job.setDescription(description);
		
		job.setCreateUser(createUser);
		job.setCreateDate(createDate);
		job.setUpdateUser(updateUser);
		job.setUpdateDate(updateDate);
		
		job.setType(type);
		
		job.setLastState(lastState);
		
		return job;
	}
	

	private static final JobRowMapper INSTANCE = new JobRowMapper();
	
	public static final JobRowMapper getInstance(){
		return INSTANCE;
	}
}
