/*
 * Describes one kind of import. It holds a fixed, read-only list of property names matched to
 * template columns by position, an ordered list of validation rules added after construction, and
 * the save operation that receives each row once it is validated.
 */
package ixrano.platform6.core.excel.imp.executor;

import ixrano.platform6.core.excel.imp.inf.ImportOpt;
import ixrano.platform6.core.excel.imp.inf.Validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Excel 导入执行器: 导入名称、模版各列对应的属性名、校验规则(按加入顺序执行)及保存操作
 */
public abstract class AbstractExecutor {

    private final String name;

    private final List<String> fields;

    private final List<Validate> validates = new ArrayList<Validate>();

    private ImportOpt importOpt;

    /**
     * @param name   导入名称, 记入导入历史
     * @param fields 模版从第一列起各列的属性名
     */
    protected AbstractExecutor(String name, String... fields) {
        this.name = name;
        // Wrapped read-only so the column order cannot change after construction; index i names
        // column i of the template.
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<String> getFields() {
        return fields;
    }

    public void addValidate(Validate validate) {
        validates.add(validate);
    }

    public List<Validate> getValidates() {
        // Returns the live list, so rules added later are seen by anyone already holding it.
        return validates;
    }

    public ImportOpt getImportOpt() {
        return importOpt;
    }

    public void setImportOpt(ImportOpt importOpt) {
        this.importOpt = importOpt;
    }
}
