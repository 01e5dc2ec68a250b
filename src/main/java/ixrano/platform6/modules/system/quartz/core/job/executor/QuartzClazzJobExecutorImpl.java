/*
 * Runs jobs of type "quartzClazz". The program value names a class implementing org.quartz.Job,
 * and a fresh instance is built with its no-argument constructor on each run. The job variables
 * are copied into the merged data map, and then that class's execute(JobExecutionContext) is
 * called reflectively with the current context.
 */
package ixrano.platform6.modules.system.quartz.core.job.executor;

import ixrano.platform6.modules.system.quartz.core.domain.Job;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.quartz.JobExecutionContext;
import org.springframework.util.Assert;

/**
 * Quartz协议的协议接收执行器
 */
public class QuartzClazzJobExecutorImpl extends AbstractApplicationJobExecutor {

	@Override
	public void execute(Job job, JobExecutionContext jobExecutionContext) {
		Assert.notNull(job,"被执行的Job不能为空");
		String className = job.getProgram();
		Assert.hasText(className,"请定义[执行程序]");
		// 初始化
		Class<?> clazz = null;
		Object obj     = null;
		
		try{
			clazz = Class.forName(className);
			obj   = clazz.newInstance();
		}catch(ClassNotFoundException ex){
			throw new RuntimeException(ex);
		}catch(InstantiationException e){
			throw new RuntimeException(String.format("无法初始化[%s],非法的访问",className),e);
		}catch(IllegalAccessException e){
			throw new RuntimeException(String.format("无法初始化[%s],非法的访问",className),e);
		}
		
		// The check runs after instantiation, so a class that is not a Quartz Job is still
		// constructed once before this fails with IllegalStateException.
		Assert.state(org.quartz.Job.class.isAssignableFrom(clazz),"当前任务执行类不是标准的Quart的Job[未继承自"+org.quartz.Job.class.getName()+"]");
		
		// 直接调用指定的方法
		try{
			// 将作业变量加入到JobExecutionContext中,以供被调用的Job引用
			if(jobExecutionContext!=null && jobExecutionContext.getMergedJobDataMap()!=null){
				if(job.getJobVariables()!=null){
					// putAll overwrites entries of the same name, so job variables take precedence
					// over data from the job detail and trigger for this call.
					jobExecutionContext.getMergedJobDataMap().putAll(job.getJobVariables());
				}
			}
			
			// Any class passing the check above has this public method, so NoSuchMethodException
			// is not expected here.
			Method method = clazz.getMethod(METHOD_NAME, JobExecutionContext.class);
			method.invoke(obj,jobExecutionContext);
		}catch(NoSuchMethodException e){
			throw new RuntimeException(String.format("无法初始化[%s]或调用[%s]函数,非法的访问",className,METHOD_NAME),e);
		} catch (InvocationTargetException e) {
			// An exception thrown by the target job's own execute arrives wrapped in
			// InvocationTargetException and is rethrown with class and method named.
			throw new RuntimeException(String.format("未能完成对[%s.%s]的调用",className,METHOD_NAME),e);
		}catch(IllegalAccessException e){
			throw new RuntimeException(String.format("无法初始化[%s]或调用[%s]函数,非法的访问",className,METHOD_NAME),e);
		}
		
	}

	@Override
	protected String getProtocal() {
		return "quartzClazz";
	}
	
	private static String METHOD_NAME = "execute";

}
