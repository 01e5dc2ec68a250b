/*
 * Accepts a multipart upload in a part named "file" and answers with a JSON object. doPost reads
 * the storage mode and record metadata from request parameters, parses the body under a size cap,
 * and passes the file to one of four savers chosen by save_type: a database blob, a file under
 * doccenterPath, FastDFS, or a fallback blob saver. Each saver fills a SysFileUpload record from
 * the same parameters, inserts it through SysFileUploadService and returns its id. Three of them
 * then call the after-save hook when one is configured. doPost turns the id into a download URL,
 * or reports code 0 when a saver throws.
 */
package ixrano.platform6.modules.system.sysfileupload.action;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.FileUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.commons.utils.ViewUtil;
import ixrano.platform6.core.dao.hibernate.CommonHibernateDao2;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.fastdfs.utils.FastDfsUtil;
import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;
import ixrano.platform6.modules.system.sysfileupload.service.SwfUploadEvent;
import ixrano.platform6.modules.system.sysfileupload.service.SwfUploadService;
import ixrano.platform6.modules.system.sysfileupload.service.SysFileUploadService;
import ixrano.platform6.modules.system.sysfileupload.util.FileEncryptUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Blob;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.util.Streams;
import org.hibernate.LobHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

public class ImUploadServlet extends HttpServlet {
    private static final long serialVersionUID = 6563361475959498747L;
    Logger log = LoggerFactory.getLogger(ImUploadServlet.class);

    // 设置格式化尺寸的最大值变量
    public Long attachMaxSize = 1024 * 1024 * 1024L;

    /**
     * 1024 * 200 * 1024 = 209,715,200 bytes, which is 200 MiB.
     */
    public Long attchUploadSize = 1024 * 200 * 1024L;

    /**
     * Read once when the class loads. Disk saves build all their directories under this root.
     */
    public static final String doccenterPath = PlatformProperties.getProperty("doccenter.path");

    /**
     * These beans are looked up when the container constructs the servlet, so the Spring context
     * must already be running by then.
     */
    private SwfUploadService swfUploadService = SpringFactory.getBean(SwfUploadService.class);

    private SysFileUploadService sysFileUploadService = SpringFactory.getBean(SysFileUploadService.class);

    /**
     * Fetched once per servlet instance and may be null. The database, disk and fallback savers
     * check it before calling it. The FastDFS saver never calls it.
     */
    private SwfUploadEvent swfUploadEvent = swfUploadService.getAfterEvent();

