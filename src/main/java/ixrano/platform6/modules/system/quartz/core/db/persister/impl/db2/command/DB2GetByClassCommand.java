/*
 * Finds one job jar by class-name prefix for DB2, as a Spring connection callback. Unlike the
 * standard command, it reads the jar bytes straight from the jar_ column as a BLOB and does not
 * use a store service. The result pairs the row id with the bytes, or is null when no row matches.
 */
package ixrano.platform6.modules.system.quartz.core.db.persister.impl.db2.command;

import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.support.JdbcUtils;

public class DB2GetByClassCommand implements ConnectionCallback<Pair<String, byte[]>> {
	private String className = null;
	private static final String SELECT_JAR_BY_CLASS_NAME = "SELECT t.id_,t.jar_ FROM sys_job_jar t WHERE t.program_ like ?";
	
	public DB2GetByClassCommand(String className){
		this.className = className;
	}

	public Pair<String, byte[]> doInConnection(Connection connection) throws SQLException,
			DataAccessException 
	{
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		preparedStatement = connection.prepareStatement(SELECT_JAR_BY_CLASS_NAME);
		try {

			//按类名前缀匹配
			String classNamePattern = this.className +"%";
			// The appended % makes this a prefix match, so "a.b.Job" also matches "a.b.JobRunner".
			preparedStatement.setString(1, classNamePattern);
		
			resultSet = preparedStatement.executeQuery();
		
			if(resultSet.next()){
				String id = resultSet.getString(1);
			
				Blob jarBlob = resultSet.getBlob(2);
				InputStream inputStream  = null;
				ByteArrayOutputStream byteArrayOutputStream = null;
	            inputStream = jarBlob.getBinaryStream(); 
	            byte[] bytes = null;
        	
				try
				{
	 			   // available() only sizes the first buffer, and IOUtils.copy grows it as needed,
	 			   // so an estimate of zero still reads the whole BLOB.
	 			   byteArrayOutputStream = new ByteArrayOutputStream(
							                        inputStream.available());
			       IOUtils.copy(inputStream, byteArrayOutputStream);
			       bytes = byteArrayOutputStream.toByteArray();
				}
				catch (IOException e) 
				{
					// After an IOException the stack trace is printed and the pair is still
					// returned, with null bytes.
					e.printStackTrace();
				}
				finally
				{
					IOUtils.closeQuietly(inputStream);
				}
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
