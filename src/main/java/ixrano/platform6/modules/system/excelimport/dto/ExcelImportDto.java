package ixrano.platform6.modules.system.excelimport.dto;

import java.io.Serializable;

/**
 * <p/>
 * Class: ExcelImportDto.java
 * </p>
 * <p/>
 * 〈导入excel数据列格式化实体类〉
 * </p>
 */
public class ExcelImportDto implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** 列字段名 */
    private String field;

    /** 字典类型 */
    private String lookUpType;

    /** 格式化字符串 */
    private String formatStr;

    /**
     * <p/>
     * 〈获取 列字段名〉
     * </p>
     * 
     * @return
     */
    public String getField()
    {
        return field;
    }

    /**
     * <p/>
     * 〈设置 列字段名〉
     * </p>
     * 
     * @param field
     */
    public void setField(String field)
    {
        this.field = field;
    }

    /**
     * <p/>
     * 〈获取 字典类型〉
     * </p>
     * 
     * @return
     */
    public String getLookUpType()
    {
        return lookUpType;
    }

    /**
     * <p/>
     * 〈设置 字典类型〉
     * </p>
     * 
     * @param lookUpType
     */
    public void setLookUpType(String lookUpType)
    {
        this.lookUpType = lookUpType;
    }

    /**
     * <p/>
     * 〈获取 格式化字符串〉
     * </p>
     * 
     * @return
     */
    public String getFormatStr()
    {
        return formatStr;
    }

    /**
     * <p/>
     * 〈设置 格式化字符串〉
     * </p>
     * 
     * @param formatStr
     */
    public void setFormatStr(String formatStr)
    {
        this.formatStr = formatStr;
    }

}
