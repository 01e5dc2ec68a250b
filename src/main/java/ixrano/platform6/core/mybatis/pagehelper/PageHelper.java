/*
 * Keeps pagination parameters per thread. startPage stores them, PageInterceptor takes and removes
 * them on the next query, and clearPage discards them if no query used them.
 */
package ixrano.platform6.core.mybatis.pagehelper;

import ixrano.platform6.core.rest.msg.PageParameter;

/**
 * 分页: startPage 之后本线程的下一个 MyBatis 查询由 PageInterceptor 分页, 结果为 Page
 */
public final class PageHelper {

    private static final ThreadLocal<PageParameter> LOCAL_PAGE = new ThreadLocal<PageParameter>();

    private PageHelper() {
    }

    public static void startPage(PageParameter pageParameter) {
        LOCAL_PAGE.set(pageParameter);
    }

    /** 清除本线程未被查询用掉的分页参数 */
    public static void clearPage() {
        LOCAL_PAGE.remove();
    }

    /** 取出并清除本线程的分页参数 */
    static PageParameter takePage() {
        // Removing the parameters before returning makes them apply to one query only, so a second
        // query on the same thread is not paged.
        PageParameter page = LOCAL_PAGE.get();
        LOCAL_PAGE.remove();
        return page;
    }
}
