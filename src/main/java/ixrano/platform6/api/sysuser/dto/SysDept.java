/*
 * Maps a department row of SYS_DEPT with JPA annotations placed on the getters. @Id sits on a
 * getter, so JPA reads and writes the entity through its properties. deptName is @Transient, so
 * the entity save leaves it out: SysDeptAPIImpl fills it from the joined SYS_DEPT_TL row and
 * writes it there separately on insert. A parentDeptId of '-1' marks a top-level department of an
 * org.
 */
package ixrano.platform6.api.sysuser.dto;

import ixrano.platform6.core.domain.BeanDTO;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 部门; deptName 为系统默认语言的名称
 */
@Entity
@Table(name = "SYS_DEPT")
public class SysDept extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * getAllParentSysDeptIdBySysDeptId walks this link upward until a parent id finds no row.
     */
    private String parentDeptId;

    private String orgId;

    /**
     * When this is null on insert, it is filled from SYS_ORG.ORG_IDENTITY of orgId. The orgIds of
     * a selection condition are matched against this value.
     */
    private String orgIdentity;

    private String deptCode;

    private String deptName;

    /**
     * The value '1' marks a valid department. The filtered lookup and the default search keep only
     * that value.
     */
    private String validFlag;

    /**
     * Set on insert to 1 when the parent is not found or has no level, otherwise to the parent's
     * level plus one: a child of a level-2 department gets 3.
     */
    private Long deptLevel;

    private Long orderBy;

    @Id
    @Column(name = "ID")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Column(name = "PARENT_DEPT_ID")
    public String getParentDeptId() {
        return parentDeptId;
    }

    public void setParentDeptId(String parentDeptId) {
        this.parentDeptId = parentDeptId;
    }

    @Column(name = "ORG_ID")
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Column(name = "ORG_IDENTITY")
    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    @Column(name = "DEPT_CODE")
    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    /**
     * Has no column. Each read fills it from the joined name row, and the value is null when no
     * row exists for the default language.
     */
    @Transient
    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    @Column(name = "VALID_FLAG")
    public String getValidFlag() {
        return validFlag;
    }

    public void setValidFlag(String validFlag) {
        this.validFlag = validFlag;
    }

    @Column(name = "DEPT_LEVEL")
    public Long getDeptLevel() {
        return deptLevel;
    }

    public void setDeptLevel(Long deptLevel) {
        this.deptLevel = deptLevel;
    }

    @Column(name = "ORDER_BY")
    public Long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Long orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * These three columns are not in SysDeptAPIImpl's SELECT list, so they stay null on the
     * departments it reads. The entity save still writes them.
     */
    private String deptType;

    private String workCalendarId;

    private String deptPinYin;

    @Column(name = "DEPT_TYPE")
    public String getDeptType() {
        return deptType;
    }

    public void setDeptType(String deptType) {
        this.deptType = deptType;
    }

    @Column(name = "WORK_CALENDAR_ID")
    public String getWorkCalendarId() {
        return workCalendarId;
    }

    public void setWorkCalendarId(String workCalendarId) {
        this.workCalendarId = workCalendarId;
    }

    @Column(name = "DEPT_PINYIN")
    public String getDeptPinYin() {
        return deptPinYin;
    }

    public void setDeptPinYin(String deptPinYin) {
        this.deptPinYin = deptPinYin;
    }
}
