/*
 * Takes a multipart upload, stores its "file" part in one of four back ends chosen by the
 * save_type parameter, records its metadata as a SysFileUpload row, and replies with JSON holding
 * a code, a message and a download link. doPost reads the parameters and parses the body under a
 * size cap. It then dispatches to saveToDatabase, saveToDisk, saveToFastdfs or saveToOther, each
 * of which writes the file extension into a shared resultMap that doPost reads back to build the
 * link. The Spring beans and the after-save event are looked up once, when the servlet instance is
 * built, and are shared by all requests. A save failure comes back as IllegalStateException, which
 * doPost turns into code 1 with a link of the same shape.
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

public class SwfImUploadServlet extends HttpServlet {
    private static final long serialVersionUID = 6563361475959498747L;

    Logger log = LoggerFactory.getLogger(SwfImUploadServlet.class);

    /**
     * Hard upper bound on the upload size: 1024 * 1024 * 1024 = 1,073,741,824 bytes. A
     * file_size_limit request parameter can only lower it, never raise it.
     */
    public Long attachMaxSize = 1024 * 1024 * 1024L;

    public Long attchUploadSize = 200 * 1024 * 1024L; // 附件上传最大尺寸

    /**
     * Read from the platform properties when the class loads. It is both the root for disk storage
     * and the boundary that isInsideDir enforces.
     */
    public static final String doccenterPath= PlatformProperties.getProperty("doccenter.path");
    /**
     * Both services are fetched from Spring when the servlet is constructed, so the Spring context
     * must already be up at that point.
     */
    private SwfUploadService swfUploadService=SpringFactory.getBean(SwfUploadService.class);
    private SysFileUploadService sysFileUploadService=SpringFactory.getBean(SysFileUploadService.class);

    /**
     * May be null. The database, disk and other paths check for null before calling it; the
     * FastDFS path never calls it.
     */
    private SwfUploadEvent swfUploadEvent=swfUploadService.getAfterEvent();

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // The encoding and content type are set before getWriter so the writer encodes the Chinese
        // messages as UTF-8.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("application/json; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");
        PrintWriter out = response.getWriter();
        String save_type = request.getParameter("save_type");
        // Defaulting to "" lets the later encryption.equals("true") calls run without a null
        // check. The limit computed next is the smaller of attachMaxSize and file_size_limit, so
        // passing 5242880 caps the upload at 5 MiB. A non-numeric value makes Long.valueOf throw
        // before the try block.
        String encryption = request.getParameter("encryption")==null?"":request.getParameter("encryption");
        //可以传参过来 也可以传属性配置
        Long fileSizeLimit = request.getParameter("file_size_limit")==null?attachMaxSize: Math.min(attachMaxSize, Long.valueOf(request
                .getParameter("file_size_limit")));
        String fileuploadBusinessId =request.getParameter("form_id");
        String nodeId =request.getParameter("nodeId");
        String fileuploadBusinessTableName=request.getParameter("form_code");
        String secret=request.getParameter("secret");
        String category=request.getParameter("category");
        // A client-sent size is kept as given and later used both as the blob length and as the
        // stored FILE_SIZE. Only "0", empty, or absent is replaced by the part's real size below.
        String  size = request.getParameter("size")==null?"0":request.getParameter("size");
        String fileId=null;
        String markProcess=request.getParameter("markProcess");
        Map<String, Object> resultMap=new HashMap<String, Object>();
        // A new resolver is built per request so it can carry the per-request limit. Parsing
        // happens outside the try, so an oversize or malformed body propagates to the container
        // rather than producing the JSON error.
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(); //解析器解析request的上下文
        multipartResolver.setMaxUploadSize(fileSizeLimit);
        MultipartHttpServletRequest multipartHttpServletRequest = multipartResolver.resolveMultipart(request);
        MultipartFile multipartFile = multipartHttpServletRequest.getFile("file");
        if("0".equals(size)||"".equals(size))
        {
           size= multipartFile.getSize()+"";
        }
        // save_type "true" goes to the database, "false" to disk and "fastdfs" to FastDFS. Any
        // other value, including a missing one, goes to saveToOther.
        try{
            if (save_type != null && save_type.equals("true")) {  //保存数据库
                fileId=saveToDatabase(multipartFile,fileuploadBusinessId, nodeId,fileuploadBusinessTableName,secret,category,size,markProcess,encryption,resultMap,request);
            } else if (save_type != null && save_type.equals("false")) {  //保存磁盘
                fileId= saveToDisk(multipartFile,fileuploadBusinessId, nodeId,fileuploadBusinessTableName,secret,category,size,markProcess,encryption,resultMap,request);
            } else if (save_type != null && save_type.equals("fastdfs")) { //保存fastdfs
                fileId=saveToFastdfs(multipartFile,fileuploadBusinessId, nodeId,fileuploadBusinessTableName,secret,category,size,markProcess,encryption,resultMap,request);
            } else{  //保存其他库自定义
                fileId=saveToOther(multipartFile,fileuploadBusinessId, nodeId,fileuploadBusinessTableName,secret,category,size,markProcess,encryption,resultMap,request);
            }
            // Each save method does nothing for a zero-length part, so here fileType and fileId
            // can both be null. They then appear in the link as the text "null".
            String fileType =(String)resultMap.get("fileType");
            JsonHelper resJson = JsonHelper.getInstance();
            Map<String, Object> resMap = new HashMap<String, Object>();
            resMap.put("code", 0);
            resMap.put("msg", "上传成功");
            //将imageview需要的参数存放到json格式里然后传回前台
            Map<String, Object> dataJson = new HashMap<String,Object>();
            // The link is plain concatenation without URL encoding, so values are copied in
            // verbatim. For example, save_type=false yields fileuploadIsSaveToDatabase=false.
            dataJson.put("src",ViewUtil.getRequestPath(request)+"imUploadController/doDownload?fileuploadBusinessId="+fileuploadBusinessId+"&fileuploadBusinessTableName="+fileuploadBusinessTableName+"&encryption="+encryption+"&fileuploadIsSaveToDatabase="+save_type+"&fileId="+fileId+"&fileType="+fileType+"&fileSize="+size);
            resMap.put("data", dataJson);
            String json = resJson.writeValueAsString(resMap);
           out.write(json);
        }catch (Exception e){
            // fileType may already be set if the failure came after the save method stored the
            // extension. fileId stays null because the assignment never completed.
            String fileType =(String)resultMap.get("fileType");
            JsonHelper resJson = JsonHelper.getInstance();
            Map<String, Object> resMap = new HashMap<String, Object>();
            resMap.put("code", 1);
            resMap.put("msg", "上传失败："+e.getMessage());
            //将imageview需要的参数存放到json格式里然后传回前台
            Map<String, Object> dataJson = new HashMap<String,Object>();
            dataJson.put("src",ViewUtil.getRequestPath(request)+"imUploadController/doDownload?fileuploadBusinessId="+fileuploadBusinessId+"&fileuploadBusinessTableName="+fileuploadBusinessTableName+"&encryption="+encryption+"&fileuploadIsSaveToDatabase="+save_type+"&fileId="+fileId+"&fileType="+fileType+"&fileSize="+size);
            resMap.put("data", dataJson);
            String json = resJson.writeValueAsString(resMap);
            out.write(json);
           // The error is logged after the JSON is written, so the client always gets a reply
           // first.
           log.error(e.getMessage(), e);
        }

        out.close();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // GET requests are handled the same way, including the multipart parse.
        doPost(req,resp);
    }
    /**
     * @功能描述 保存数据库
     * @return String
     */
    private String saveToDatabase(MultipartFile multipartFile, String fileuploadBusinessId,String nodeId, String fileuploadBusinessTableName,String secretLevel,String category,String size,String markProcess,String encryption,Map<String, Object> resultMap,HttpServletRequest request){
        // Stays null when the upload is empty, which tells doPost there is no record.
        String fileId=null;
        CommonHibernateDao2 hibernateDao = SpringFactory.getBean(CommonHibernateDao2.class);
        // The LobHelper comes from the current Hibernate session of CommonHibernateDao2, so the
        // blob belongs to that session.
        LobHelper lobHelper = hibernateDao.getSession().getLobHelper();
            try {
                if (multipartFile.getSize() > 0) {
                    SysFileUpload sysFileUpload = new SysFileUpload();
                    sysFileUpload.setId(ComUtil.getId());
                    sysFileUpload.setFILE_NAME(multipartFile.getOriginalFilename());
                    InputStream inStream = multipartFile.getInputStream();
                    // Encryption needs both encryption "true" and a numeric secret level above 1:
                    // with "2" the stream is encrypted, with "1" it is stored as is. Because of
                    // short-circuiting, secretLevel is parsed only when encryption is "true", and
                    // a non-numeric value then fails and is wrapped below.
                    if(encryption.equals("true")&& Integer.parseInt(secretLevel)>1)
                    {
                        inStream= FileEncryptUtil.uploadAes128FileByStream(inStream,"<AES_KEY_PLACEHOLDER>");
                    }
                    // The blob length is taken from the size parameter, not from the bytes the
                    // stream actually yields.
                    Blob fileBody =lobHelper.createBlob(inStream, Long.parseLong(size));
                    fileBody.length();
                    sysFileUpload.setFILE_BODY(fileBody);
                    sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
                    // nodeId is kept in ATTRIBUTE_01. Below, markProcess "1" sets ATTRIBUTE_02 to
                    // "1"; any other value leaves it unset.
                    sysFileUpload.setATTRIBUTE_01(nodeId);
                    sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
                    sysFileUpload.setFILE_SIZE(Long.parseLong(size));
                    sysFileUpload.setFILE_TYPE(FileUtil.getFileExtensionName(multipartFile.getOriginalFilename()));
                    resultMap.put("fileType",sysFileUpload.getFILE_TYPE() );
                    sysFileUpload.setATTACH_CATEGORY(category);
                    sysFileUpload.setSECRET_LEVEL(secretLevel);
                    if("1".equals(markProcess))
                    {
                        sysFileUpload.setATTRIBUTE_02("1");
                    }
                    // The row is inserted before the event fires, so listeners receive a record
                    // that already has its id.
                    sysFileUploadService.insertSysFileUpload(sysFileUpload);
                    if(null!=swfUploadEvent)
                    {
                        swfUploadEvent.afterSaveFileByDB(sysFileUpload);
                    }
                    fileId=sysFileUpload.getId();
                }
            } catch (Exception e) {
                // Wrapping every failure in IllegalStateException lets doPost's single catch
                // report it as code 1.
                throw new IllegalStateException(e);
            }
        return fileId;
    }
    /**
     * @功能描述 保存磁盘
     * @return String
     */
    private String saveToDisk(MultipartFile multipartFile, String fileuploadBusinessId,String nodeId, String fileuploadBusinessTableName,String secretLevel,String category,String size,String markProcess,String encryption,Map<String, Object> resultMap,HttpServletRequest request){
        String fileId=null;
            try {
                File uploadDir;
                // A null or empty secret level stores files directly under doccenterPath.
                // Otherwise a SECRETLEVEL_<level> subfolder is used, for example SECRETLEVEL_3.
                if (secretLevel == null || secretLevel.isEmpty()){
                    uploadDir = new File(doccenterPath);
                } else {
                    uploadDir = new File(doccenterPath+ FileUtil.getSep()+"SECRETLEVEL_"+secretLevel);
                }
                File baseDir = new File(doccenterPath);
                // secretLevel is appended to the path, so a value such as "../.." canonicalizes
                // outside doccenterPath and is rejected here before any directory is created.
                if (!isInsideDir(baseDir, uploadDir)) {
                    throw new IOException("Invalid upload path");
                }
                if (!uploadDir.exists()) {
                    uploadDir.mkdirs();
                }
                String fileName=null;
                // The stream is opened before the size check, but nothing is read from it for an
                // empty part.
                InputStream stream = multipartFile.getInputStream();
                if(multipartFile.getSize() > 0 ){
                    // 只取文件名部分，防止路径穿越
                    String safeName = multipartFile.getOriginalFilename() == null ? null
                            : new File(multipartFile.getOriginalFilename()).getName();
                    // getName keeps only the last path element, so "a/b/c.txt" becomes "c.txt". A
                    // null original name produces a file literally named "null".
                    fileName =  FileUtil.getDoccenterDir(uploadDir.getAbsolutePath(),
                            fileuploadBusinessTableName, fileuploadBusinessId)+ FileUtil.getSep()
                            + safeName;
                    // Checked again because FileUtil.getDoccenterDir also builds the path from the
                    // business table name and id, which come from the request.
                    if (!isInsideDir(baseDir, new File(fileName))) {
                        throw new IOException("Invalid upload path");
                    }
                    if(encryption.equals("true")&& Integer.parseInt(secretLevel)>1)
                    {
                        stream =  FileEncryptUtil.uploadAes128FileByStream(stream, "<AES_KEY_PLACEHOLDER>");
                    }
                    BufferedInputStream in = new BufferedInputStream(stream);
                    // FileOutputStream replaces any existing file of the same name in that
                    // directory, so a repeat upload under the same business id and name overwrites
                    // the earlier bytes.
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(fileName)));

                    try {
                        // With true, Streams.copy closes both streams itself; the finally block
                        // still closes them if the copy throws first.
                        Streams.copy(in, out, true);// 将文件copy到相应的文件夹中
                    } finally {
                        in.close();
                        out.close();
                    }
                    //保存数据到表
                    SysFileUpload sysFileUpload = new SysFileUpload();
                    sysFileUpload.setId(ComUtil.getId());
                    sysFileUpload.setFILE_NAME(multipartFile.getOriginalFilename());
                    sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
                    sysFileUpload.setATTRIBUTE_01(nodeId);
                    sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
                    sysFileUpload.setFILE_SIZE(Long.parseLong(size));
                    sysFileUpload.setFILE_TYPE(FileUtil.getFileExtensionName(multipartFile.getOriginalFilename()));
                    resultMap.put("fileType",sysFileUpload.getFILE_TYPE() );
                    // FILE_URL holds the absolute path written above, which later reads of this
                    // record rely on.
                    sysFileUpload.setFILE_URL(fileName);
                    sysFileUpload.setATTACH_CATEGORY(category);
                    sysFileUpload.setSECRET_LEVEL(secretLevel);
                    if("1".equals(markProcess))
                    {
                        sysFileUpload.setATTRIBUTE_02("1");
                    }
                    sysFileUploadService.insertSysFileUpload(sysFileUpload);
                    if(null!=swfUploadEvent)
                    {
                        // The listener gets a fresh stream over the written file, which is
                        // encrypted if encryption was applied. The stream is closed after the
                        // listener returns.
                        try (InputStream saved = new FileInputStream(fileName)) {
                            swfUploadEvent.afterSaveFileByDisk(sysFileUpload, saved);
                        }
                    }
                    fileId=sysFileUpload.getId();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        return fileId;
    }


    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. The appended
     * separator stops "/data/doc2" from passing as inside "/data/doc". A target equal to the base
     * counts as inside.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * @功能描述 保存fastdfs
     * @return String
     */
    private String saveToFastdfs(MultipartFile multipartFile, String fileuploadBusinessId,String nodeId, String fileuploadBusinessTableName,String secretLevel,String category,String size,String markProcess,String encryption,Map<String, Object> resultMap,HttpServletRequest request){
        // Unlike the other paths, the metadata is filled in before the upload. The row is inserted
        // only after FastDFS returns a location, so a failed upload leaves no record.
        String fileId=null;
        try {
            if(multipartFile.getSize() > 0 ){
                SysFileUpload sysFileUpload = new SysFileUpload();
                sysFileUpload.setId(ComUtil.getId());
                sysFileUpload.setFILE_NAME(multipartFile.getOriginalFilename());
                sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
                sysFileUpload.setATTRIBUTE_01(nodeId);
                sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
                sysFileUpload.setFILE_SIZE(Long.parseLong(size));
                sysFileUpload.setFILE_TYPE(FileUtil.getFileExtensionName(multipartFile.getOriginalFilename()));
                resultMap.put("fileType",sysFileUpload.getFILE_TYPE() );
                sysFileUpload.setATTACH_CATEGORY(category);
                sysFileUpload.setSECRET_LEVEL(secretLevel);
                String res=null;
                //上传文件
                InputStream inputStream = multipartFile.getInputStream();
                // Uses the same rule as the other paths: encryption "true" together with a secret
                // level above 1 selects the AES-128 upload.
                if(encryption.equals("true")&& Integer.parseInt(secretLevel)>1)
                {
                    res=FastDfsUtil.uploadAes128FileByStream(inputStream,
                            multipartFile.getOriginalFilename(),
                            FileUtil.getFileExtensionName(multipartFile.getOriginalFilename()),
                            Long.parseLong(size),
                            "<AES_KEY_PLACEHOLDER>");
                }else {
                    res=FastDfsUtil.uploadFileByStream(inputStream,
                            multipartFile.getOriginalFilename(),
                            FileUtil.getFileExtensionName(multipartFile.getOriginalFilename()),
                            Long.parseLong(size));
                }
                // The location string returned by FastDfsUtil is the only link between this record
                // and the stored bytes.
                sysFileUpload.setFastfdsLocation(res);
                if("1".equals(markProcess))
                {
                    sysFileUpload.setATTRIBUTE_02("1");
                }
                sysFileUploadService.insertSysFileUpload(sysFileUpload);
                fileId=sysFileUpload.getId();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return fileId;
    }
    /**
     * @功能描述 保存其他库自定义
     * @return String
     */
    private String saveToOther(MultipartFile multipartFile, String fileuploadBusinessId,String nodeId, String fileuploadBusinessTableName,String secretLevel,String category,String size,String markProcess,String encryption,Map<String, Object> resultMap,HttpServletRequest request){
        // Mirrors saveToDatabase, but never encrypts and sets no encryption-related branch.
        String fileId=null;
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
                    sysFileUpload.setFILE_TYPE(FileUtil.getFileExtensionName(multipartFile.getOriginalFilename()));
                    resultMap.put("fileType",sysFileUpload.getFILE_TYPE() );
                    sysFileUpload.setATTACH_CATEGORY(category);
                    sysFileUpload.setSECRET_LEVEL(secretLevel);
                    // The blob reads the raw part stream with the length from the size parameter.
                    Blob fileBody = lobHelper.createBlob(multipartFile.getInputStream(), Long.parseLong(size));
                    sysFileUpload.setFILE_BODY(fileBody);
                    if("1".equals(markProcess))
                    {
                        sysFileUpload.setATTRIBUTE_02("1");
                    }
                    sysFileUploadService.insertSysFileUpload(sysFileUpload);
                    if(null!=swfUploadEvent)
                    {
                        // The listener receives a second stream taken from the part, separate from
                        // the one the blob consumed.
                        swfUploadEvent.afterSaveFileByOther(sysFileUpload,multipartFile.getInputStream());
                    }
                    fileId=sysFileUpload.getId();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        return fileId;
    }

}
