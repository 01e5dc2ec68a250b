/*
 * The base for download views: it sets a Content-Disposition header that marks the response as an
 * attachment with a UTF-8 file name.
 */
package ixrano.platform6.core.web.view;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractView;

/**
 * 以附件下载的视图
 */
public abstract class DownloadView extends AbstractView {

    /** 设置下载的文件名(UTF-8) */
    protected void attachment(HttpServletResponse response, String fileName) {
        // URLEncoder turns spaces into +, which browsers do not decode in file names, so "a b.txt"
        // becomes "a%20b.txt"; the same text fills both the plain filename and the RFC 5987
        // filename*.
        String encoded = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
    }
}
