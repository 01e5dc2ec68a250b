/*
 * Runs a job by calling a named method on a Spring bean, where the job's program text has the form
 * "beanName#methodName". getBeanInvokeInfo splits that text, and execute looks the bean up in the
 * BeanFactory that Spring injects through setBeanFactory. It then calls the public method by
 * reflection. When the job carries variables the method must take a single Map and receives them;
 * otherwise a no-argument method is called.
 */
package ixrano.platform6.modules.system.quartz.core.job.executor;

import ixrano.platform6.modules.system.quartz.core.domain.Job;
import ixrano.platform6.modules.system.quartz.core.utils.Pair;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.quartz.JobExecutionContext;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.util.Assert;

/**
 * Spring任务执行器
 *
 */
public class SpringJobExecutorImpl extends AbstractApplicationJobExecutor  implements BeanFactoryAware {
	/** bean名称和method名称分割 */
	final private static String BEAN_METHOD_SEPERATOR = "#";
	/** BeanFactory */
	private BeanFactory beanFactory = null;
	/** Spring 协议 */
	final private static String PROTOCAL = "spring";
	
	@Override
	protected String getProtocal() {
		return PROTOCAL;
	}

	@Override
	public void execute(Job job, JobExecutionContext jobExecutionContext) {
		Assert.notNull(job, "被执行的Job不能为空");
		
		Pair<String, String> beanInvokeInfo = this.getBeanInvokeInfo(job);
		String beanName = beanInvokeInfo.getLeftObject();
		String methodName = beanInvokeInfo.getRightObject();
		Assert.hasText(beanName, "未定义[执行程序]");
		Assert.hasText(methodName, "未定义[执行方法]");
		
		// beanFactory stays null until setBeanFactory has run, so execute needs this executor to
		// have been set up by Spring first.
		Object bean 	= beanFactory.getBean(beanName);
		Class<?> clazz 	= bean.getClass();
		String className= clazz.getName();
		try {
			// 如果存在任务参数，则先加上参数
			if(job.getJobVariables() != null) {
				// getMethod finds public methods only, including inherited ones, and the variables
				// map is passed as the sole argument.
				Method methodWithParameters 	= bean.getClass().getMethod(methodName, Map.class);
				methodWithParameters.invoke(bean, job.getJobVariables());
			}
			else {
				Method method = bean.getClass().getMethod(methodName);
				method.invoke(bean);
			}
		}
		catch(NoSuchMethodException nsme) {
			throw new RuntimeException(String.format("未能在类[%s]中找到[%s]函数", className, methodName), nsme);
		}
		catch(InvocationTargetException e) {
			throw new RuntimeException(String.format("未能完成对[%s.%s]的调用", className, methodName), e);
		}
		catch(IllegalAccessException e) {
			throw new RuntimeException(String.format("无法初始化[%s]或调用[%s]函数,非法的访问", className, methodName), e);
		}
	}
	
	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		this.beanFactory = beanFactory;
	}
	
	
	/**
	 * 取得Bean的定义
	 * @param job	Job任务
	 * @return		bean与方法的定义
	 */
	protected Pair<String, String> getBeanInvokeInfo(Job job) {
		String location = job.getProgram();
		// For example, "reportService#run" gives two parts. "a#b#c" gives three and "a#" gives
		// one, since trailing empty parts are dropped, so both fail the check. "#run" passes here
		// but is then rejected by the bean-name check in execute.
		String[] beanMethod = location.split(BEAN_METHOD_SEPERATOR);
		Assert.state(2 == beanMethod.length, "对Spring中Bean的调用定义格式错误");
		
		Pair<String, String> beanInvokeInfo = new Pair<String, String>(beanMethod[0], beanMethod[1]);
		return beanInvokeInfo;
	}
}
