/*
 * One page of query results: a fixed 1-based page index and size, a total row count and the rows
 * of this page, which start as an empty list.
 */
package ixrano.platform6.modules.system.quartz.core.pagination;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询的一页: 页码从 1 开始
 */
public class Pagination<T> {

    private final int pageIndex;

    private final int pageSize;

    /**
     * Total rows across all pages, not the size of results; it stays 0 until set.
     */
    private int totalCount;

    private List<T> results = new ArrayList<T>();

    public Pagination(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }
}
