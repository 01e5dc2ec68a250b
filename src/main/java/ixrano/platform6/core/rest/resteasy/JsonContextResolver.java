/*
 * Supplies the JSON mapper for REST. RestClient and RestEasyDispatcher both register this
 * resolver.
 */
package ixrano.platform6.core.rest.resteasy;

import ixrano.platform6.commons.utils.JsonHelper;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * REST 的服务端和客户端都用平台的 JSON 转换(忽略未知属性)
 */
@Provider
public class JsonContextResolver implements ContextResolver<ObjectMapper> {

    @Override
    public ObjectMapper getContext(Class<?> type) {
        // Ignores the type, so every class is read and written with JsonHelper.getBaseInstance().
        return JsonHelper.getBaseInstance();
    }
}
