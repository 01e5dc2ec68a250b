/*
 * Reads applications from SYS_APPLICATION through JdbcTemplate. Each row maps onto SysApplication
 * by matching column names to bean properties. Both queries share the same column list. The
 * current application id comes from SessionHelper, not from the table.
 */
package ixrano.platform6.api.application.impl;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.api.session.SessionHelper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 应用
 */
@Service
public class SysApplicationAPIImpl implements SysApplicationAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Holds only the column list, because callers append their own ORDER BY or WHERE clause.
     */
    private static final String SELECT = "SELECT ID, APPLICATION_CODE, APPLICATION_NAME, BASEPATH, ATTRIBUTE01 FROM SYS_APPLICATION";

    @Override
    public List<SysApplication> getAllSysApplicationList() {
        // Sorts by ORDER_BY, a column that is not selected. An empty table gives an empty list,
        // not null.
        return jdbcTemplate.query(SELECT + " ORDER BY ORDER_BY", new BeanPropertyRowMapper<SysApplication>(SysApplication.class));
    }

    @Override
    public SysApplication getSysApplication(String appId) {
        // singleResult returns null when no row matches and throws if more than one row has the
        // id.
        return DataAccessUtils.singleResult(jdbcTemplate.query(SELECT + " WHERE ID = ?",
                new BeanPropertyRowMapper<SysApplication>(SysApplication.class), appId));
    }

    @Override
    public String getCurrentAppId() {
        // Returns the same static value as SessionHelper.getApplicationId, so it does not depend
        // on the request or session.
        return SessionHelper.getApplicationId();
    }
}
