package ixrano.platform6.core.excel.imp.inf;

import java.util.Map;

/**
 * 校验通过的一行数据的保存操作
 */
public interface ImportOpt {

    /**
     * @param data 属性名到单元格值的映射, 可修改
     * @throws Exception 本行导入失败, 异常信息为错误信息
     */
    void import2Db(Map<String, Object> data) throws Exception;
}
