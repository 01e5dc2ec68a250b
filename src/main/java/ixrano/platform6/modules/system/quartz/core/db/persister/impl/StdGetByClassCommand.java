/*
 * Finds one stored job jar by class-name prefix, as a Spring connection callback. It queries
 * sys_job_jar for a program_ that starts with the given name, then fetches the jar bytes from the
 * LobStoreService bean, using jar_ as the store key. The result pairs the row id with those bytes,
 * or is null when no row matches.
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
 * 类描述：按类查jar的连接指令。通配符使用％
 * 
 * 
 */
public class StdGetByClassCommand implements ConnectionCallback<Pair<String, byte[]>> {

	private String className = null;
	private static final String SELECT_JAR_BY_CLASS_NAME = "SELECT t.id_,t.jar_ FROM sys_job_jar t WHERE t.program_ like ?";

	/**
	 * 按类查jar的连接指令。通配符使用％
	 * 
	 * @param className
	 */
	public StdGetByClassCommand(String className) {
		this.className = className;

	}

	/**
	 * {@inheritDoc}
	 */
	public Pair<String, byte[]> doInConnection(Connection connection) throws SQLException,
			DataAccessException {
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		// Prepared before the try block, so a failure here leaves nothing to close.
		preparedStatement = connection.prepareStatement(SELECT_JAR_BY_CLASS_NAME);
		try {

			// 按类名前缀匹配
			String classNamePattern = this.className + "%";
			// The trailing % makes this a prefix match, so "a.b.Job" also matches "a.b.JobRunner",
			// and any % inside the name stays a wildcard.
			preparedStatement.setString(1, classNamePattern);

			resultSet = preparedStatement.executeQuery();

			// Only the first row is read, and the query has no ORDER BY.
			if (resultSet.next()) {
				String id = resultSet.getString(1);
				String jarId = resultSet.getString(2);
				LobStoreService lobStoreService = (LobStoreService) SpringFactory.getBean("ixrano.core.lobStoreService");
				byte[] bytes = lobStoreService.getBytes(jarId);
				Pair<String, byte[]> result = new Pair<String, byte[]>(id, bytes);

				return result;
			}

			return null;
		} finally {
			JdbcUtils.closeResultSet(resultSet);
			JdbcUtils.closeStatement(preparedStatement);
		}
	}
}
