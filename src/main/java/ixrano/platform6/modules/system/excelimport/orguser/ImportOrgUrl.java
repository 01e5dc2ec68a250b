/*
 * Spring bean named importOrgInfo whose only job is to return a constant handler path under
 * sysorgimport, separate from the new-organization one, for management-organization imports.
 */
package ixrano.platform6.modules.system.excelimport.orguser;

import ixrano.platform6.core.excel.imp.inf.IExcelImportUrl;

import org.springframework.stereotype.Component;

/**
 *  导入管理组织信息
 */
@Component("importOrgInfo")
public class ImportOrgUrl implements IExcelImportUrl {
    /**
     *<p>Title:  getUrl</p>
     *<p>Description:  设置导入后走该功能的地址</p>
     */
   @Override
    public String getUrl() {
        return "platform/sysorgimport/importOrg";
    } 
}
