/*
 * Gives every request the view name jsonView, so controllers that set no view get a JSON response.
 */
package ixrano.platform6.core.web;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.RequestToViewNameTranslator;

/**
 * 没有视图名的 ModelAndView 使用 JSON 视图 jsonView
 */
public class JsonViewNameTranslator implements RequestToViewNameTranslator {

    @Override
    public String getViewName(HttpServletRequest request) {
        // Does not depend on the request.
        return "jsonView";
    }
}
