/*
 * Runs jobs of type "clazz". The program value holds "ClassName#methodName". On each run the named
 * class is loaded and a fresh instance is built with its no-argument constructor. The method is
 * then called with the job variables map when one is set, or with no arguments otherwise.
 */
package ixrano.platform6.modules.system.quartz.core.job.executor;

import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.springframework.util.Assert;

public class ClazzJobExecutorImpl extends AbstractApplicationJobExecutor {
	@Override
	public void execute(Job job, JobExecutionContext jobExecutionContext) {
		Assert.notNull(job,"被执行的Job不能为空");
		
		// For example, "a.b.Task#run" yields className "a.b.Task" and methodName "run".
		Pair<String,String> beanInvokeInfo = getBeanInvokeInfo(job);
		String className = beanInvokeInfo.getLeftObject();
		String methodName = beanInvokeInfo.getRightObject();
		Assert.hasText(className,"请定义[执行程序]");
		Assert.hasText(methodName,"请定义[执行方法]");
		
		// 初始化
		Class<?> clazz = null;
		Object obj     = null;
		
		try{
			clazz = Class.forName(className);
			obj   = clazz.newInstance();
		}catch(ClassNotFoundException ex){
			throw new RuntimeException(ex);
		}catch(InstantiationException e){
			throw new RuntimeException(String.format("无法初始化[%s]或调用[%s]函数,非法的访问",className,methodName),e);
		}catch(IllegalAccessException e){
			throw new RuntimeException(String.format("无法初始化[%s]或调用[%s]函数,非法的访问",className,methodName),e);
		}
		
		try{
			// Any non-null map, even an empty one, selects the one-parameter form. getMethod
			// matches exactly, so the target must be public and declared with a Map parameter.
			if(job.getJobVariables()!=null){
				Method methodWithParameters = clazz.getMethod(methodName,Map.class);
				methodWithParameters.invoke(obj,job.getJobVariables());
			}else{
				Method method = clazz.getMethod(methodName);
				method.invoke(obj);
			}
		}catch(NoSuchMethodException nsme){
			throw new RuntimeException(String.format("未能在类[%s]中找到[%s]函数", className,methodName),nsme);
		} catch (InvocationTargetException e) {
			// Exceptions thrown inside the called method arrive wrapped here.
			// MainApplicationJobExecutor later unwraps them to the root cause for the history
			// message.
			throw new RuntimeException(String.format("未能完成对[%s.%s]的调用",className,methodName),e);
		}catch(IllegalAccessException e){
			throw new RuntimeException(String.format("无法初始化[%s]或调用[%s]函数,非法的访问",className,methodName),e);
		}
	}

	@Override
	protected String getProtocal() {
		return "clazz";
	}
	
	protected Pair<String,String> getBeanInvokeInfo(Job job){
		// 执行程序的格式为 类名#方法名
		String location = job.getProgram();
		// Exactly one "#" is required. "a.b.Task#run#x" splits into three parts and fails.
		// "a.b.Task#" yields one part, since split drops trailing empty strings, and fails too.
		String beanMethod[] = location.split(CLAZZ_METHOD_SEPERATOR);
		Assert.state(2 == beanMethod.length, "对Clazz#method配置方式错误");
		Pair<String,String> beanInvokeInfo = new Pair<String,String>(beanMethod[0], beanMethod[1]);
		return beanInvokeInfo;
	}
	
	
	private static String CLAZZ_METHOD_SEPERATOR = "#";
	
}