    public ImUploadServlet() {
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The encoding must be set before getWriter is called, or the writer does not use UTF-8.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");
        PrintWriter out = response.getWriter();

        // 保存方式，true:保存数据库；false:保存磁盘
        String save_type = request.getParameter("save_type");
        // 加密标识，true:加密;false:不加密
        String encryption = request.getParameter("encryption") == null ? "" : request.getParameter("encryption");
        // 文件大小上限，未传时使用attachMaxSize
        Long fileSizeLimit = request.getParameter("file_size_limit") == null ? attachMaxSize : Math.min(attachMaxSize, Long.valueOf(request.getParameter("file_size_limit")));

        String fileuploadBusinessId = request.getParameter("form_id"); // 组件唯一标识id
        //从文件上传组件传来的节点id的值
        String nodeId = request.getParameter("nodeId");
        String fileuploadBusinessTableName = request.getParameter("form_code");
        String secret = request.getParameter("secret"); // 密级
        String category = request.getParameter("category"); // 附件类别
        // A missing size becomes "0", which below means "use the real byte count of the upload".
        String size = request.getParameter("size") == null ? "0" : request.getParameter("size");
        // Stays null when the upload is empty or the saver throws. In that case the response URL
        // carries the text "null".
        String fileId = null;
        // 保存文件的标识，等于1的时候文件记录的ATTRIBUTE_02置为1
        String markProcess = request.getParameter("markProcess");

        // Savers put fileType here so that doPost can add it to the response after the save.
        Map<String, Object> resultMap = new HashMap<String, Object>();


        // 把request对象变为MultipartHttpServletRequest对象
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();
        // The cap is file_size_limit limited to attachMaxSize, which is 1,073,741,824 bytes. For
        // example, 5242880 stays 5 MiB, while 5000000000 is cut to 1 GiB. A value that is not a
        // number throws NumberFormatException before this line.
        multipartResolver.setMaxUploadSize(fileSizeLimit);
        // Parsing happens outside the try block, so an upload over the cap or a malformed body
        // ends in an exception instead of the code 0 JSON.
        MultipartHttpServletRequest multipartHttpServletRequest = multipartResolver.resolveMultipart(request);

        // 获得名为"file"的文件
        MultipartFile multipartFile = multipartHttpServletRequest.getFile("file");
        //未传文件大小字节数时取上传文件的实际大小
        if (("0".equals(size)) || "".equals(size)) {
            // Requires a part named "file". For example, a missing or "0" size with a 3,072-byte
            // upload gives "3072".
            size = (multipartFile.getSize() + "");
        }

        // 保存到数据库
        try {
            // "true" goes to the database blob saver, "false" to disk, and "fastdfs" to FastDFS.
            // Any other value, including a missing save_type, goes to the fallback saver.
            if ((save_type != null) && save_type.equals("true")) {
                fileId = saveToDatabase(multipartFile, fileuploadBusinessId, nodeId, fileuploadBusinessTableName, secret, category, size, markProcess, encryption, resultMap, request);
            }
            // 保存到磁盘上
            else if ((save_type != null) && save_type.equals("false")) {
                fileId = saveToDisk(multipartFile, fileuploadBusinessId, nodeId, fileuploadBusinessTableName, secret, category, size, markProcess, encryption, resultMap, request);
            } else if ((save_type != null) && save_type.equals("fastdfs")) {
                fileId = saveToFastdfs(multipartFile, fileuploadBusinessId, nodeId, fileuploadBusinessTableName, secret, category, size, markProcess, encryption, resultMap, request);
            } else {
                fileId = saveToOther(multipartFile, fileuploadBusinessId, nodeId, fileuploadBusinessTableName, secret, category, size, markProcess, encryption, resultMap, request);
            }
            String fileType = (String) resultMap.get("fileType");
            String filename = (String) resultMap.get("filename");

            // 返回的值必须为json对象，而不能是字符串
            Map<String, Object> resJson = new HashMap<String, Object>();
            // The URL carries every value the download endpoint needs to find the file again,
            // including how and where it was stored.
            resJson.put("path", ViewUtil.getRequestPath(request) + "imUploadController/doDownload"
                    //组件唯一标识
                    + "?fileuploadBusinessId=" + fileuploadBusinessId
                    + "&fileuploadBusinessTableName="+fileuploadBusinessTableName
                    + "&encryption="+encryption
                    + "&fileuploadIsSaveToDatabase="+save_type
                    + "&fileId="+fileId
                    + "&fileType=" + fileType
                    + "&fileSize=" + size
            );
            resJson.put("size", size);
            resJson.put("filename", filename);
            // "1" marks success for the client. The catch block sends "0".
            resJson.put("code", "1");
            resJson.put("msg", "上传成功");
            String json = JsonHelper.getInstance().writeValueAsString(resJson);
            out.write(json);

        } catch (Exception e) {
            // The error reply has the same shape as the success reply, but its URL has no fileSize
            // and msg holds the exception message. fileType may be null if the saver failed before
            // storing it.
            String fileType = (String) resultMap.get("fileType");
            String filename = (String) resultMap.get("filename");
            Map<String, Object> resJson = new HashMap<String, Object>();
            resJson.put("path", ViewUtil.getRequestPath(request) + "imUploadController/doDownload"
                    + "?fileuploadBusinessId=" +  fileuploadBusinessId
                    + "&fileuploadBusinessTableName="+fileuploadBusinessTableName
                    + "&encryption="+encryption
                    + "&fileuploadIsSaveToDatabase="+save_type
                    + "&fileId="+fileId
                    + "&fileType=" + fileType);
            resJson.put("size", size);
            resJson.put("filename", filename);
            resJson.put("code", "0");
            resJson.put("msg", e.getMessage());
            String json = JsonHelper.getInstance().writeValueAsString(resJson);
            out.write(json);
            log.error(e.getMessage(), e);
        }
        // Reached after either branch, because the catch block does not rethrow.
        out.close();
    }


    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // GET takes the same path as POST, so it needs the same parameters and a multipart body.
        this.doPost(req, resp);
    }

    /**
     * Stores the bytes as a blob on the record, created through the Hibernate session's LobHelper.
     * An empty upload saves nothing and returns null.
     */
    private String saveToDatabase(MultipartFile multipartFile, String fileuploadBusinessId, String nodeId, String fileuploadBusinessTableName, String secretLevel, String category, String size, String markProcess, String encryption, Map<String, Object> resultMap, HttpServletRequest request) {
        String fileId = null;
        CommonHibernateDao2 hibernateDao = SpringFactory.getBean(CommonHibernateDao2.class);
        // The blob is created from the current session of CommonHibernateDao2.
        LobHelper lobHelper = hibernateDao.getSession().getLobHelper();
        try {
            if (multipartFile.getSize() > 0) {
                SysFileUpload sysFileUpload = new SysFileUpload();
                sysFileUpload.setId(ComUtil.getId());
                sysFileUpload.setFILE_NAME(multipartFile.getOriginalFilename());
                InputStream inStream = multipartFile.getInputStream();
                // Encrypts only when encryption is "true" and the secret level parses to more than
                // 1. For example, secret 2 encrypts and secret 1 stores the plain bytes. With
                // encryption "true", secret must be numeric, or parseInt throws and the client
                // gets code 0.
                if (encryption.equals("true")) {
                    if (Integer.parseInt(secretLevel) > 1) {
                        inStream = FileEncryptUtil.uploadAes128FileByStream(inStream, "ENCRYPTION_KEY_PLACEHOLDER");
                    }
                }
                // The blob length comes from size: either the client's value or the real upload
                // size filled in by doPost.
                Blob fileBody = lobHelper.createBlob(inStream, Long.parseLong(size));
                fileBody.length();
                sysFileUpload.setFILE_BODY(fileBody);
                sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
                sysFileUpload.setATTRIBUTE_01(nodeId);
                sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
                sysFileUpload.setFILE_SIZE(Long.parseLong(size));
                // Extensions longer than 10 characters are cut to 10, for example
                // "verylongextension" becomes "verylongex". All four savers apply the same rule.
                String fileType = FileUtil.getFileExtensionName(multipartFile.getOriginalFilename());
                if ((null != fileType) && (fileType.length() > 10)) {
                    fileType = fileType.substring(0, 10);
                }
                sysFileUpload.setFILE_TYPE(fileType);
                resultMap.put("fileType", sysFileUpload.getFILE_TYPE());
                sysFileUpload.setATTACH_CATEGORY(category);
                sysFileUpload.setSECRET_LEVEL(secretLevel);
                if ("1".equals(markProcess)) {
                    sysFileUpload.setATTRIBUTE_02("1");
                }
                sysFileUploadService.insertSysFileUpload(sysFileUpload);

                // Runs after the insert, so the hook sees the record with its assigned id.
                if (null != swfUploadEvent) {
                    swfUploadEvent.afterSaveFileByDB(sysFileUpload);
                }
                fileId = sysFileUpload.getId();
            }
        } catch (Exception e) {
            // Any failure is wrapped in IllegalStateException, which doPost catches and reports
            // with code 0 and the message.
            throw new IllegalStateException(e);
        }
        return fileId;
    }

    /**
     * Writes the upload to a file under doccenterPath, then inserts a record that points at that
     * file. An empty upload writes nothing and returns null.
     */
    private String saveToDisk(MultipartFile multipartFile, String fileuploadBusinessId, String nodeId, String fileuploadBusinessTableName, String secretLevel, String category, String size, String markProcess, String encryption, Map<String, Object> resultMap, HttpServletRequest request) {
        String fileId = null;
        try {
            File uploadDir;
            // With no secret level, files go straight under doccenterPath. Otherwise they go under
            // doccenterPath/SECRETLEVEL_<secret>, for example secret 3 gives .../SECRETLEVEL_3.
            if (secretLevel == null || secretLevel.isEmpty()) {
                // 设置上传文件的地址
                uploadDir = new File(doccenterPath);
            } else {
                uploadDir = new File(doccenterPath + FileUtil.getSep() + "SECRETLEVEL_" + secretLevel);
                // secret becomes part of a path, so the result must resolve below doccenterPath. A
                // value like "1/../../x" resolves outside it and is rejected.
                if (!isInsideDir(new File(doccenterPath), uploadDir)) {
                    throw new IOException("Invalid secret level: " + secretLevel);
                }
            }

            // 文件上传目录
            if (!uploadDir.exists()) {
                // Creates any missing parent folders as well.
                uploadDir.mkdirs();
            }

            String fileName = null;
            InputStream stream = multipartFile.getInputStream();
            if (multipartFile.getSize() > 0) {
                // 获取上传后文件完全限定名称
                fileName = FileUtil.getDoccenterDir(uploadDir.getAbsolutePath(), fileuploadBusinessTableName, fileuploadBusinessId)
                        + FileUtil.getSep() + multipartFile.getOriginalFilename();
                // The full name is the directory that FileUtil.getDoccenterDir returns plus the
                // client's original filename. It must resolve under uploadDir, so a name such as
                // "../a.jsp" is rejected before any byte is written.
                if (!isInsideDir(uploadDir, new File(fileName))) {
                    throw new IOException("Invalid file name: " + multipartFile.getOriginalFilename());
                }
                // Same encryption rule as saveToDatabase: "true" plus a secret level above 1.
                if (encryption.equals("true")) {
                    if (Integer.parseInt(secretLevel) > 1) {
                        stream = FileEncryptUtil.uploadAes128FileByStream(stream, "ENCRYPTION_KEY_PLACEHOLDER");
                    }
                }

                BufferedInputStream in = new BufferedInputStream(stream);
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(fileName)));
                try {
                    // With true, Streams.copy closes the output when it finishes. The finally also
                    // closes both streams, so they are released even if copying fails.
                    Streams.copy(in, out, true);
                } finally {
                    in.close();
                    out.close();
                }


                // The record is inserted only after the file is fully written. FILE_URL holds the
                // full path built above, and FILE_BODY stays unset.
                SysFileUpload sysFileUpload = new SysFileUpload();
                sysFileUpload.setId(ComUtil.getId());
                sysFileUpload.setFILE_NAME(multipartFile.getOriginalFilename());
                sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
                sysFileUpload.setATTRIBUTE_01(nodeId);
                sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
                sysFileUpload.setFILE_SIZE(Long.parseLong(size));
                String fileType = FileUtil.getFileExtensionName(multipartFile.getOriginalFilename());
                if ((null != fileType) && (fileType.length() > 10)) {
                    fileType = fileType.substring(0, 10);
                }
                sysFileUpload.setFILE_TYPE(fileType);
                resultMap.put("fileType", sysFileUpload.getFILE_TYPE());
                sysFileUpload.setFILE_URL(fileName);
                sysFileUpload.setATTACH_CATEGORY(category);
                sysFileUpload.setSECRET_LEVEL(secretLevel);
                if ("1".equals(markProcess)) {
                    sysFileUpload.setATTRIBUTE_02("1");
                }
                sysFileUploadService.insertSysFileUpload(sysFileUpload);
                if (null != swfUploadEvent) {
                    // The hook gets a new stream over the saved file, which holds encrypted bytes
                    // when encryption was applied. The stream is closed as soon as the hook
                    // returns.
                    try (InputStream saved = new FileInputStream(fileName)) {
                        swfUploadEvent.afterSaveFileByDisk(sysFileUpload, saved);
                    }
                }
                fileId = sysFileUpload.getId();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return fileId;
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links. The target must start
     * with the base plus a separator, so /docs/a is inside /docs but /docs2/a is not, and the base
     * itself does not count as inside.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Avoids a doubled separator when the base already ends with one, as a filesystem root
        // does.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Uploads the bytes through FastDfsUtil and keeps the returned location string on the record.
     * No blob or local file is kept, and the after-save hook is not called. An empty upload
     * returns null.
     */
    private String saveToFastdfs(MultipartFile multipartFile, String fileuploadBusinessId, String nodeId, String fileuploadBusinessTableName, String secretLevel, String category, String size, String markProcess, String encryption, Map<String, Object> resultMap, HttpServletRequest request) {
            String fileId = null;
            try {
                if (multipartFile.getSize() > 0) {
                    SysFileUpload sysFileUpload = new SysFileUpload();
                    sysFileUpload.setId(ComUtil.getId());

                    sysFileUpload.setFILE_NAME(multipartFile.getOriginalFilename());
                    sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
                    sysFileUpload.setATTRIBUTE_01(nodeId);
                    sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
                    sysFileUpload.setFILE_SIZE(Long.parseLong(size));

                    String fileType = FileUtil.getFileExtensionName(multipartFile.getOriginalFilename());
                    if ((null != fileType) && (fileType.length() > 10)) {
                        fileType = fileType.substring(0, 10);
                    }
                    sysFileUpload.setFILE_TYPE(fileType);
                    resultMap.put("fileType", sysFileUpload.getFILE_TYPE());
                    sysFileUpload.setATTACH_CATEGORY(category);
                    sysFileUpload.setSECRET_LEVEL(secretLevel);

                    String res = null;
                    InputStream inputStream = multipartFile.getInputStream();
                    // The encrypted upload is used only for encryption "true" with a secret level
                    // above 1. Both other branches make the same plain upload call.
                    if (encryption.equals("true")) {
                        if (Integer.parseInt(secretLevel) > 1) {
                            res = FastDfsUtil.uploadAes128FileByStream(inputStream, multipartFile.getOriginalFilename(),FileUtil.getFileExtensionName(multipartFile.getOriginalFilename()), Long.parseLong(size), "ENCRYPTION_KEY_PLACEHOLDER");
                        } else {
                            res = FastDfsUtil.uploadFileByStream(inputStream, multipartFile.getOriginalFilename(), "abc", Long.parseLong(size));
                        }
                    } else {
                        res = FastDfsUtil.uploadFileByStream(inputStream, multipartFile.getOriginalFilename(), "abc", Long.parseLong(size));
                    }
                    // Set only after the upload returns, so a failed upload throws before any
                    // record is inserted.
                    sysFileUpload.setFastfdsLocation(res);
                    if("1".equals(markProcess))
                    {
                        sysFileUpload.setATTRIBUTE_02("1");
                    }
                    sysFileUploadService.insertSysFileUpload(sysFileUpload);


                    fileId = sysFileUpload.getId();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return fileId;
        }

    /**
     * Used for any save_type other than "true", "false" or "fastdfs". It stores a blob like
     * saveToDatabase but never encrypts. An empty upload returns null.
     */
    private String saveToOther(MultipartFile multipartFile, String fileuploadBusinessId, String nodeId, String fileuploadBusinessTableName, String secretLevel, String category, String size, String markProcess, String encryption, Map<String, Object> resultMap, HttpServletRequest request) {
        String fileId = null;
        CommonHibernateDao2 hibernateDao = SpringFactory.getBean(CommonHibernateDao2.class);
        LobHelper lobHelper = hibernateDao.getSession().getLobHelper();
        try {
            if (multipartFile.getSize() > 0) {
                SysFileUpload sysFileUpload = new SysFileUpload();
                sysFileUpload.setId(ComUtil.getId());

                sysFileUpload.setFILE_NAME(multipartFile.getOriginalFilename());
                sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
                sysFileUpload.setATTRIBUTE_01(nodeId);
                sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
                sysFileUpload.setFILE_SIZE(Long.parseLong(size));

                String fileType = FileUtil.getFileExtensionName(multipartFile.getOriginalFilename());
                if ((null != fileType) && (fileType.length() > 10)) {
                    fileType = fileType.substring(0, 10);
                }
                sysFileUpload.setFILE_TYPE(fileType);
                resultMap.put("fileType", sysFileUpload.getFILE_TYPE());
                sysFileUpload.setATTACH_CATEGORY(category);
                sysFileUpload.setSECRET_LEVEL(secretLevel);

                // As in saveToDatabase, the blob length comes from size, not from the stream.
                Blob fileBody = lobHelper.createBlob(multipartFile.getInputStream(), Long.parseLong(size));
                sysFileUpload.setFILE_BODY(fileBody);
                if("1".equals(markProcess))
                {
                    sysFileUpload.setATTRIBUTE_02("1");
                }
                sysFileUploadService.insertSysFileUpload(sysFileUpload);
                if (null != swfUploadEvent) {
                    // A second getInputStream call gives the hook its own stream over the uploaded
                    // bytes, separate from the one used for the blob.
                    swfUploadEvent.afterSaveFileByOther(sysFileUpload, multipartFile.getInputStream());
                }
                fileId = sysFileUpload.getId();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return fileId;
    }
}
