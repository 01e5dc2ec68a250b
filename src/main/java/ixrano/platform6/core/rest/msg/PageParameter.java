/*
 * Carries the page number, the page size and the total row count. The page count is derived from
 * these values.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/**
 * 分页参数: 页码从 1 开始
 */
public class PageParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to page 1 with 10 rows.
     */
    private int page = 1;

    private int rows = 10;

    /**
     * Stays 0 until the query result sets it.
     */
    private long totalCount;

    public PageParameter() {
    }

    public PageParameter(int page, int rows) {
        this.page = page;
        this.rows = rows;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getTotalPage() {
        // Rounds up: 25 rows at 10 per page gives (25 + 9) / 10 = 3. A size of 0 or less gives 0
        // instead of dividing by zero.
        return rows <= 0 ? 0 : (totalCount + rows - 1) / rows;
    }
}
