/*
 * Spring bean named importLookupType that returns a constant handler path ending in
 * SysLookupTypeImportController's syslookuptypeimport/importLookuptype mapping.
 */
package ixrano.platform6.modules.system.excelimport.orguser;

import ixrano.platform6.core.excel.imp.inf.IExcelImportUrl;

import org.springframework.stereotype.Component;

@Component("importLookupType")
public class ImportLookupTypeUrl implements IExcelImportUrl {
    /**
     * @see ixrano.platform6.core.excel.imp.inf.IExcelImportUrl#getUrl()
     */
    @Override
    public String getUrl() {
        return "platform/syslookuptypeimport/importLookuptype";
    }
}
