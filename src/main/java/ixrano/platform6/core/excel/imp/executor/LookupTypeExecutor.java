package ixrano.platform6.core.excel.imp.executor;

/**
 * 通用代码导入(主从表, 前 5 列为代码类型); 模版列: 代码类型, 代码类型名称, 使用范围, 状态, 描述, 代码编码, 代码名称,
 * 显示顺序, 代码状态
 */
public class LookupTypeExecutor extends AbstractExecutor {

    public LookupTypeExecutor(String name) {
        super(name, "lookupType", "lookupTypeName", "usageModifier", "validFlag", "remark", "lookupCode", "lookupName",
                "displayOrder", "validFlag");
    }
}
