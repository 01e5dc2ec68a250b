/*
 * Streams the File under model key filePath as an attachment. A missing entry, a missing file or a
 * directory gets 404.
 */
package ixrano.platform6.core.web.view;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 视图 file.down: 下载模型 filePath 指定的文件; 文件不存在时应答 404
 */
public class FileDownView extends DownloadView {

    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        File file = (File) model.get("filePath");
        // isFile() is false for directories as well as for missing paths.
        if (file == null || !file.isFile()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The type is guessed from the file's extension, with octet-stream when the servlet
        // container does not know it.
        String type = request.getServletContext().getMimeType(file.getName());
        response.setContentType(type == null ? "application/octet-stream" : type);
        attachment(response, file.getName());
        // The long variant keeps the length correct for files over 2 GB.
        response.setContentLengthLong(file.length());
        Files.copy(file.toPath(), response.getOutputStream());
    }
}
