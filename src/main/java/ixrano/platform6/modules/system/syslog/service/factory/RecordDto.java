/*
 * Builds a SysLog for a change to a BeanDTO in the same way as the domain version, with two
 * differences. A new DTO that is already a SysLog becomes the log itself, skipping content, id,
 * secret level and table, and gets only the module and the shared enhancement. Otherwise the table
 * name is taken from the DTO's PojoRemark annotation when present, and the content is set to the
 * same text as the title.
 */
package ixrano.platform6.modules.system.syslog.service.factory;

import ixrano.platform6.api.syslog.dto.SysLog;
import ixrano.platform6.core.annotation.AnnotationUtil;
import ixrano.platform6.core.annotation.log.PojoRemark;
import ixrano.platform6.core.annotation.log.SecretField;
import ixrano.platform6.core.domain.BeanDTO;
import ixrano.platform6.modules.system.syslog.service.Record;

import javax.persistence.Id;

/**
 * dto 版本的 Record
 */
class RecordDto extends Record{

    private BeanDTO newDto;

    private BeanDTO oldDto;

    public RecordDto(BeanDTO newDto, BeanDTO oldDto) {
        this.newDto = newDto;
        this.oldDto = oldDto;
    }

    public BeanDTO getNewDto() {
        return newDto;
    }

    public void setNewDto(BeanDTO newDto) {
        this.newDto = newDto;
    }

    public BeanDTO getOldDto() {
        return oldDto;
    }

    public void setOldDto(BeanDTO oldDto) {
        this.oldDto = oldDto;
    }

    @Override
    public SysLog doBuilderSysLog() {
        return buildLog();
    }
    /**
     * @MethodName buildLog
     * @Description dto 版本生成日志
     */
    private SysLog buildLog() {
        if (this.newDto == null){
            return null;
        }
        SysLog syslog = null;
        // A prepared SysLog passes straight through as the same object, so the module set below
        // changes the caller's instance.
        if (this.newDto instanceof SysLog){
            syslog = (SysLog) this.newDto;
        }else{
            syslog = new SysLog();
            String logTitle = getLogContent(this.newDto, oldDto);
            // 修改记录没有变化时不记录空日志
            if (logTitle == null || logTitle.equals("")){
                return null;
            }
            syslog.setSyslogTitle(logTitle);
            syslog.setSyslogContent(logTitle);
            String formId = AnnotationUtil.getMethodAnnotationValue(this.newDto, Id.class);
            if (formId == null || formId.equals("")){
                formId = AnnotationUtil.getFieldAnnotationValue(this.newDto, Id.class);
            }
            syslog.setSyslogFormid(formId);
            String secret = AnnotationUtil.getMethodAnnotationValue(this.newDto,  SecretField.class);
            if (secret == null || secret.equals(""))
                secret = AnnotationUtil.getFieldAnnotationValue(this.newDto,  SecretField.class);
            syslog.setSyslogSecretlevel(secret);
            PojoRemark pojoRemark = AnnotationUtil.getPojoRemark(this.newDto);
            // Without a PojoRemark the table stays unset.
            if(pojoRemark != null){
                syslog.setSyslogTable(pojoRemark.table());
            }
        }
        // Shared by both branches, so a passed-in SysLog also has its module replaced by its own
        // getLogFormName value.
        syslog.setSyslogModule(this.newDto.getLogFormName());
        enhanceSysLog(syslog, this.newDto);
        return syslog;
    }

}
