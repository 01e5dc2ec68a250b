/*
 * Runs a job by instantiating a class from uploaded JAR content and calling one of its methods,
 * where the job's program text has the form "className#methodName". getClassInvokeInfo splits that
 * text, and execute loads the class through the shared UploadedJobClassLoader instance. A fresh
 * object is created with the no-argument constructor on every run, and the method is invoked by
 * reflection. With job variables present the method must take a single Map; otherwise it must take
 * no arguments.
 */
package ixrano.platform6.modules.system.quartz.core.job.executor;

import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.job.classloader.UploadedJobClassLoader;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.springframework.util.Assert;

/**
 * 使用JAR包中的对象执行任务
 *
 */
public class UploadedJobExecutorImpl extends AbstractApplicationJobExecutor {
	/** JAR包协议 */
	final private static String PROTOCAL = "jar";
	/** 类与方法分割串*/
	final private static String CLASS_METHOD_SEPERATOR = "#";
	
	@Override
	public void execute(Job job, JobExecutionContext jobExecutionContext) {
		Assert.notNull(job, "被执行的Job不能为空");
		
		Pair<String, String> classInvokeInfo = getClassInvokeInfo(job);
		String className = classInvokeInfo.getLeftObject();
		String methodName = classInvokeInfo.getRightObject();
		Assert.hasText(className, "请定义[执行程序]");
		Assert.hasText(methodName, "请定义[执行方法]");
		
		Class<?> clazz 	= null;
		Object jobObject= null;
		try {
			clazz 		= UploadedJobClassLoader.INSTANCE.getDefinedClass(className);
			// This needs a no-argument constructor: a missing one surfaces as
			// InstantiationException, and a non-public one as IllegalAccessException.
			jobObject	= clazz.newInstance();
		}
		catch (ClassNotFoundException e) {
			throw new RuntimeException(String.format("Class[%s]没有找到", className), e);
		}
		catch (InstantiationException e) {
			throw new RuntimeException(String.format("无法初如化[%s],请检查是否有无参构造函数", className), e);
		}
		catch (IllegalAccessException e) {
			throw new RuntimeException(String.format("无法初始化[%s]或调用[%s]函数,非法的访问", className, methodName), e);
		}
		
		try {
			// 如果存在任务参数，则先加上参数
			if(job.getJobVariables() != null) {
				// getDeclaredMethod sees methods declared in the class itself, of any visibility,
				// but not inherited ones. Accessibility is never changed, so a non-public method
				// still fails with IllegalAccessException on invoke.
				Method jobMethod = clazz.getDeclaredMethod(methodName, Map.class);
				jobMethod.invoke(jobObject, job.getJobVariables());
			}
			else {
				Method jobMethod = clazz.getDeclaredMethod(methodName);
				jobMethod.invoke(jobObject);
			}
		}
		catch(NoSuchMethodException nsme) {
			throw new RuntimeException(String.format("未能在类[%s]中找到[%s]函数", className, methodName), nsme);
		}
		catch(InvocationTargetException e) {
			// An exception thrown by the job method itself arrives here as the cause.
			throw new RuntimeException(String.format("未能完成对[%s.%s]的调用", className, methodName), e);
		}
		catch(IllegalAccessException e) {
			throw new RuntimeException(String.format("无法初始化[%s]或调用[%s]函数,非法的访问", className, methodName), e);
		}
	}

	@Override
	protected String getProtocal() {
		return PROTOCAL;
	}

	/**
	 * 取得类与方法的定义
	 * @param job	Job任务
	 * @return		类与方法的定义
	 */
	protected Pair<String, String> getClassInvokeInfo(Job job) {
		String location = job.getProgram();
		// For example, "Task#run" yields exactly two parts. Any other count, such as text without
		// "#" or with two separators, fails the state check.
		String[] classAndMethod = location.split(CLASS_METHOD_SEPERATOR);
		Assert.state(2 == classAndMethod.length, "对Class的调用定义格式错误");
		
		Pair<String, String> classInvokeInfo = new Pair<String, String>(classAndMethod[0], classAndMethod[1]);
		return classInvokeInfo;
	}
}
