/*
 * Generic name and value owned by some record: masterId and module together say whose variable it
 * is, and for a task they are the task id and quartz. The value is kept as text, and dataType
 * decides whether JobVariableUtils.parseVariable returns it as a number, date, boolean or plain
 * string. VariableService.findVariable filters on the owner, module, type and the two meta fields.
 */
package ixrano.platform6.modules.system.quartz.core.domain;

import java.io.Serializable;

/**
 * 变量: 任务的变量 masterId 为任务id, module 为 quartz; dataType 决定 value 的解析
 */
public class Variable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String masterId;

    private String module;

    private String type;

    private String name;

    /**
     * number, date or boolean give typed parsing; any other value, including null, leaves the
     * value a string.
     */
    private String dataType;

    /**
     * For number it must parse as a BigDecimal after trimming; for date an empty value means the
     * current time.
     */
    private String value;

    private String meta1;

    private String meta2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMeta1() {
        return meta1;
    }

    public void setMeta1(String meta1) {
        this.meta1 = meta1;
    }

    public String getMeta2() {
        return meta2;
    }

    public void setMeta2(String meta2) {
        this.meta2 = meta2;
    }
}
