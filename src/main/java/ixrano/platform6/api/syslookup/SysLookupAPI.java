package ixrano.platform6.api.syslookup;

/**
 * 通用代码
 */
public interface SysLookupAPI {

    /** 密级为 userSecretLevel 的用户能否处理密级为 secretLevel 的数据 */
    boolean isRelation(String secretLevel, String userSecretLevel);

    /** 应用中某类通用代码的某个编码的名称, 没有时为 null */
    String getNameByLooupTypeCodeAndLooupCodeByAppId(String lookupType, String lookupCode, String appId);
}
