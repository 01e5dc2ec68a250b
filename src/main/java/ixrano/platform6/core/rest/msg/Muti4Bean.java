/*
 * Adds a fourth slot, dto4 of type D, to the three inherited ones.
 */
package ixrano.platform6.core.rest.msg;

/**
 * 装 4 个对象的 REST 消息体
 */
public class Muti4Bean<A, B, C, D> extends Muti3Bean<A, B, C> {

    private static final long serialVersionUID = 1L;

    private D dto4;

    public D getDto4() {
        return dto4;
    }

    public void setDto4(D dto4) {
        this.dto4 = dto4;
    }
}
