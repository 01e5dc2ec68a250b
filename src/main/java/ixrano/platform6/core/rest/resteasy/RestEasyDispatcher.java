/*
 * A RESTEasy servlet that serves Spring beans as JAX-RS resources. At startup it registers the
 * JSON resolver and the exception mapper, then adds each bean marked RestEasyController from the
 * root web context as a singleton resource.
 */
package ixrano.platform6.core.rest.resteasy;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;
import org.springframework.aop.support.AopUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * RESTEasy Servlet: 服务 Spring 容器中标注 {@link RestEasyController} 的 bean, 异常应答为 ResponseMsg
 */
public class RestEasyDispatcher extends HttpServletDispatcher {

    private static final long serialVersionUID = 1L;

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        // Runs first because it creates the dispatcher that the following lines configure.
        super.init(servletConfig);
        getDispatcher().getProviderFactory().registerProvider(JsonContextResolver.class);
        getDispatcher().getProviderFactory().registerProvider(ResponseMsgExceptionMapper.class);
        // Throws if the servlet context has no root Spring context, which stops the servlet from
        // starting.
        for (Object bean : WebApplicationContextUtils.getRequiredWebApplicationContext(servletConfig.getServletContext())
                .getBeansWithAnnotation(RestEasyController.class).values()) {
            // The JAX-RS annotations are read from the class behind any Spring proxy, while calls
            // still go to the bean itself, so proxy features such as transactions stay in effect.
            getDispatcher().getRegistry().addSingletonResource(bean, getDispatcher().getProviderFactory().getResourceBuilder()
                    .getRootResourceFromAnnotations(AopUtils.getTargetClass(bean)));
        }
    }
}
