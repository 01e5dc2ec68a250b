/*
 * A mapped superclass that gives entities audit columns (creator, creation time, last updater,
 * update time, update IP and version) through annotated getters, plus log details that are not
 * persisted. PojoUtil.setSysProperties fills the audit properties by name, so their property names
 * here must match the names it writes.
 */
package ixrano.platform6.core.domain;

import ixrano.platform6.core.properties.PlatformConstant;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * 实体基类: 审计字段及日志信息
 */
@MappedSuperclass
public class BeanBase implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    protected String createdBy;

    protected Date creationDate;

    protected String lastUpdatedBy;

    protected Date lastUpdateDate;

    protected String lastUpdateIp;

    /**
     * PojoUtil.setSysProperties sets this to 1 on insert while it is still null.
     */
    protected Long version;

    protected String logFormName;

    protected String logTitle;

    protected PlatformConstant.LogType logType;

    @Column(name = "CREATED_BY")
    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    @Column(name = "CREATION_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    @Column(name = "LAST_UPDATED_BY")
    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    @Column(name = "LAST_UPDATE_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    @Column(name = "LAST_UPDATE_IP")
    public String getLastUpdateIp() {
        return lastUpdateIp;
    }

    public void setLastUpdateIp(String lastUpdateIp) {
        this.lastUpdateIp = lastUpdateIp;
    }

    @Column(name = "VERSION")
    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    @Transient
    public String getLogFormName() {
        return logFormName;
    }

    public void setLogFormName(String logFormName) {
        this.logFormName = logFormName;
    }

    @Transient
    public String getLogTitle() {
        return logTitle;
    }

    public void setLogTitle(String logTitle) {
        this.logTitle = logTitle;
    }

    @Transient
    public PlatformConstant.LogType getLogType() {
        return logType;
    }

    public void setLogType(PlatformConstant.LogType logType) {
        this.logType = logType;
    }

    @Override
    public Object clone() {
        try {
            // The clone is shallow: the Date fields are shared with the copy, so changing a Date
            // on one object changes it on the other.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this cannot occur. It is rethrown unchecked so
            // callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
