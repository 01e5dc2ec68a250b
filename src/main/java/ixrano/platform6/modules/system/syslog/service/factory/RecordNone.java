/*
 * Log record carrying only a module title and a log title, which doBuilderSysLog turns into a
 * SysLog whose form id comes from the Record base class. Instances are made by RecordNoneFactory,
 * and the setters may change either title before the log is built.
 */
package ixrano.platform6.modules.system.syslog.service.factory;

import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.modules.system.syslog.service.Record;

class RecordNone extends Record {

	private String logModelTitle;
	private String logTitle;

	/**
	 * 构造函数
     * @param logModelTitle 日志模块名称
     * @param logTitle 日志标题名称
     */
	public RecordNone(String logModelTitle, String logTitle) {
		this.logModelTitle = logModelTitle;
		this.logTitle = logTitle;
	}

    public String getLogModelTitle() {
        return logModelTitle;
    }

    public void setLogModelTitle(String logModelTitle) {
        this.logModelTitle = logModelTitle;
    }

    public String getLogTitle() {
        return logTitle;
    }

    public void setLogTitle(String logTitle) {
        this.logTitle = logTitle;
    }

    /**
     * 方法说明：构建日志dto
     *
     * @return SysLog
     */
    @Override
    public SysLog doBuilderSysLog() {
        SysLog syslog = new SysLog();
        // The log title doubles as the content, and secret level and table are left blank because
        // no data object is involved.
        syslog.setSyslogContent(logTitle);
        syslog.setSyslogTitle(logTitle);
        syslog.setSyslogFormid(super.getFormId());
        syslog.setSyslogModule(logModelTitle);
        syslog.setSyslogSecretlevel("");
        syslog.setSyslogTable("");
        enhanceSysLog(syslog, null);
        return syslog;
    }
}
