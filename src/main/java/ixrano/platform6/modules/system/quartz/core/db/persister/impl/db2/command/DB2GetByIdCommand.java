/*
 * Loads one job jar by row id for DB2, as a Spring connection callback. It reads program_ and the
 * jar_ BLOB from sys_job_jar and copies the BLOB stream into a byte array. The result pairs
 * program_, not the id, with those bytes, or is null when no row matches.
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

public class DB2GetByIdCommand implements ConnectionCallback<Pair<String, byte[]>> {

	private String id = null;
	private static final String SELECT_JAR_BY_ID = "SELECT t.program_,t.jar_ FROM sys_job_jar t WHERE t.id_ = ?";
	
	public DB2GetByIdCommand(String id){
		this.id = id;
	}

	public Pair<String, byte[]> doInConnection(Connection connection) throws SQLException,
			DataAccessException 
	{
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		preparedStatement = connection.prepareStatement(SELECT_JAR_BY_ID);
		try {

			preparedStatement.setString(1, this.id);
		
			resultSet = preparedStatement.executeQuery();
		
			if(resultSet.next()){
				String program = resultSet.getString(1);
			
				Blob jarBlob = resultSet.getBlob(2);
				InputStream inputStream  = null;
				ByteArrayOutputStream byteArrayOutputStream = null;
	            inputStream = jarBlob.getBinaryStream(); 
	            byte[] bytes = null;
        	
				try
				{
	 			   // available() gives only the initial size, and the copy reads on to the end of
	 			   // the stream, growing the buffer as it goes.
	 			   byteArrayOutputStream = new ByteArrayOutputStream(
							                        inputStream.available());
			       IOUtils.copy(inputStream, byteArrayOutputStream);
			       bytes = byteArrayOutputStream.toByteArray();
				}
				catch (IOException e) 
				{
					// On an IOException the trace is printed and the pair is returned with null
					// bytes; no exception is thrown.
					e.printStackTrace();
				}
				finally
				{
					// Closes the BLOB stream before the outer finally closes the result set and
					// statement.
					IOUtils.closeQuietly(inputStream);
				}
			
				Pair<String, byte[]> result = new Pair<String, byte[]>(program, bytes);
				return result;
			}
		
			return null;
		} finally {
			JdbcUtils.closeResultSet(resultSet);
			JdbcUtils.closeStatement(preparedStatement);
		}
	}

}
