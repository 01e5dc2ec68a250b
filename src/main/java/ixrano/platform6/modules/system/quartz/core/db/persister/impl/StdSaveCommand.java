/*
 * Saves one job jar and returns the new row's id, as a Spring connection callback. The bytes go to
 * the LobStoreService bean first, because the row needs the key that store returns. A sys_job_jar
 * row is then inserted with that key, the placeholder program_ NO_USE, the login user and the
 * current time. The id is made once per instance from a VMID, so one instance stands for one row.
 */
package ixrano.platform6.modules.system.quartz.core.db.persister.impl;

import ixrano.platform6.api.sysshirolog.context.ContextHolder;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.modules.system.quartz.core.service.LobStoreService;

import java.rmi.dgc.VMID;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 类描述：保存一个Job的连接指令。
 * 
 * 
 */
public class StdSaveCommand implements ConnectionCallback<String> {

	private byte[] bytes = null;
	private String id = null;
	private static final String NO_USE = "NO_USE";
	private static final String INSERT_JOB_SQL = "INSERT INTO sys_job_jar (id_,program_,jar_,create_user_,create_time_) VALUES (?,?,?,?,?)";

	/**
	 * 保存一个Job的连接指令
	 * 
	 * @param bytes
	 */
	public StdSaveCommand(byte[] bytes) {
		// A VMID string serves as the row id, so no database sequence is needed.
		this.id = new VMID().toString();
		this.bytes = bytes;
	}

	/**
	 * {@inheritDoc}
	 */
	public String doInConnection(Connection connection) throws SQLException, DataAccessException {
		PreparedStatement preparedStatement = null;

		// 无登录用户时使用默认用户名
		String username = ContextHolder.getContext().getLoginUsername();
		username = null==username?"ADMIN":username;
		try {
			LobStoreService lobStoreService = (LobStoreService) SpringFactory.getBean("ixrano.core.lobStoreService");
			String jarId = lobStoreService.storeBytes(bytes);
			preparedStatement = connection.prepareStatement(INSERT_JOB_SQL);
			preparedStatement.setString(1, this.id);
			preparedStatement.setString(2, NO_USE);
			preparedStatement.setString(3, jarId);
			preparedStatement.setString(4, username);
			// The creation time comes from the application's clock, not the database's.
			preparedStatement.setTimestamp(5, new java.sql.Timestamp(new java.util.Date().getTime()));
			preparedStatement.executeUpdate();
		} finally {
			JdbcUtils.closeStatement(preparedStatement);
		}

		return this.id;
	}
}
