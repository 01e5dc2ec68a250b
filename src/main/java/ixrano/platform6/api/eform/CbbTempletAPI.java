package ixrano.platform6.api.eform;

import ixrano.platform6.api.eform.dto.CbbTempletField;

/**
 * 表单模版
 */
public interface CbbTempletAPI {

    /** 新增模版字段 */
    void insertCbbTempletField(CbbTempletField field);
}
