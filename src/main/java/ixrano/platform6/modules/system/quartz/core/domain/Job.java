/*
 * Holds one scheduled task definition as a plain bean: its identity and naming, the program it
 * runs, its cron schedule, its scheduling status, the outcome of its last run, audit fields and a
 * map of variables. Getters marked with @LogField and @FieldRemark pair each logged property with
 * a column name and a label, and the status getter also carries the code-to-label mapping.
 * Equality and hashing use only the id.
 */
package ixrano.platform6.modules.system.quartz.core.domain;

import ixrano.platform6.core.annotation.log.FieldRemark;
import ixrano.platform6.core.annotation.log.LogField;
import ixrano.platform6.core.domain.BeanDTO;

import java.util.Date;
import java.util.Map;

/**
 * 任务定义: status 为 C 待调度、R 已调度、D 待停止、S 已停止; lastState 为最近一次运行的结果 S 成功、F 失败
 */
public class Job extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String group;

    private String program;

    private String cron;

    private String status;

    private String description;

    private String createUser;

    private Date createDate;

    private String updateUser;

    private Date updateDate;

    private String type;

    private String lastState;

    /**
     * Variables of this task keyed by name; values are typed Object, so parsed values of any type
     * fit, not only the raw strings a Variable stores.
     */
    private Map<String, Object> jobVariables;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @LogField
    @FieldRemark(column = "name_", field = "name", name = "名称", explicit = true)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @LogField
    @FieldRemark(column = "group_", field = "group", name = "分组")
    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @LogField
    @FieldRemark(column = "program_", field = "program", name = "程序")
    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    @LogField
    @FieldRemark(column = "cron_", field = "cron", name = "cron表达式")
    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    @LogField
    @FieldRemark(column = "status_", field = "status", name = "状态", mapping = "C:待调度,R:已调度,D:待停止,S:已停止")
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @LogField
    @FieldRemark(column = "description_", field = "description", name = "描述")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    @LogField
    @FieldRemark(column = "type_", field = "type", name = "类型")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastState() {
        return lastState;
    }

    public void setLastState(String lastState) {
        this.lastState = lastState;
    }

    public Map<String, Object> getJobVariables() {
        return jobVariables;
    }

    public void setJobVariables(Map<String, Object> jobVariables) {
        this.jobVariables = jobVariables;
    }

    @Override
    public boolean equals(Object other) {
        // Two jobs are equal only when the other is a Job, this id is non-null and the ids match,
        // so a job without an id equals no other job; two distinct unsaved jobs put into a set are
        // never merged.
        return other instanceof Job && id != null && id.equals(((Job) other).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal jobs share an id and therefore a hash, and every job
        // without an id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
