/*
 * Bean for one SYS_APPLICATION row, filled by SysApplicationAPIImpl through its setters. Its
 * property names line up with the selected columns ID, APPLICATION_CODE, APPLICATION_NAME,
 * BASEPATH and ATTRIBUTE01, so renaming a property or a column breaks that mapping without any
 * error.
 */
package ixrano.platform6.api.application.dto;

import ixrano.platform6.core.domain.BeanDTO;

/**
 * 应用; basepath 为应用的访问地址
 */
public class SysApplication extends BeanDTO {

    private static final long serialVersionUID = 1L;

    private String id;

    private String applicationCode;

    private String applicationName;

    /**
     * Stored exactly as read; no trailing separator is added or removed here.
     */
    private String basepath;

    /**
     * Filled from the ATTRIBUTE01 column by the row mapper; this class gives it no meaning.
     */
    private String attribute01;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplicationCode() {
        return applicationCode;
    }

    public void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getBasepath() {
        return basepath;
    }

    public void setBasepath(String basepath) {
        this.basepath = basepath;
    }

    public String getAttribute01() {
        return attribute01;
    }

    public void setAttribute01(String attribute01) {
        this.attribute01 = attribute01;
    }
}
