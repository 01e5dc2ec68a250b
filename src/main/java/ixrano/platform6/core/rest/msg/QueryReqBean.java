/*
 * Pairs the paging settings with caller-defined search criteria of type T.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/**
 * 分页查询请求: 分页参数及查询条件
 */
public class QueryReqBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike QueryRespBean, this starts out null, so readers must handle a request that has no
     * paging.
     */
    private PageParameter pageParameter;

    private T searchParams;

    public PageParameter getPageParameter() {
        return pageParameter;
    }

    public void setPageParameter(PageParameter pageParameter) {
        this.pageParameter = pageParameter;
    }

    public T getSearchParams() {
        return searchParams;
    }

    public void setSearchParams(T searchParams) {
        this.searchParams = searchParams;
    }
}
