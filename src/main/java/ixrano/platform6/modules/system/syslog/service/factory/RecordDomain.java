/*
 * Builds a SysLog for a change to a BeanBase domain object, using the base Record's content
 * builder to describe the difference between the new and old beans. The form id and secret level
 * come from @Id and @SecretField, trying annotated methods first and annotated fields second, and
 * the table name comes from AnnotationUtil.getTableName. It returns null when there is no new bean
 * or no content, so an unchanged update records nothing.
 */
package ixrano.platform6.modules.system.syslog.service.factory;

import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.core.annotation.AnnotationUtil;
import ixrano.platform6.core.annotation.log.SecretField;
import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.modules.system.syslog.service.Record;

import javax.persistence.Id;

/**
 * domain 版本的 Record
 */
class RecordDomain extends Record {
    private BeanBase newBean;

    private BeanBase oldBean;

    public RecordDomain(BeanBase newBean,BeanBase oldBean) {
        this.newBean = newBean;
        this.oldBean = oldBean;
    }

    public BeanBase getNewBean() {
        return newBean;
    }

    public void setNewBean(BeanBase newBean) {
        this.newBean = newBean;
    }

    public BeanBase getOldBean() {
        return oldBean;
    }

    public void setOldBean(BeanBase oldBean) {
        this.oldBean = oldBean;
    }

    @Override
    public SysLog doBuilderSysLog() {
        return buildLog();
    }
    private SysLog buildLog() {
        if (this.newBean == null){
            return null;
        }
        SysLog syslog = new SysLog();
        String logTitle = getLogContent(this.newBean, oldBean);
        // 修改记录没有变化时不记录空日志
        if (logTitle == null || logTitle.equals("")){
            return null;
        }
        syslog.setSyslogTitle(logTitle);
        String formId = AnnotationUtil.getMethodAnnotationValue(this.newBean, Id.class);
        // An empty method value counts as absent, so the field annotation is tried whenever the
        // method lookup gives null or "".
        if (formId == null || formId.equals(""))
            formId = AnnotationUtil.getFieldAnnotationValue(this.newBean, Id.class);
        syslog.setSyslogFormid(formId);
        syslog.setSyslogModule(this.newBean.getLogFormName());
        String secret = AnnotationUtil.getMethodAnnotationValue(this.newBean,  SecretField.class);
        if (secret == null || secret.equals(""))
            secret = AnnotationUtil.getFieldAnnotationValue(this.newBean,  SecretField.class);
        syslog.setSyslogSecretlevel(secret);
        syslog.setSyslogTable(AnnotationUtil.getTableName(this.newBean));
        // Runs after every field above is set and receives the bean itself.
        enhanceSysLog(syslog, this.newBean);
        return syslog;
    }
}
