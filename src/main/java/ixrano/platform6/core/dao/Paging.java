/*
 * Carries paging input (page number, page size, sort property and direction) into a query, and
 * carries its output (total row count and the rows of that page) back. HibernateDao.findPage reads
 * the input fields and fills the output fields.
 */
package ixrano.platform6.core.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Hibernate 分页参数及结果
 */
public class Paging<T> {

    /**
     * Page numbers start at 1. findPage computes the first row as (pageNo - 1) * pageSize, so page
     * 3 with size 10 starts at row 20.
     */
    private int pageNo = 1;

    private int pageSize = 10;

    /**
     * Null means the query has no order by clause. Any other value is copied into the HQL text as
     * it is.
     */
    private String orderBy;

    /**
     * Appended to the HQL right after orderBy, so it holds a sort direction such as asc or desc.
     */
    private String order = "asc";

    private long totalCount;

    /**
     * Starts as an empty list, so callers see no rows before a query has run.
     */
    private List<T> result = new ArrayList<T>();

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }
}
