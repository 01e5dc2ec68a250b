/*
 * Maps a task calendar, whose excluded dates keep tasks from running, to the table
 * sys_job_calendar with JPA annotations placed on the getters. Every column name ends in an
 * underscore, and the audit fields record who created and last changed the calendar and when. The
 * name and description are also marked for change logging.
 */
package ixrano.platform6.modules.system.quartz.core.domain;

import ixrano.platform6.core.annotation.log.FieldRemark;
import ixrano.platform6.core.annotation.log.LogField;
import ixrano.platform6.core.domain.BeanDTO;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 任务日历: 其排除日期内任务不运行
 */
@Entity
@Table(name = "sys_job_calendar")
public class JobCalendar extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String description;

    private String createUser;

    private Date createDate;

    private String updateUser;

    private Date updateDate;

    @Id
    @Column(name = "id_")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Column(name = "name_")
    @LogField
    @FieldRemark(column = "name_", field = "name", name = "名称", explicit = true)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "description_")
    @LogField
    @FieldRemark(column = "description_", field = "description", name = "描述")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Column(name = "create_user_")
    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    @Column(name = "create_date_")
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    @Column(name = "update_user_")
    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    @Column(name = "update_date_")
    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
