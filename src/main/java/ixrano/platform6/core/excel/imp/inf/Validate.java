package ixrano.platform6.core.excel.imp.inf;

/**
 * 行数据的校验规则
 */
public interface Validate {

    /**
     * @param value 本行 {@link #getField()} 列的值(字符串, 空单元格为 "")
     * @return true 表示校验不通过, 本行不导入
     */
    boolean validate(Object value);

    /** 校验不通过时的错误信息, 在 validate 之后读取 */
    String getErrorMag();

    /** 校验的列, 即导入对象的属性名 */
    String getField();
}
