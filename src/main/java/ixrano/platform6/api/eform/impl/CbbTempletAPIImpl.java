/*
 * Writes form template fields into CBB_TEMPLET_FIELD with one INSERT per call and no check for an
 * existing row.
 */
package ixrano.platform6.api.eform.impl;

import ixrano.platform6.api.eform.CbbTempletAPI;
import ixrano.platform6.api.eform.dto.CbbTempletField;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 表单模版, 字段存于 CBB_TEMPLET_FIELD
 */
@Service
public class CbbTempletAPIImpl implements CbbTempletAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void insertCbbTempletField(CbbTempletField field) {
        // Fifteen placeholders are bound by position to fifteen getters in column order. Adding a
        // column needs a placeholder and a getter at the same position. Null values are bound as
        // SQL NULL.
        jdbcTemplate.update("INSERT INTO CBB_TEMPLET_FIELD (ID, TEMPLET_ID, SYS_APPLICATION_ID, SYS_ID, COL_NAME, COL_LABEL, COL_TYPE,"
                + " COL_IS_DISPLAY, COL_IS_MUST, COL_IS_VISIBLE, COL_IS_EDIT, COL_IS_TAB_VISIBLE, COL_IS_DETAIL, COL_IS_SEARCH, COL_DROPDOWN_TYPE)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", field.getId(), field.getTempletId(), field.getSysApplicationId(),
                field.getSysId(), field.getColName(), field.getColLabel(), field.getColType(), field.getColIsDisplay(), field.getColIsMust(),
                field.getColIsVisible(), field.getColIsEdit(), field.getColIsTabVisible(), field.getColIsDetail(), field.getColIsSearch(),
                field.getColDropdownType());
    }
}
