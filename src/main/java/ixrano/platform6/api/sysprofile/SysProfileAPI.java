package ixrano.platform6.api.sysprofile;

/**
 * 应用的系统配置
 */
public interface SysProfileAPI {

    /** 应用中配置编码的值, 没有时为 null */
    String getProfileValueByCodeByAppId(String profileCode, String appId);
}
