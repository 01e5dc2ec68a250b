/*
 * Contract for an object that produces the SysLog entry to store, or null.
 */
package ixrano.platform6.modules.system.syslog.service;

import ixrano.platform6.api.syslog.dto.SysLog;

/**
 * 类文件名 : IRecordLog.java<br>
 * 该类功能描述：记录日志的基础接口，具体实现由子类来完成<br>
 */
public interface IRecordLog 
{
	  SysLog recordLog();
}
