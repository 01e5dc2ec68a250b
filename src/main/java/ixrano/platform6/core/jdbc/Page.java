/*
 * Holds a JDBC paging request and its result, defaulting to page 1 with 10 rows; the query code
 * fills in the count and the row list.
 */
package ixrano.platform6.core.jdbc;

import java.util.ArrayList;
import java.util.List;

/**
 * JDBC 分页: 请求参数 page(页码, 从 1 起)、rows(每页行数), 结果为总行数及本页数据
 */
public class Page<T> {

    private int page = 1;

    private int rows = 10;

    private long entityCount;

    private List<T> entities = new ArrayList<T>();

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

    public long getEntityCount() {
        return entityCount;
    }

    public void setEntityCount(long entityCount) {
        this.entityCount = entityCount;
    }

    public List<T> getEntities() {
        return entities;
    }

    public void setEntities(List<T> entities) {
        this.entities = entities;
    }

    /** 总页数 */
    public long getPageCount() {
        // Rounds up by adding rows - 1 before dividing. For example, 21 records at 10 rows give 3
        // pages; non-positive rows give 0 instead of dividing by zero.
        return rows <= 0 ? 0 : (entityCount + rows - 1) / rows;
    }
}
