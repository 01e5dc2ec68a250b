/*
 * Runs a job's program text as one raw SQL statement against the data source from the parent
 * class, under the "sql" protocol. The connection is taken from and handed back to Spring's
 * DataSourceUtils, so it joins any transaction already bound to the thread.
 */
package ixrano.platform6.modules.system.quartz.core.job.executor;

import ixrano.platform6.modules.system.quartz.core.domain.Job;

import java.sql.Connection;
import java.sql.Statement;

import org.quartz.JobExecutionContext;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.util.Assert;

/**
 * 定时任务中直接使用SQL定义
 *
 */
public class SQLJobExecutorImpl extends AbstractApplicationJobExecutor {
	/** SQL协议 */
	final private static String PROTOCAL = "sql";
	
	@Override
	protected String getProtocal() {
		return PROTOCAL;
	}

	@Override
	public void execute(Job job, JobExecutionContext jobExecutionContext) {
		Assert.notNull(job, "被执行的Job不能为空");
		
		String sql 		= job.getProgram();
		Assert.hasText(sql, "请定义[SQL名称]");
		Connection conn = null;
		try {
			conn = DataSourceUtils.getConnection(this.getRealDataSource());
			try (Statement statement = conn.createStatement()) {
				statement.execute(sql);
			}
		}
		catch(Exception ex) {
			// Checked and unchecked failures alike are wrapped in RuntimeException, so callers
			// deal with a single exception type.
			throw new RuntimeException(ex);
		}
		finally {
			DataSourceUtils.releaseConnection(conn, this.getRealDataSource());
		}
	}
}
