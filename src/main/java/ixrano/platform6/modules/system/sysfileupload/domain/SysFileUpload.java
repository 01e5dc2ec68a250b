/*
 * Maps one attachment row of table SYS_ATTACHMENT: file name, type and size, the owning business
 * record and table, the binary body or disk path, the fastDFS location, component id, category,
 * secret level and ten reserved string columns. Hibernate uses property access here because @Id
 * sits on getId, so it reads the @Column on each getter, and several Java names differ from their
 * columns (FILE_BUSINESS_ID maps to PARENT_REGISTER_ID). Fields tagged @LogField and @FieldRemark
 * feed the change log. The three @Transient getters at the end give the log form name, title and
 * type, and each falls back to a default when the inherited value is unset.
 */
package ixrano.platform6.modules.system.sysfileupload.domain;

import ixrano.platform6.core.annotation.log.FieldRemark;
import ixrano.platform6.core.annotation.log.LogField;
import ixrano.platform6.core.domain.BeanBase;
import ixrano.platform6.core.properties.PlatformConstant;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.sql.Blob;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 系统公共组件，附件上传功能的附件实体类，
 */
@Entity
@Table(name = "SYS_ATTACHMENT")
public class SysFileUpload extends BeanBase {
    private static final long serialVersionUID = 1L;

    @LogField
    @FieldRemark(column = "ID", field = "id", name = "主键")
    private String id; // 附件id  --- ID

    @LogField
    @FieldRemark(column = "ATTACH_NAME", field = "FILE_NAME", name = "文件名")
    private String FILE_NAME; // 附件名称 --- ATTACH_NAME

    private String FILE_BUSINESS_ID; //业务表id --- PARENT_REGISTER_ID

    private String FILE_BUSINESS_TABLE_NAME; //业务表名称 --- PARENT_TABLE_ID

    private Blob FILE_BODY; //附件二进制内容 --- ATTACH_BLOB

    @LogField
    @FieldRemark(column = "ATTACH_TYPE", field = "FILE_TYPE", name = "文件类型")
    private String FILE_TYPE; // 附件类型 --- ATTACH_TYPE

    /**
     * Primitive long, so an entity saved without calling setFILE_SIZE stores 0.
     */
    @LogField
    @FieldRemark(column = "ATTACH_SIZE", field = "FILE_SIZE", name = "文件大小")
    private long FILE_SIZE; // 附件大小  --- ATTACH_SIZE

    private String FILE_URL;  //文件路径(物理地址) --- UPLOAD_PATH

    private String FILE_BUSINESS_TABLE_FIELD;  //业务表关联字段名 --- PARENT_TABLE_FIELD

    private String ATTRIBUTE_01;//预留字段
    private String ATTRIBUTE_02;//预留字段
    private String ATTRIBUTE_03;//预留字段
    private String ATTRIBUTE_04;//预留字段
    private String ATTRIBUTE_05;//预留字段
    private String ATTRIBUTE_06;//预留字段
    private String ATTRIBUTE_07;//预留字段
    private String ATTRIBUTE_08;//预留字段
    private String ATTRIBUTE_09;//预留字段
    private String ATTRIBUTE_10;//预留字段

    private String ATTACH_CATEGORY;//附件大类标识
    private String SECRET_LEVEL;//涉密等级

    /**
     * The property name stays fastfdsLocation even though the column is FASTDFS_LOCATION, so HQL
     * and criteria queries must use the property name.
     */
    private String fastfdsLocation;//fastDFS路径
    private String elementId;// 组件ID

    @Column(name = "ATTACH_CATEGORY", length = 10)
    public String getATTACH_CATEGORY() {
        return ATTACH_CATEGORY;
    }

    public void setATTACH_CATEGORY(String ATTACH_CATEGORY) {
        this.ATTACH_CATEGORY = ATTACH_CATEGORY;
    }

    @Column(name = "SECRET_LEVEL", length = 10)
    public String getSECRET_LEVEL() {
        return SECRET_LEVEL;
    }

