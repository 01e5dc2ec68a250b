package ixrano.platform6.core.excel.imp.executor;

/**
 * 组织导入; 模版列: 组织名称, 组织编码, 上级组织编码, 排序, 工作日历(yyyy-MM-dd), 组织描述, 办公地点, 状态, 是否多组织(是/否)
 */
public class OrgExecutor extends AbstractExecutor {

    public OrgExecutor(String name) {
        super(name, "orgName", "orgCode", "parentOrgId", "orderBy", "workCalendarId", "orgDesc",
                "orgPlace", "validFlag", "isMulOrg");
    }
}
