/*
 * Turns any exception thrown by a REST resource into a JSON ResponseMsg. The HTTP status and
 * retCode carry the same code, and the exception message becomes errorDesc.
 */
package ixrano.platform6.core.rest.resteasy;

import ixrano.platform6.core.rest.msg.ResponseMsg;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST 资源的异常应答为 ResponseMsg: retCode 为 HTTP 状态码, errorDesc 为异常信息
 */
@Provider
public class ResponseMsgExceptionMapper implements ExceptionMapper<Exception> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResponseMsgExceptionMapper.class);

    @Override
    public Response toResponse(Exception exception) {
        // A WebApplicationException keeps its own status, for example 404 gives retCode "404";
        // every other exception gives 500.
        int status = exception instanceof javax.ws.rs.WebApplicationException
                ? ((javax.ws.rs.WebApplicationException) exception).getResponse().getStatus() : 500;
        LOGGER.error("REST 调用失败", exception);
        ResponseMsg<Void> message = new ResponseMsg<Void>();
        message.setRetCode(String.valueOf(status));
        // Null when the exception has no message.
        message.setErrorDesc(exception.getMessage());
        return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE).entity(message).build();
    }
}