    public void setSECRET_LEVEL(String SECRET_LEVEL) {
        this.SECRET_LEVEL = SECRET_LEVEL;
    }

    /**
     * No generator is declared, so the caller must assign an id of at most 50 characters before
     * the entity is saved.
     */
    @Id
    @Column(name = "ID",nullable = false, length = 50)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Non-null with length 50, so a file name longer than 50 characters does not fit the column.
     */
    @Column(name = "ATTACH_NAME",nullable = false, length = 50)
    public String getFILE_NAME(){
        return FILE_NAME;
    }

    public void setFILE_NAME(String FILE_NAME){
        this.FILE_NAME = FILE_NAME;
    }

    /**
     * PARENT_REGISTER_ID and PARENT_TABLE_ID are both non-null, so every attachment must be linked
     * to a business record and table before it is inserted.
     */
    @Column(name = "PARENT_REGISTER_ID",nullable = false,length = 50)
    public String getFILE_BUSINESS_ID(){
        return FILE_BUSINESS_ID;
    }

    public void setFILE_BUSINESS_ID(String FILE_BUSINESS_ID){
        this.FILE_BUSINESS_ID= FILE_BUSINESS_ID;
    }

    @Column(name = "PARENT_TABLE_ID",nullable = false,length = 50)
    public String getFILE_BUSINESS_TABLE_NAME(){  return FILE_BUSINESS_TABLE_NAME;  }

    public void setFILE_BUSINESS_TABLE_NAME(String FILE_BUSINESS_TABLE_NAME){
        this.FILE_BUSINESS_TABLE_NAME= FILE_BUSINESS_TABLE_NAME;
    }

    /**
     * Optional, up to 100 characters, and names the field of the business table that the
     * attachment belongs to.
     */
    @Column(name = "PARENT_TABLE_FIELD",length = 100)
    public String getFILE_BUSINESS_TABLE_FIELD(){  return FILE_BUSINESS_TABLE_FIELD;  }

    public void setFILE_BUSINESS_TABLE_FIELD(String FILE_BUSINESS_TABLE_FIELD){ this.FILE_BUSINESS_TABLE_FIELD= FILE_BUSINESS_TABLE_FIELD; }


    // 附件二进制内容不序列化返回前端
    @Column(name = "ATTACH_BLOB")
    @JsonIgnore
    public Blob getFILE_BODY(){
        return FILE_BODY;
    }

    public void setFILE_BODY(Blob FILE_BODY){
        this.FILE_BODY = FILE_BODY;
    }

    /**
     * Non-null with only 10 characters, so the type value must be short.
     */
    @Column(name = "ATTACH_TYPE",nullable = false, length = 10)
    public String getFILE_TYPE(){
        return FILE_TYPE;
    }

    public void setFILE_TYPE(String FILE_TYPE){
        this.FILE_TYPE = FILE_TYPE;
    }

    @Column(name = "ATTACH_SIZE")
    public long getFILE_SIZE(){
        return FILE_SIZE;
    }

    public void setFILE_SIZE(long FILE_SIZE){
        this.FILE_SIZE= FILE_SIZE;
    }

    /**
     * Up to 100 characters, which limits how deep a stored disk path can be.
     */
    @Column(name = "UPLOAD_PATH",length = 100)
    public String getFILE_URL(){
        return FILE_URL;
    }

    public void setFILE_URL(String FILE_URL){
        this.FILE_URL= FILE_URL;
    }

    /**
     * With property access every unmarked getter is persistent, so each reserved attribute becomes
     * its own column.
     */
    @Column(name = "ATTRIBUTE_01")
    public String getATTRIBUTE_01(){
        return ATTRIBUTE_01;
    }

    public void setATTRIBUTE_01(String ATTRIBUTE_01){
        this.ATTRIBUTE_01= ATTRIBUTE_01;
    }

    @Column(name = "ATTRIBUTE_02")
    public String getATTRIBUTE_02(){
        return ATTRIBUTE_02;
    }

