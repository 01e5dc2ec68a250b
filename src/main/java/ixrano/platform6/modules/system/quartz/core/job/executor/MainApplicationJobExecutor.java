/*
 * Every run passes through this executor. It loads the job's "quartz" variables into a map, calls
 * each registered executor whose accept returns true, and then records one history row plus the
 * job's last state whatever the outcome. The fire time comes from a per-thread context that the
 * caller sets first and that execute clears.
 */
package ixrano.platform6.modules.system.quartz.core.job.executor;

import ixrano.platform6.modules.system.quartz.core.db.dao.JobHistoryDao;
import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.domain.JobHistory;
import ixrano.platform6.modules.system.quartz.core.domain.Variable;
import ixrano.platform6.modules.system.quartz.core.service.JobService;
import ixrano.platform6.modules.system.quartz.core.service.VariableService;
import ixrano.platform6.modules.system.quartz.core.utils.JobVariableUtils;

import java.rmi.dgc.VMID;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.JobExecutionContext;

/***
 * 应用执行器实现
 */
public class MainApplicationJobExecutor implements ApplicationJobExecutor {
	/**
	 * 异常信息长度
	 */
	private static final int MAX_FIELD_LENGTH = 250;

	/**
	 * Accepts any job. The protocol choice happens among the delegates inside execute.
	 */
	@Override
	public boolean accept(Job job) {
		return true;
	}

	/**
	 * 如果成功，保存成功状态，如果不成功，则将保存失败状态
	 * 
	 * @param job
	 *            作业对象
	 * @param jobExecutionContext
	 *            当前上下文
	 */
	@Override
	public void execute(Job job, JobExecutionContext jobExecutionContext) {
		Exception executionException = null;
		// Used as the history start time only when no context is bound to this thread.
		final Date startDate = new Date();
		// 执行作业，无论成功或出错都保存执行历史
		try {
			Collection<Variable> variables = variableService.findVariable(job.getId(), "quartz", null, null, null);
			// Only a non-empty result replaces the job's variables. Otherwise the variables the
			// job already carries are kept.
			if (null != variables && 0 < variables.size()) {
				// One Date instance is shared by every variable parsed in this run.
				job.setJobVariables(convertVariableCollectionToMap(variables, new Date()));

				// 修改jobId为真正的JobId号
				if (job.getJobVariables().containsKey("jobId")) {
					// An existing "jobId" entry is overwritten with the real id. No entry is added
					// when the key is absent.
					job.getJobVariables().put("jobId", job.getId());
				}
			}

			// Each accepting delegate runs in list order. If none accepts, nothing runs and the
			// run is still recorded as "S". The first delegate exception ends the loop and turns
			// the run into "F".
			for (ApplicationJobExecutor applicationJobExecutor : applicationJobExecutors) {
				if (applicationJobExecutor.accept(job)) {
					applicationJobExecutor.execute(job, jobExecutionContext);
				}
			}
		} catch (Exception e) {
			executionException = e;
			e.printStackTrace();
		} finally {
			if (job != null) {
				saveHistory(startDate, job, executionException);
			}
			// Removed here so the context never outlives this run on the thread.
			JOB_EXECUTION_CONTEXT_HOLDER.remove();
		}

	}

