package ixrano.platform6.core.rest.msg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询结果: 当页数据及分页参数
 */
public class QueryRespBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;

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

    public void setResult(List<T> result) {
        this.result = result;
    }
}
