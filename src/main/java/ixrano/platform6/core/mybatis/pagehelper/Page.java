/*
 * A list of one page's rows that also carries the page number, page size and total row count, so
 * callers can keep treating the query result as a List.
 */
package ixrano.platform6.core.mybatis.pagehelper;

import java.util.ArrayList;

/**
 * 一页查询结果及总行数
 */
public class Page<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    private int pageNum;

    private int pageSize;

    private long total;

    public Page() {
    }

    public Page(int pageNum, int pageSize, long total) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.total = total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getTotal() {
        return total;
    }
}