    public void setATTRIBUTE_02(String ATTRIBUTE_02){
        this.ATTRIBUTE_02= ATTRIBUTE_02;
    }

    @Column(name = "ATTRIBUTE_03")
    public String getATTRIBUTE_03(){
        return ATTRIBUTE_03;
    }

    public void setATTRIBUTE_03(String ATTRIBUTE_03){
        this.ATTRIBUTE_03= ATTRIBUTE_03;
    }

    @Column(name = "ATTRIBUTE_04")
    public String getATTRIBUTE_04(){
        return ATTRIBUTE_04;
    }

    public void setATTRIBUTE_04(String ATTRIBUTE_04){
        this.ATTRIBUTE_04= ATTRIBUTE_04;
    }

    @Column(name = "ATTRIBUTE_05")
    public String getATTRIBUTE_05(){
        return ATTRIBUTE_05;
    }

    public void setATTRIBUTE_05(String ATTRIBUTE_05){
        this.ATTRIBUTE_05= ATTRIBUTE_05;
    }

    @Column(name = "ATTRIBUTE_06")
    public String getATTRIBUTE_06(){
        return ATTRIBUTE_06;
    }

    public void setATTRIBUTE_06(String ATTRIBUTE_06){
        this.ATTRIBUTE_06= ATTRIBUTE_06;
    }

    @Column(name = "ATTRIBUTE_07")
    public String getATTRIBUTE_07(){
        return ATTRIBUTE_07;
    }

    public void setATTRIBUTE_07(String ATTRIBUTE_07){
        this.ATTRIBUTE_07= ATTRIBUTE_07;
    }

    @Column(name = "ATTRIBUTE_08")
    public String getATTRIBUTE_08(){
        return ATTRIBUTE_08;
    }

    public void setATTRIBUTE_08(String ATTRIBUTE_08){
        this.ATTRIBUTE_08= ATTRIBUTE_08;
    }

    @Column(name = "ATTRIBUTE_09")
    public String getATTRIBUTE_09(){
        return ATTRIBUTE_09;
    }

    public void setATTRIBUTE_09(String ATTRIBUTE_09){
        this.ATTRIBUTE_09= ATTRIBUTE_09;
    }

    @Column(name = "ATTRIBUTE_10")
    public String getATTRIBUTE_10(){
        return ATTRIBUTE_10;
    }

    public void setATTRIBUTE_10(String ATTRIBUTE_10){
        this.ATTRIBUTE_10= ATTRIBUTE_10;
    }

    /**
     * Nullable and without a length, so the 255-character default applies.
     */
    @Column(name = "FASTDFS_LOCATION")
    public String getFastfdsLocation() {
        return fastfdsLocation;
    }

    public void setFastfdsLocation(String fastfdsLocation){
        this.fastfdsLocation = fastfdsLocation;
    }

    @Column(name = "ELEMENT_ID")
    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }
    /**
     * @return String 返回日志表单名称
     */
    @Transient
    @Override
    public String getLogFormName(){
        // A non-empty custom form name wins; null or "" gives the fixed module name. @Transient
        // keeps this getter out of the table mapping.
        if(this.logFormName != null && !this.logFormName.equals("")){
            return this.logFormName;
        }
        return "附件管理模块";
    }

    /**
     * @return String 返回日志标题
     */
    @Transient
    public String getLogTitle(){
        if(this.logTitle != null && !this.logTitle.equals("")){
            return this.logTitle;
        }
        // Example: with logTitle set to "" and FILE_NAME set to "a.pdf", the log title is "a.pdf".
        // If FILE_NAME is unset, the title is null.
        return this.FILE_NAME; // 设置日志的'问题摘要'
    }

    /**
     * @return LogType 返回日志类型
     */
    @Transient
    public PlatformConstant.LogType getLogType(){
        // logType is an enum, so the equals("") test never matches. Any non-null value is returned
        // as it is; null gives system_manage.
        if(this.logType != null && !this.logType.equals("")){
            return this.logType;
        }
        return PlatformConstant.LogType.system_manage;
    }
}
