/*
 * Sends JSON GET and POST calls to other applications over one shared RESTEasy client. Each
 * request carries the current thread's session id as a cookie, and the response is read into the
 * requested generic type and then closed.
 */
package ixrano.platform6.core.rest.client;

import ixrano.platform6.core.rest.resteasy.JsonContextResolver;
import ixrano.platform6.core.shiroSecurity.contextThread.ContextCommonHolder;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

/**
 * 调用其他应用的 REST 服务, 请求带上当前会话id
 */
public final class RestClient {

    /**
     * One client for the whole JVM with up to 20 pooled connections; registering
     * JsonContextResolver makes it use the same JSON mapper as the server side.
     */
    private static final Client CLIENT = ((ResteasyClientBuilder) ClientBuilder.newBuilder()).connectionPoolSize(20)
            .register(JsonContextResolver.class).build();

    private RestClient() {
    }

    public static <T> T doPost(String url, Object body, GenericType<T> type) {
        return read(request(url).post(Entity.entity(body, MediaType.APPLICATION_JSON_TYPE)), type);
    }

    public static <T> T doGet(String url, GenericType<T> type) {
        return read(request(url).get(), type);
    }

    private static Invocation.Builder request(String url) {
        Invocation.Builder builder = CLIENT.target(url).request(MediaType.APPLICATION_JSON_TYPE);
        // Read from the calling thread, so calls made on other threads send no session cookie
        // unless that thread set one.
        String sessionId = ContextCommonHolder.getCookeMid();
        if (sessionId != null) {
            builder.cookie(ContextCommonHolder.SESSION_COOKIE, sessionId);
        }
        return builder;
    }

    private static <T> T read(Response response, GenericType<T> type) {
        // Closing in finally releases the pooled connection even when the body cannot be converted
        // to the requested type.
        try {
            return response.readEntity(type);
        } finally {
            response.close();
        }
    }
}
