/*
 * Reads one configuration value from SYS_PROFILE by profile code and application id, using the
 * injected JdbcTemplate.
 */
package ixrano.platform6.api.sysprofile.impl;

import ixrano.platform6.api.sysprofile.SysProfileAPI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 应用的系统配置
 */
@Service
public class SysProfileAPIImpl implements SysProfileAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public String getProfileValueByCodeByAppId(String profileCode, String appId) {
        // singleResult gives null when no row matches and throws when several rows do.
        return DataAccessUtils.singleResult(jdbcTemplate.queryForList(
                "SELECT PROFILE_VALUE FROM SYS_PROFILE WHERE PROFILE_CODE = ? AND SYS_APPLICATION_ID = ?", String.class, profileCode, appId));
    }
}
