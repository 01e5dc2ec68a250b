package ixrano.platform6.api.sanyuan.impl;

import ixrano.platform6.api.sanyuan.SanYuanAPI;
import ixrano.platform6.api.session.SessionHelper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 三员管理: 本应用的配置 PLATFORM_V6_SANYUAN 为 true 时启用
 */
@Service
public class SanYuanAPIImpl implements SanYuanAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public boolean sanYuanEnable() {
        List<String> values = jdbcTemplate.queryForList(
                "SELECT PROFILE_VALUE FROM SYS_PROFILE WHERE PROFILE_CODE = 'PLATFORM_V6_SANYUAN' AND SYS_APPLICATION_ID = ?",
                String.class, SessionHelper.getApplicationId());
        return values.contains("true");
    }
}
