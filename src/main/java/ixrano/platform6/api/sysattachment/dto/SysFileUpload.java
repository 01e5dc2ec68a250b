/*
 * Bean for one attachment's metadata and, when needed, its content. It links a file to a business
 * record through the record id, table name and field name, and records the file name, type, size
 * and physical path. It also has ten generic attribute slots, a category, a secret level, a
 * fastDFS location and a component id. The fields keep the upper-case column style, so the getters
 * are getFILE_NAME and the like, and only id, fastfdsLocation, elementId and blob use camel case.
 * getBlob returns the stored array itself, so changing it changes this object.
 */
package ixrano.platform6.api.sysattachment.dto;

import ixrano.platform6.core.domain.BeanDTO;

/**
 * 附件(SYS_ATTACHMENT); 属性与附件实体的同名, 另有附件内容 blob
 */
public class SysFileUpload extends BeanDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Lower-case unlike the column-style fields, so the accessor is getId, not getID.
     */
    private String id; // 附件id
    private String FILE_NAME; // 附件名称
    /**
     * Together with the table name and field name, this locates the business record the file
     * belongs to. Each of the three is a separate string and none is checked against the others.
     */
    private String FILE_BUSINESS_ID; // 业务表id
    private String FILE_BUSINESS_TABLE_NAME; // 业务表名称
    private String FILE_BUSINESS_TABLE_FIELD; // 业务表关联字段名
    private String FILE_TYPE; // 附件类型
    /**
     * Primitive long, so an unset size reads as 0, the same as a truly empty file.
     */
    private long FILE_SIZE; // 附件大小
    /**
     * Held independently of fastfdsLocation; nothing here keeps the two paths consistent.
     */
    private String FILE_URL; // 文件路径(物理地址)
    /**
     * ATTRIBUTE_01 through ATTRIBUTE_10 are extension slots with no meaning in this class. Each is
     * a string that stays null until set.
     */
    private String ATTRIBUTE_01;
    private String ATTRIBUTE_02;
    private String ATTRIBUTE_03;
    private String ATTRIBUTE_04;
    private String ATTRIBUTE_05;
    private String ATTRIBUTE_06;
    private String ATTRIBUTE_07;
    private String ATTRIBUTE_08;
    private String ATTRIBUTE_09;
    private String ATTRIBUTE_10;
    private String ATTACH_CATEGORY; // 附件大类标识
    /**
     * Free string; no set of levels is enforced here.
     */
    private String SECRET_LEVEL; // 涉密等级
    /**
     * A separate location string from FILE_URL. A record may carry either, both or neither.
     */
    private String fastfdsLocation; // fastDFS路径
    private String elementId; // 组件ID
    /**
     * Part of the serialized form, so a filled blob adds its whole length to every serialized
     * copy. Leave it null unless the content is needed.
     */
    private byte[] blob; // 附件内容, 只在需要时填写

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFILE_NAME() {
        return FILE_NAME;
    }

    public void setFILE_NAME(String FILE_NAME) {
        this.FILE_NAME = FILE_NAME;
    }

    public String getFILE_BUSINESS_ID() {
        return FILE_BUSINESS_ID;
    }

    public void setFILE_BUSINESS_ID(String FILE_BUSINESS_ID) {
        this.FILE_BUSINESS_ID = FILE_BUSINESS_ID;
    }

    public String getFILE_BUSINESS_TABLE_NAME() {
        return FILE_BUSINESS_TABLE_NAME;
    }

    public void setFILE_BUSINESS_TABLE_NAME(String FILE_BUSINESS_TABLE_NAME) {
        this.FILE_BUSINESS_TABLE_NAME = FILE_BUSINESS_TABLE_NAME;
    }

    public String getFILE_BUSINESS_TABLE_FIELD() {
        return FILE_BUSINESS_TABLE_FIELD;
    }

    public void setFILE_BUSINESS_TABLE_FIELD(String FILE_BUSINESS_TABLE_FIELD) {
        this.FILE_BUSINESS_TABLE_FIELD = FILE_BUSINESS_TABLE_FIELD;
    }

    public String getFILE_TYPE() {
        return FILE_TYPE;
    }

    public void setFILE_TYPE(String FILE_TYPE) {
        this.FILE_TYPE = FILE_TYPE;
    }

    public long getFILE_SIZE() {
        return FILE_SIZE;
    }

    public void setFILE_SIZE(long FILE_SIZE) {
        this.FILE_SIZE = FILE_SIZE;
    }

    public String getFILE_URL() {
        return FILE_URL;
    }

    public void setFILE_URL(String FILE_URL) {
        this.FILE_URL = FILE_URL;
    }

    public String getATTRIBUTE_01() {
        return ATTRIBUTE_01;
    }

    public void setATTRIBUTE_01(String ATTRIBUTE_01) {
        this.ATTRIBUTE_01 = ATTRIBUTE_01;
    }

    public String getATTRIBUTE_02() {
        return ATTRIBUTE_02;
    }

    public void setATTRIBUTE_02(String ATTRIBUTE_02) {
        this.ATTRIBUTE_02 = ATTRIBUTE_02;
    }

    public String getATTRIBUTE_03() {
        return ATTRIBUTE_03;
    }

    public void setATTRIBUTE_03(String ATTRIBUTE_03) {
        this.ATTRIBUTE_03 = ATTRIBUTE_03;
    }

    public String getATTRIBUTE_04() {
        return ATTRIBUTE_04;
    }

    public void setATTRIBUTE_04(String ATTRIBUTE_04) {
        this.ATTRIBUTE_04 = ATTRIBUTE_04;
    }

    public String getATTRIBUTE_05() {
        return ATTRIBUTE_05;
    }

    public void setATTRIBUTE_05(String ATTRIBUTE_05) {
        this.ATTRIBUTE_05 = ATTRIBUTE_05;
    }

    public String getATTRIBUTE_06() {
        return ATTRIBUTE_06;
    }

    public void setATTRIBUTE_06(String ATTRIBUTE_06) {
        this.ATTRIBUTE_06 = ATTRIBUTE_06;
    }

    public String getATTRIBUTE_07() {
        return ATTRIBUTE_07;
    }

    public void setATTRIBUTE_07(String ATTRIBUTE_07) {
        this.ATTRIBUTE_07 = ATTRIBUTE_07;
    }

    public String getATTRIBUTE_08() {
        return ATTRIBUTE_08;
    }

    public void setATTRIBUTE_08(String ATTRIBUTE_08) {
        this.ATTRIBUTE_08 = ATTRIBUTE_08;
    }

    public String getATTRIBUTE_09() {
        return ATTRIBUTE_09;
    }

    public void setATTRIBUTE_09(String ATTRIBUTE_09) {
        this.ATTRIBUTE_09 = ATTRIBUTE_09;
    }

    public String getATTRIBUTE_10() {
        return ATTRIBUTE_10;
    }

    public void setATTRIBUTE_10(String ATTRIBUTE_10) {
        this.ATTRIBUTE_10 = ATTRIBUTE_10;
    }

    public String getATTACH_CATEGORY() {
        return ATTACH_CATEGORY;
    }

    public void setATTACH_CATEGORY(String ATTACH_CATEGORY) {
        this.ATTACH_CATEGORY = ATTACH_CATEGORY;
    }

    public String getSECRET_LEVEL() {
        return SECRET_LEVEL;
    }

    public void setSECRET_LEVEL(String SECRET_LEVEL) {
        this.SECRET_LEVEL = SECRET_LEVEL;
    }

    public String getFastfdsLocation() {
        return fastfdsLocation;
    }

    public void setFastfdsLocation(String fastfdsLocation) {
        this.fastfdsLocation = fastfdsLocation;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public byte[] getBlob() {
        return blob;
    }

    /**
     * Stores the caller's array without copying, so later changes by the caller show through here.
     */
    public void setBlob(byte[] blob) {
        this.blob = blob;
    }
}
