/*
 * Serializable record of one archived log table. It holds when and under what name the archive was
 * made, the table that holds the archived entries, and the application it belongs to. It has plain
 * accessors only, with no logic.
 */
package ixrano.platform6.api.syslog.dto;

import ixrano.platform6.core.domain.BeanDTO;

import java.util.Date;

/**
 * 日志归档记录: 归档后的日志表
 */
public class SysLogArchived extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    private Date archiveDate;

    private String archiveName;

    /**
     * Stored independently of archiveName; nothing here derives one from the other.
     */
    private String archiveTableName;

    private String sysAppId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getArchiveDate() {
        return archiveDate;
    }

    public void setArchiveDate(Date archiveDate) {
        this.archiveDate = archiveDate;
    }

    public String getArchiveName() {
        return archiveName;
    }

    public void setArchiveName(String archiveName) {
        this.archiveName = archiveName;
    }

    public String getArchiveTableName() {
        return archiveTableName;
    }

    public void setArchiveTableName(String archiveTableName) {
        this.archiveTableName = archiveTableName;
    }

    public String getSysAppId() {
        return sysAppId;
    }

    public void setSysAppId(String sysAppId) {
        this.sysAppId = sysAppId;
    }
}
