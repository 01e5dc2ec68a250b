/*
 * A code and name pair returned by the lookup list queries. BeanPropertyRowMapper fills it from
 * LOOKUP_CODE and LOOKUP_NAME, so a field rename breaks that mapping.
 */
package ixrano.platform6.api.syslookup.dto;

import java.io.Serializable;

/**
 * 通用代码的编码和名称
 */
public class SysLookupSimpleVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lookupCode;

    private String lookupName;

    public String getLookupCode() {
        return lookupCode;
    }

    public void setLookupCode(String lookupCode) {
        this.lookupCode = lookupCode;
    }

    public String getLookupName() {
        return lookupName;
    }

    public void setLookupName(String lookupName) {
        this.lookupName = lookupName;
    }
}
