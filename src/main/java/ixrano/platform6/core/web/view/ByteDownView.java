/*
 * Sends the byte array under model key byte as an octet-stream attachment named by model key name.
 */
package ixrano.platform6.core.web.view;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 视图 byte.down: 把模型 byte 以文件名 name 下载
 */
public class ByteDownView extends DownloadView {

    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        byte[] bytes = (byte[]) model.get("byte");
        response.setContentType("application/octet-stream");
        attachment(response, (String) model.get("name"));
        // Headers and length are set before the body is written, because writing commits the
        // response; the model must hold a byte[], otherwise this fails.
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }
}
