package ixrano.platform6.core.excel.imp.executor;

/**
 * 岗位导入; 模版列: 岗位编码, 岗位名称, 排序
 */
public class PositionExecutor extends AbstractExecutor {

    public PositionExecutor(String name) {
        super(name, "positionCode", "positionName", "orderBy");
    }
}
