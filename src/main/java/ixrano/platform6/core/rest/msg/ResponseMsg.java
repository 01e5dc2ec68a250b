/*
 * A generic REST reply that pairs a status code string with either a body or an error description.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/**
 * REST 响应: retCode 为 "200" 表示成功, 否则 errorDesc 为失败原因
 */
public class ResponseMsg<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as "200", so a new instance reads as success until a caller changes it.
     */
    private String retCode = "200";

    private String errorDesc;

    private T responseBody;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public T getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(T responseBody) {
        this.responseBody = responseBody;
    }
}