	/**
	 * 保存作业历史
	 * 
	 * @param startDate
	 *            开始时间
	 * @param job
	 *            作业
	 * @param executionException
	 *            执行异常
	 */
	protected void saveHistory(final Date startDate, Job job,
			Exception executionException) {
		// "S" is the default for success and becomes "F" only when an exception was caught.
		String endStatus = "S";

		String message = null;
		// 从当前线程中获取上下文，以取得触发时间
		Date fireTime = null != JOB_EXECUTION_CONTEXT_HOLDER.get() ? JOB_EXECUTION_CONTEXT_HOLDER
				.get().getFireTime() : startDate;

		// 如果存在异常则表示当前Job执行失败
		if (null != executionException) {
			endStatus = "F";
			// For example, a 300-character root-cause text is stored as its first 250 characters.
			message = this.getPrettyExceptionMessage(executionException);
		}

		String jobId = job.getId();
		// 保存历史
		JobHistory jobHistory = new JobHistory();
		// VMID provides a practically unique string without a database sequence.
		jobHistory.setId(new VMID().toString());
		jobHistory.setJobId(jobId);
		// The start time is the scheduled fire time, which can be earlier than when execute
		// actually began.
		jobHistory.setStartDate(fireTime);
		jobHistory.setEndDate(new Date());
		jobHistory.setEndStatus(endStatus);
		jobHistory.setMessage(message);
		jobHistoryDao.save(jobHistory);
		// 保存历史到Job: 只写最近一次运行的结果, 以免覆盖运行期间的启停
		job.setLastState(endStatus);
		jobService.updateLastState(jobId, endStatus);
	}

	////////////////////////////////////////////////////////////////////////////
	// 属性段
	////////////////////////////////////////////////////////////////////////////
	private List<ApplicationJobExecutor> applicationJobExecutors = null;
	private JobHistoryDao jobHistoryDao = null;
	private JobService jobService = null;
	private VariableService variableService = null;
	/**
	 * Static, so it is shared by all instances. Each thread sees only the context it set itself.
	 */
	private static final ThreadLocal<JobExecutionContext> JOB_EXECUTION_CONTEXT_HOLDER = new ThreadLocal<JobExecutionContext>();

	////////////////////////////////////////////////////////////////////////////
	// 设定方法段
	////////////////////////////////////////////////////////////////////////////
	public void setApplicationJobExecutors(
			List<ApplicationJobExecutor> applicationJobExecutors) {
		this.applicationJobExecutors = applicationJobExecutors;
	}

	public void setJobHistoryDao(JobHistoryDao jobHistoryDao) {
		this.jobHistoryDao = jobHistoryDao;
	}

	public void setJobService(JobService jobService) {
		this.jobService = jobService;
	}

	public void setVariableService(VariableService variableService) {
		this.variableService = variableService;
	}

	////////////////////////////////////////////////////////////////////////////
	// 外部调用Setter
	////////////////////////////////////////////////////////////////////////////
	public void setJobExecutionContext(JobExecutionContext jobExecutionContext) {
		// Must be called on the same thread that then calls execute, or saveHistory falls back to
		// startDate.
		JOB_EXECUTION_CONTEXT_HOLDER.set(jobExecutionContext);
	}

	////////////////////////////////////////////////////////////////////////////
	// 私有方法定义段
	////////////////////////////////////////////////////////////////////////////
	/**
	 * 获取异常根源信息，超长部分截断
	 * 
	 * @param jobException 执行异常
	 * @return 异常信息
	 */
	private String getPrettyExceptionMessage(Exception jobException) {
		String message = getRootCauseMessage(jobException);
		message = null == message ? "未知异常" : message;
		// Length is counted in Java chars, not bytes.
		if (MAX_FIELD_LENGTH < message.length()) {
			message = message.substring(0, MAX_FIELD_LENGTH);
		}
		return message;
	}

	/**
	 * 根据异常，获取异常根源的类名和信息
	 * 
	 * @param e 异常
	 * @return 根源异常的类名和信息
	 */
	private String getRootCauseMessage(Exception e) {
		Throwable t = e;
		// Walks getCause to the innermost throwable. For example, a RuntimeException wrapping an
		// InvocationTargetException wrapping IllegalStateException("x") gives
		// "java.lang.IllegalStateException:x".
		while (null != t.getCause()) {
			t = t.getCause();
		}
		return t.getClass().getName() + ":" + t.getMessage();
	}
	
	private Map<String, Object> convertVariableCollectionToMap(Collection<Variable> variables, Date date) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Variable var : variables) {
			// If two variables share a name, the later one in iteration order replaces the earlier
			// value.
			map.put(var.getName(), 
					JobVariableUtils.parseVariable(	var.getValue(), 
													var.getDataType(), 
													date));
		}
		return map;
	}
}
