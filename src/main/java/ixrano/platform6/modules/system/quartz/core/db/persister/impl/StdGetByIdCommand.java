/*
 * Loads one stored job jar by its row id, as a Spring connection callback. It reads program_ and
 * the jar_ store key from sys_job_jar, then fetches the bytes from the LobStoreService bean. The
 * result pairs the program_ value, not the id, with those bytes, or is null when no row has that
 * id.
 */
package ixrano.platform6.modules.system.quartz.core.db.persister.impl;

import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.modules.system.quartz.core.service.LobStoreService;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 类描述：按id查jar的连接指令
 * 
 * 
 */
public class StdGetByIdCommand implements ConnectionCallback<Pair<String, byte[]>> {

	private String id = null;
	private static final String SELECT_JAR_BY_ID = "SELECT t.program_,t.jar_ FROM sys_job_jar t WHERE t.id_ = ?";

	/**
	 * 按id查jar的连接指令
	 * 
	 * @param id
	 */
	public StdGetByIdCommand(String id) {
		this.id = id;

	}

	/**
	 * {@inheritDoc}
	 */
	public Pair<String, byte[]> doInConnection(Connection connection) throws SQLException,
			DataAccessException {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Prepared before the try block, so a failure here leaves nothing to close.
		preparedStatement = connection.prepareStatement(SELECT_JAR_BY_ID);
		try {

			preparedStatement.setString(1, this.id);

			resultSet = preparedStatement.executeQuery();

			if (resultSet.next()) {
				String program = resultSet.getString(1);
				String jarId = resultSet.getString(2);
				LobStoreService lobStoreService = (LobStoreService) SpringFactory.getBean("ixrano.core.lobStoreService");
				byte[] bytes = lobStoreService.getBytes(jarId);
				Pair<String, byte[]> result = new Pair<String, byte[]>(program, bytes);
				return result;
			}

			return null;
		} finally {
			// The result set is closed before its statement, and JdbcUtils accepts null and does
			// not rethrow close errors.
			JdbcUtils.closeResultSet(resultSet);
			JdbcUtils.closeStatement(preparedStatement);
		}
	}
}
