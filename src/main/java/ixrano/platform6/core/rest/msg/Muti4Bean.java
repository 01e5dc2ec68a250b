package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/**
 * 装 4 个对象的 REST 消息体
 */
public class Muti4Bean<A, B, C, D> implements Serializable {

    private static final long serialVersionUID = 1L;

    private A dto1;

    private B dto2;

    private C dto3;

    private D dto4;

    public A getDto1() {
        return dto1;
    }

    public void setDto1(A dto1) {
        this.dto1 = dto1;
    }

    public B getDto2() {
        return dto2;
    }

    public void setDto2(B dto2) {
        this.dto2 = dto2;
    }

    public C getDto3() {
        return dto3;
    }

    public void setDto3(C dto3) {
        this.dto3 = dto3;
    }

    public D getDto4() {
        return dto4;
    }

    public void setDto4(D dto4) {
        this.dto4 = dto4;
    }
}
