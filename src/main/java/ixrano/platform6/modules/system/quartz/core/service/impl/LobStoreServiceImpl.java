/*
 * Stores byte arrays in table sys_lob_store through JdbcTemplate, each under a fresh id from
 * ComUtil.getId that serves as its key. The template must be set before any method is called.
 */
package ixrano.platform6.modules.system.quartz.core.service.impl;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.modules.system.quartz.core.service.LobStoreService;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 存在数据库表 sys_lob_store 中的大对象
 */
public class LobStoreServiceImpl implements LobStoreService {

    private JdbcTemplate jdbcTemplate;

    @Override
    public String storeBytes(byte[] bytes) {
        String key = ComUtil.getId();
        jdbcTemplate.update("INSERT INTO sys_lob_store (id_, bytes_) VALUES (?, ?)", key, bytes);
        return key;
    }

    @Override
    public byte[] getBytes(String key) {
        // singleResult gives null when no row matches and throws when more than one row has this
        // key.
        return DataAccessUtils.singleResult(jdbcTemplate.queryForList("SELECT bytes_ FROM sys_lob_store WHERE id_ = ?", byte[].class, key));
    }

    @Override
    public void delete(String key) {
        jdbcTemplate.update("DELETE FROM sys_lob_store WHERE id_ = ?", key);
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
}
