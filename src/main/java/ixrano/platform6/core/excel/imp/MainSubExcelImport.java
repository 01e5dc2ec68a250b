/*
 * Splits each spreadsheet row at a column boundary into a main record and a sub record and imports
 * each one through the inherited importRecord. Whether the latest main record went in is carried
 * across rows, so a sub-only row is rejected when its main record failed.
 */
package ixrano.platform6.core.excel.imp;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 主从表 Excel 导入: 每行前 mainColCnt 列为主数据, 其余列为从数据, 各成一条数据, 校验规则只对含其列的数据执行.
 * 主数据列不全为空的行先导入主数据, 再导入本行的从数据; 主数据列全为空的行只有从数据, 属于上方最近的主数据.
 * 主数据未导入(校验不通过或保存失败)时, 其从数据不导入, 记为失败
 */
public class MainSubExcelImport extends ExcelImport {

    /** 主数据未导入时其从数据的错误信息 */
    public static final String MAIN_FAILED = "因对应的主数据有误，跳过此行";

    private int mainColCnt;

    /**
     * Set by the last row that had main data and read by the rows after it; it starts false, so a
     * sub-only row before any main row gets MAIN_FAILED.
     */
    private boolean mainImported;

    public void setMainColCnt(int mainColCnt) {
        this.mainColCnt = mainColCnt;
    }

    @Override
    protected List<String> importRow(List<String> values, Set<Integer> badColumns) {
        List<String> messages = new ArrayList<String>();
        if (!isBlank(values, 0, mainColCnt)) {
            messages.addAll(importRecord(values, 0, mainColCnt, badColumns));
            mainImported = messages.isEmpty();
        }
        if (!isBlank(values, mainColCnt, values.size())) {
            if (mainImported) {
                messages.addAll(importRecord(values, mainColCnt, values.size(), badColumns));
            } else {
                messages.add(MAIN_FAILED);
            }
        }
        return messages;
    }
}
