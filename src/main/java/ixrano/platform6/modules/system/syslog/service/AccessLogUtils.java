/*
 * Spring bean that queues log adapters on a small daemon thread pool. Each task builds the SysLog,
 * drops it when it is null or empty, and stores it through a local SysLogService bean. When no
 * such bean exists, the task posts the entry to the syslog REST service instead. The constructor
 * also publishes the bean as a static instance.
 */
package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.api.sysuser.SysUserRoleAPI;
import ixrano.platform6.core.properties.PlatformConstant;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.LogBase;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.spring.SpringFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 类说明
 * 保存日志时调用保存日志的操作方法服务类
 */
@Component
public class AccessLogUtils{
	Logger logger = LoggerFactory.getLogger(AccessLogUtils.class);
	/**
	 * Three core threads, up to ten, with extra threads ending after three idle minutes. The queue
	 * holds 10000 tasks, and threads beyond three are only started once it is full. When full,
	 * DiscardOldestPolicy drops the oldest queued task to admit the new one. Daemon threads do not
	 * keep the JVM alive, so queued entries are lost at shutdown.
	 */
	ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, 10, 3, TimeUnit.MINUTES,
            new ArrayBlockingQueue<Runnable>(10000), new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    t.setPriority(Thread.MIN_PRIORITY);
                    return t;
                }
            }, new ThreadPoolExecutor.DiscardOldestPolicy());
	/**
	 * Set by the constructor; the most recently constructed instance wins.
	 */
	public static AccessLogUtils instance;
	@Autowired
	private SysUserRoleAPI sysUserRoleAPI;
	
	/**
	 * 构造方法
	 */
	public AccessLogUtils()
	{
		instance = this;
	}
	
	/**
	 * 记录日志
	 * @param sysLog
	 */
	public void log(LogAdapte sysLog) 
	{	
		// Returns at once. builder() and recordLog() run later on a pool thread, so any adapter
		// state tied to the calling thread must be captured when the adapter is constructed.
		threadPool.execute(new LogTask(sysLog));
		
	}

	/**
	 * 根据用户获取其对应的日志权限类型  
	 * @param logBase
	 * @return
	 */
	public PlatformConstant.LogType getLogTypeById(LogBase logBase) 
	{	
		return sysUserRoleAPI.genLogTypeByUserId(logBase.getSyslogUsername(),logBase.getSysApplicationId());
	}

	/**
	 * Overwritten on every task by a fresh bean lookup.
	 */
	private SysLogService service;

	
	class LogTask implements Runnable {
		private final LogAdapte logAdapte;
		private String restUrl;

		public LogTask(LogAdapte syslog) {
			this.logAdapte = syslog;
			// The REST host is resolved when the task is created, on the caller's thread.
			this.restUrl = RestClientConfig.getRestHost("syslog");
		}

		public void run() {
			SysLog log = logAdapte.builder().recordLog();
			if (log == null) {
				return;
			}			
			// An entry with neither content nor title is logged as an error and discarded.
			if (StringUtils.isEmpty(log.getSyslogContent())
					&& StringUtils
							.isEmpty(log.getSyslogTitle())){
				logger.error("["+log.getSyslogModule()+"]没有实现日志注解。");
				return;
			}
			try {
				//首先尝试本地记录
				instance.service = SpringFactory.getBean(SysLogService.class);
				instance.service.priInsert(log);
			} catch (NoSuchBeanDefinitionException e) {
				//本地如果找不到，则异步记录
				logger.info("["+log.getSyslogModule()+"]进行异步记录。");
				sendRestCall(restUrl, log);
			}		
		}

		private void sendRestCall(String restUrl, SysLog sysLog) 
		{
			String restURL = restUrl+"/api/platform6/syslog/SysLog/archiveLog/saveLog/v1";
			
			ResponseMsg<Void> responseMsg = RestClient.doPost(restURL, sysLog, new GenericType<ResponseMsg<Void>>(){});
			// The return code is compared as the string "200"; any other code throws on the pool
			// thread, and the entry is not retried.
			if(responseMsg.getRetCode().equals("200"))
			{
				logger.debug("调用rest服务成功："+restURL);
			}
			else
			{
				logger.info("调用rest服务出错：:"+restURL+","+responseMsg.getRetCode()+","+responseMsg.getErrorDesc());
				throw new RuntimeException(responseMsg.getErrorDesc());
			}
		}
	}
}
