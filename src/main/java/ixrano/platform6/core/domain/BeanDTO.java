/*
 * A base type for data transfer objects that adds no members to BeanBase.
 */
package ixrano.platform6.core.domain;

/**
 * 数据传输对象基类
 */
public class BeanDTO extends BeanBase {

    private static final long serialVersionUID = 1L;
}
