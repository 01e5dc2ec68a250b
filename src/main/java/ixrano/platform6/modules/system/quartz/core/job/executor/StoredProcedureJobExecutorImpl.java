/*
 * Calls a stored procedure named by the job's program text through JDBC call escape syntax, using
 * the data source from the parent class. Argument names inside the parentheses are replaced with ?
 * placeholders and bound from the job's variables. Numbers are bound as they are, dates as
 * formatted text and other values as strings.
 */
package ixrano.platform6.modules.system.quartz.core.job.executor;

import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.utils.JobVariableUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.util.Assert;

/**
 * 存储过程
 *
 */
public class StoredProcedureJobExecutorImpl extends AbstractApplicationJobExecutor {
	/** 存储过程基本协议 */
	final private static String PROTOCAL = "sp";
	
	@Override
	protected String getProtocal() {
		return PROTOCAL;
	}

	@Override
	public void execute(Job job, JobExecutionContext jobExecutionContext) {
		Assert.notNull(job, "被执行的Job不能为空");
		
		String procedure= job.getProgram();
		Assert.hasText(procedure, "请定义[存储过程名称]");
		Connection conn = null;
		// 存储过程参数值，按占位符顺序绑定
		List<Object> params = new ArrayList<Object>();
		try {
			// For "proc(a, b, c)" with variables a=1 and c set to a date but no b, this yields
			// "proc(?,?)" with params [1, formatted date]. Names without a value are dropped
			// rather than bound as null.
			if(procedure.contains("(") && procedure.contains(")")){
				int index = procedure.indexOf("(")+1;
				int endIndex = procedure.indexOf(")");
				String newProcedure = procedure.substring(0,index);
				String[] args = procedure.substring(index,endIndex).split(",");
				Map<String, Object> map = job.getJobVariables();
				for (String str : args) {
					Object obj = map.get(str.trim());
					if(obj != null){
						newProcedure += "?,";
						if(obj instanceof Number){
							params.add(obj);
						}else if(obj instanceof Date){
							params.add(JobVariableUtils.dateFormat((Date) obj));
						}else{
							params.add(obj.toString());
						}
					}
				}
				// Removes the comma after the last placeholder; when no argument matched, the text
				// stays "proc(" and becomes "proc()".
				if(newProcedure.endsWith(",")){
					newProcedure = newProcedure.substring(0, newProcedure.length()-1);
				}
				newProcedure += ")";
				procedure = newProcedure;
			}
			conn = DataSourceUtils.getConnection(this.getRealDataSource());
			// This builds, for example, "{call proc(?,?)}". JDBC parameter indexes start at 1, so
			// list position i binds to placeholder i + 1.
			try (CallableStatement cs = conn.prepareCall("{call " + procedure + "}")) {
				for (int i = 0; i < params.size(); i++) {
					cs.setObject(i + 1, params.get(i));
				}
				cs.execute();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
		finally {
			DataSourceUtils.releaseConnection(conn, this.getRealDataSource());
		}
	}
}
