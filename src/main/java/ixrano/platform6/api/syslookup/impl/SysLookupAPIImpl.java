package ixrano.platform6.api.syslookup.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysLookupSimpleVo;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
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

    @Override
    public String getNameByLooupTypeCodeAndLooupCodeByAppId(String lookupType, String lookupCode, String appId) {
        return DataAccessUtils.singleResult(jdbcTemplate.queryForList("SELECT l.LOOKUP_NAME FROM SYS_LOOKUP l"
                + " JOIN SYS_LOOKUP_TYPE t ON t.ID = l.SYS_LOOKUP_TYPE_ID WHERE t.LOOKUP_TYPE = ? AND l.LOOKUP_CODE = ?"
                + " AND t.SYS_APPLICATION_ID = ? AND l.SYS_LANGUAGE_CODE = ?",
                String.class, lookupType, lookupCode, appId, SessionHelper.getSystemDefaultLanguageCode()));
    }

    @Override
    public Collection<SysLookupSimpleVo> getLookUpListByTypeByAppIdWithLg(String lookupType, String appId, String lang) {
        return jdbcTemplate.query("SELECT l.LOOKUP_CODE, l.LOOKUP_NAME FROM SYS_LOOKUP l"
                + " JOIN SYS_LOOKUP_TYPE t ON t.ID = l.SYS_LOOKUP_TYPE_ID WHERE t.LOOKUP_TYPE = ? AND t.SYS_APPLICATION_ID = ?"
                + " AND l.SYS_LANGUAGE_CODE = ? AND l.VALID_FLAG = '1' ORDER BY l.DISPLAY_ORDER",
                new BeanPropertyRowMapper<SysLookupSimpleVo>(SysLookupSimpleVo.class), lookupType, appId, lang);
    }
}
