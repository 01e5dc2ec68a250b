/*
 * Reuses the SQL Server 2005 dialect and changes only the connection check, which passes "sql
 * server" and "10" to the inherited test.
 */
package ixrano.platform6.modules.system.quartz.core.db.dialect.impl;

import java.sql.Connection;

/**
 * SQLServer方言类
 * 
 * 
 */
public class SQLServer2008Dialect extends SQLServer2005Dialect {
	
	/**
	 * {@inheritDoc}
	 */
	public boolean support(Connection connection) {
		return support(connection, "sql server", "10");
	}
}
