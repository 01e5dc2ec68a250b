package ixrano.platform6.api.application.impl;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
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

    @Override
    public List<SysApplication> getAllSysApplicationList() {
        return jdbcTemplate.query("SELECT ID, APPLICATION_CODE, APPLICATION_NAME, BASEPATH, ATTRIBUTE01 FROM SYS_APPLICATION ORDER BY ORDER_BY",
                new BeanPropertyRowMapper<SysApplication>(SysApplication.class));
    }
}
