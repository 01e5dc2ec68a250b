/*
 * Spring bean named importRole whose only job is to return a constant handler path under
 * sysroleimport for role imports, through the IExcelImportUrl contract.
 */
package ixrano.platform6.modules.system.excelimport.orguser;

import ixrano.platform6.core.excel.imp.inf.IExcelImportUrl;

import org.springframework.stereotype.Component;

/**
 *  导入角色信息
 */
@Component("importRole")
public class ImportRoleUrl implements IExcelImportUrl {
    /**
     *<p>Title:  getUrl</p>
     *<p>Description:  设置导入后走该功能的地址</p>
     */
   @Override
    public String getUrl() {
        return "platform/sysroleimport/importRole";
    } 
}
