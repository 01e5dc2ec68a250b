/*
 * Holds the platform's fixed enums and the display names of the log types. The lowercase enum
 * names are used directly as keys and codes: OpType names form log switch keys, FixedRole names
 * are role codes, and LogType names key logTypeMap.
 */
package ixrano.platform6.core.properties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 平台常量
 */
public final class PlatformConstant {

    /** 操作类型, name() 组成日志开关的配置键 log.&lt;name&gt; */
    public enum OpType {
        /**
         * Lowercase on purpose: for example, update gives the key log.update.
         */
        insert, update, delete, select, login, logout
    }

    /** 操作结果 */
    public enum OpResult {
        success, failure
    }

    /** 日志类型 */
    public enum LogType {
        module_operate, safety_audit, safety_manage, system_manage
    }

    /** 三员及平台管理员的固定角色, code 即 SysRole.roleCode */
    public enum FixedRole {
        /**
         * Each constant's name is the role code stored for that role, for example safety_auditor.
         */
        platform_manager, system_manager, safety_manager, safety_auditor;

        public String getCode() {
            return name();
        }
    }

    /** 日志类型名称 */
    public static final Map<String, String> logTypeMap = new LinkedHashMap<String, String>();

    static {
        // LinkedHashMap iterates in this insertion order, not the enum order, so lists built from
        // it show module_operate, system_manage, safety_audit, safety_manage.
        logTypeMap.put(LogType.module_operate.name(), "业务操作");
        logTypeMap.put(LogType.system_manage.name(), "系统管理");
        logTypeMap.put(LogType.safety_audit.name(), "安全审计");
        logTypeMap.put(LogType.safety_manage.name(), "安全管理");
    }

    private PlatformConstant() {
    }
}
