/*
 * An immutable JSON result holding a success or failure flag and an optional message.
 */
package ixrano.platform6.core.web;

import ixrano.platform6.core.properties.PlatformConstant;

/**
 * JSON 操作结果: flag 及提示信息
 */
public class IxranoResponseBody {

    private final PlatformConstant.OpResult flag;

    private final String msg;

    public IxranoResponseBody(PlatformConstant.OpResult flag) {
        // Leaves the message null.
        this(flag, null);
    }

    public IxranoResponseBody(PlatformConstant.OpResult flag, String msg) {
        this.flag = flag;
        this.msg = msg;
    }

    public PlatformConstant.OpResult getFlag() {
        return flag;
    }

    public String getMsg() {
        return msg;
    }
}
