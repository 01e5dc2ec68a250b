/*
 * Registers, under the bean name importEformfieldInfo, the import URL that ExcelImportController
 * looks up by that name and passes to the import page.
 */
package ixrano.platform6.modules.system.excelimport.eform;

import ixrano.platform6.core.excel.imp.inf.IExcelImportUrl;

import org.springframework.stereotype.Component;

/**
 * <p/>
 * Class: ImportEformField.java
 * </p>
 * <p/>
 * 〈表单模版字段导入地址〉
 * </p>
 */
@Component("importEformfieldInfo")
public class ImportEformField implements IExcelImportUrl
{
    @Override
    public String getUrl()
    {
        return "platform/eformfield/importfield";
    }

}
