/*
 * Decides whether three-role administration is on, from the current application's
 * PLATFORM_V6_SANYUAN profile value.
 */
package ixrano.platform6.api.sanyuan.impl;

import ixrano.platform6.api.sanyuan.SanYuanAPI;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysprofile.SysProfileAPI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 三员管理: 本应用的配置 PLATFORM_V6_SANYUAN 为 true 时启用
 */
@Service
public class SanYuanAPIImpl implements SanYuanAPI {

    @Autowired
    private SysProfileAPI sysProfileAPI;

    @Override
    public boolean sanYuanEnable() {
        // The constant comes first, so a null or missing value gives false. Only the exact string
        // true enables it; TRUE gives false.
        return "true".equals(sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_SANYUAN", SessionHelper.getApplicationId()));
    }
}
