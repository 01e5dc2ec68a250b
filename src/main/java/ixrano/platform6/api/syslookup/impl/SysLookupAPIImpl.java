package ixrano.platform6.api.syslookup.impl;

import ixrano.platform6.api.syslookup.SysLookupAPI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 通用代码
 */
@Service
public class SysLookupAPIImpl implements SysLookupAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public boolean isRelation(String secretLevel, String userSecretLevel) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM SYS_LOOKUP_RELATION WHERE SECRET_LEVEL = ? AND USER_SECRET_LEVEL = ?",
                Long.class, secretLevel, userSecretLevel) > 0;
    }
}
