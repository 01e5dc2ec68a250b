/*
 * Holds one system log entry and also serves as a query-condition holder, in which syslogTimeBegin
 * and syslogTimeEnd bound the time range. convert rewrites the operation, result and log type
 * codes in place as display names. toString lists the non-empty query conditions as label:value
 * pairs. Because convert overwrites the fields, toString called after convert shows names instead
 * of codes.
 */
package ixrano.platform6.api.syslog.dto;

import ixrano.platform6.core.domain.BeanDTO;
import ixrano.platform6.core.properties.PlatformConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统日志; syslogTimeBegin、syslogTimeEnd 只用于查询
 */
public class SysLog extends BeanDTO {

    private static final long serialVersionUID = 1L;

    /**
     * Maps each OpType enum name to its display label. It is filled once in the static block and
     * only read by convert.
     */
    private static final Map<String, String> OP_NAMES = new HashMap<String, String>();

    static {
        OP_NAMES.put(PlatformConstant.OpType.insert.name(), "新增");
        OP_NAMES.put(PlatformConstant.OpType.update.name(), "修改");
        OP_NAMES.put(PlatformConstant.OpType.delete.name(), "删除");
        OP_NAMES.put(PlatformConstant.OpType.select.name(), "查询");
        OP_NAMES.put(PlatformConstant.OpType.login.name(), "登录");
        OP_NAMES.put(PlatformConstant.OpType.logout.name(), "注销");
    }

    private String id;

    private String syslogTitle;

    private String syslogContent;

    private String syslogFormid;

    private String syslogModule;

    private String syslogSecretlevel;

    private String syslogTable;

    private String sysApplicationId;

    private String syslogIsGd;

    /**
     * When the entry was written. This is separate from syslogTimeBegin and syslogTimeEnd, which
     * only bound queries.
     */
    private Date syslogTime;

    /**
     * Log type code; convert replaces it with its label from PlatformConstant.logTypeMap when one
     * exists.
     */
    private String syslogType;

    /**
     * An OpType name such as insert, until convert swaps in its label.
     */
    private String syslogOp;

    /**
     * The OpResult name success or failure, until convert swaps in 成功 or 失败.
     */
    private String syslogResult;

    private String syslogIp;

    private String syslogUsername;

    private String syslogUsernameZh;

    private String orgIdentity;

    private Date syslogTimeBegin;

    private Date syslogTimeEnd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSyslogTitle() {
        return syslogTitle;
    }

    public void setSyslogTitle(String syslogTitle) {
        this.syslogTitle = syslogTitle;
    }

    public String getSyslogContent() {
        return syslogContent;
    }

    public void setSyslogContent(String syslogContent) {
        this.syslogContent = syslogContent;
    }

    public String getSyslogFormid() {
        return syslogFormid;
    }

    public void setSyslogFormid(String syslogFormid) {
        this.syslogFormid = syslogFormid;
    }

    public String getSyslogModule() {
        return syslogModule;
    }

    public void setSyslogModule(String syslogModule) {
        this.syslogModule = syslogModule;
    }

    public String getSyslogSecretlevel() {
        return syslogSecretlevel;
    }

    public void setSyslogSecretlevel(String syslogSecretlevel) {
        this.syslogSecretlevel = syslogSecretlevel;
    }

    public String getSyslogTable() {
        return syslogTable;
    }

    public void setSyslogTable(String syslogTable) {
        this.syslogTable = syslogTable;
    }

    public String getSysApplicationId() {
        return sysApplicationId;
    }

    public void setSysApplicationId(String sysApplicationId) {
        this.sysApplicationId = sysApplicationId;
    }

    public String getSyslogIsGd() {
        return syslogIsGd;
    }

    public void setSyslogIsGd(String syslogIsGd) {
        this.syslogIsGd = syslogIsGd;
    }

    public Date getSyslogTime() {
        return syslogTime;
    }

    public void setSyslogTime(Date syslogTime) {
        this.syslogTime = syslogTime;
    }

    public String getSyslogType() {
        return syslogType;
    }

    public void setSyslogType(String syslogType) {
        this.syslogType = syslogType;
    }

    public String getSyslogOp() {
        return syslogOp;
    }

    public void setSyslogOp(String syslogOp) {
        this.syslogOp = syslogOp;
    }

    public String getSyslogResult() {
        return syslogResult;
    }

    public void setSyslogResult(String syslogResult) {
        this.syslogResult = syslogResult;
    }

    public String getSyslogIp() {
        return syslogIp;
    }

    public void setSyslogIp(String syslogIp) {
        this.syslogIp = syslogIp;
    }

    public String getSyslogUsername() {
        return syslogUsername;
    }

    public void setSyslogUsername(String syslogUsername) {
        this.syslogUsername = syslogUsername;
    }

    public String getSyslogUsernameZh() {
        return syslogUsernameZh;
    }

    public void setSyslogUsernameZh(String syslogUsernameZh) {
        this.syslogUsernameZh = syslogUsernameZh;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    public Date getSyslogTimeBegin() {
        return syslogTimeBegin;
    }

    public void setSyslogTimeBegin(Date syslogTimeBegin) {
        this.syslogTimeBegin = syslogTimeBegin;
    }

    public Date getSyslogTimeEnd() {
        return syslogTimeEnd;
    }

    public void setSyslogTimeEnd(Date syslogTimeEnd) {
        this.syslogTimeEnd = syslogTimeEnd;
    }

    /**
     * 把操作类型、操作结果和日志类型的编码换成名称, 用于显示
     */
    public void convert() {
        // getOrDefault keeps unknown or null codes as they are, so convert never blanks a field:
        // "delete" becomes 删除 and "export" stays "export".
        syslogOp = OP_NAMES.getOrDefault(syslogOp, syslogOp);
        // The comparison is written as constant.equals(field), so a null result passes through
        // unchanged, as does any value other than success or failure.
        syslogResult = PlatformConstant.OpResult.success.name().equals(syslogResult) ? "成功"
                : PlatformConstant.OpResult.failure.name().equals(syslogResult) ? "失败" : syslogResult;
        syslogType = PlatformConstant.logTypeMap.getOrDefault(syslogType, syslogType);
    }

    /**
     * @return 非空的查询条件, 如 "标题:导入, 操作人:张三"
     */
    @Override
    public String toString() {
        // Output follows the order of the named array, then the two time bounds. A null or empty
        // field is left out, so a condition object with nothing set gives an empty string.
        List<String> conditions = new ArrayList<String>();
        String[][] named = {{"标题", syslogTitle}, {"模块", syslogModule}, {"操作人", syslogUsernameZh}, {"IP", syslogIp},
                {"日志类型", syslogType}, {"操作类型", syslogOp}, {"操作结果", syslogResult}};
        for (String[] condition : named) {
            if (condition[1] != null && !condition[1].isEmpty()) {
                conditions.add(condition[0] + ":" + condition[1]);
            }
        }
        // A fresh SimpleDateFormat is made on each call because that class is not thread-safe to
        // share. Its pattern matches the one MybatisUtil uses for dates.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (syslogTimeBegin != null) {
            conditions.add("开始时间:" + format.format(syslogTimeBegin));
        }
        if (syslogTimeEnd != null) {
            conditions.add("结束时间:" + format.format(syslogTimeEnd));
        }
        return String.join(", ", conditions);
    }
}
