/*
 * Adds a fifth slot, dto5 of type E, to the four inherited ones.
 */
package ixrano.platform6.core.rest.msg;

/**
 * 装 5 个对象的 REST 消息体
 */
public class Muti5Bean<A, B, C, D, E> extends Muti4Bean<A, B, C, D> {

    private static final long serialVersionUID = 1L;

    private E dto5;

    public E getDto5() {
        return dto5;
    }

    public void setDto5(E dto5) {
        this.dto5 = dto5;
    }
}
