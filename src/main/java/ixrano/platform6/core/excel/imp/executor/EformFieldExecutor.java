package ixrano.platform6.core.excel.imp.executor;

/**
 * 表单模版字段导入; 模版列: 字段名, 字段中文名, 字段类型, 是否显示, 是否必填, 是否可见, 是否可编辑, 列表是否显示,
 * 详细页是否显示, 是否查询条件, 下拉类型(无/只选/参选)
 */
public class EformFieldExecutor extends AbstractExecutor {

    public EformFieldExecutor(String name) {
        super(name, "colName", "colLabel", "colType", "colIsDisplay", "colIsMust", "colIsVisible", "colIsEdit", "colIsTabVisible",
                "colIsDetail", "colIsSearch", "colDropdownType");
    }
}
