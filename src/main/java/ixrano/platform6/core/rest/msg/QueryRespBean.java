/*
 * Carries one page of results together with its paging data. When the list is a MyBatis Page, the
 * paging data is taken from it.
 */
package ixrano.platform6.core.rest.msg;

import ixrano.platform6.core.mybatis.pagehelper.Page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询结果: 当页数据及分页参数
 */
public class QueryRespBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to page 1, 10 rows, total 0, which is what a plain list result keeps.
     */
    private PageParameter pageParameter = new PageParameter();

    private List<T> result = new ArrayList<T>();

    public PageParameter getPageParameter() {
        return pageParameter;
    }

    public void setPageParameter(PageParameter pageParameter) {
        this.pageParameter = pageParameter;
    }

    public List<T> getResult() {
        return result;
    }

    /**
     * result 为一页 MyBatis 分页结果时, 分页参数取其页码、行数和总行数
     */
    public void setResult(List<T> result) {
        this.result = result;
        // Replaces any pageParameter set earlier, so calling setPageParameter before setResult has
        // no effect for Page results.
        if (result instanceof Page) {
            Page<T> page = (Page<T>) result;
            pageParameter = new PageParameter(page.getPageNum(), page.getPageSize());
            pageParameter.setTotalCount(page.getTotal());
        }
    }
}
