package ixrano.platform6.core.excel.imp.inf;

/**
 * 一种 Excel 导入: Spring bean 名为导入类别, 导入页面把数据提交到 {@link #getUrl()}
 */
public interface IExcelImportUrl {

    /** 导入地址, 相对于应用根路径, 如 platform/sysdeptimport/importDept */
    String getUrl();
}
