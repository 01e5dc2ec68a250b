/*
 * Receives multipart uploads and stores each file part in one of four backends chosen by the
 * save_type parameter: a database blob, a file under the document-center path, FastDFS, or an
 * in-memory blob for any other value. doPost reads the request parameters and opens a size-capped
 * streaming iterator, then hands it to exactly one save method. That method walks the parts,
 * builds a SysFileUpload record per file, inserts it through SysFileUploadService and, on every
 * path but FastDFS, calls the SwfUploadEvent hook when one exists. The id of the last stored file
 * comes back to doPost, while the shared resultMap carries that file's extension for the
 * instant-messaging JSON reply; other clients get plain text plus script calling parent-window
 * callbacks.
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
import java.io.ByteArrayInputStream;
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

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.io.IOUtils;
import org.hibernate.LobHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <p>Title: SwfUploadServlet.java</p>
 * <p>Description:基于fileupload的文件上传控制器 </p>
 */
public class SwfUploadServlet extends HttpServlet {
	private static final long serialVersionUID = 6563361475959498747L;
	//定义日志记录器
	Logger log = LoggerFactory.getLogger(SwfUploadServlet.class);

	/**
	 *上传文件的最大尺寸 ，暂时为1024M
	 */
	public Long attachMaxSize = 1024*1024*1024L;

	/**
	 *总上传字节数， 默认为200M
	 */
	public Long attchUploadSize =200*1024*1024L;


	/**
	 * 文件存放路径
	 */
	public static final String doccenterPath = PlatformProperties.getProperty("doccenter.path");

	/**
	 * SWF文件上传服务接口
	 */
	private SwfUploadService swfUploadService = SpringFactory.getBean(SwfUploadService.class);
	/**
	 *
	 * 文件上传相关服务接口
	 */
	private SysFileUploadService sysFileUploadService = SpringFactory.getBean(SysFileUploadService.class);

	/**
	 * Read once per servlet instance from swfUploadService, so this field must stay declared after
	 * it or initialization fails with a null service. Every save path null-checks it, and a null
	 * means no post-save hook runs.
	 */
	private SwfUploadEvent swfUploadEvent = swfUploadService.getAfterEvent();

    /**
     * Both replies share one writer. Success, failure and the final success script are all written
     * to it and it is closed only after the finally block has run.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        response.setCharacterEncoding("UTF-8");
        //向客户端返回的类型为text/html, 即时通讯时为json
        response.setContentType("text/html; charset=UTF-8");
        response.setHeader("Cache-Control", "no-cache");
        // The writer is taken while the charset is already UTF-8, so switching the type to JSON
        // for instant-messaging clients keeps the same encoding.
        PrintWriter out = response.getWriter();
        String save_type = request.getParameter("save_type");
        String isIm = request.getParameter("isIm");//即时通讯专用
        if ("true".equals(isIm)) {
            response.setContentType("application/json; charset=UTF-8");
        }
        String encryption = "";
        if(request.getParameter("encryption") != null){
        	encryption = request.getParameter("encryption");
        }

        // The client can only lower the cap, never raise it: file_size_limit=5242880 gives
        // min(1073741824, 5242880) = 5 MB. This line sits outside the try, so a non-numeric value
        // throws NumberFormatException straight out of doPost.
        Long fileSizeLimit = request.getParameter("file_size_limit") == null ? attachMaxSize : Math.min(attachMaxSize, Long.valueOf((request.getParameter("file_size_limit"))));
        String fileuploadBusinessId =  request.getParameter("form_id");
        String nodeId =  request.getParameter("nodeId");
        String fileuploadBusinessTableName = request.getParameter("form_code");
        DiskFileItemFactory factory = new DiskFileItemFactory();
        // 1024*10000 is 10,240,000 bytes.
        factory.setSizeThreshold(1024*10000);
        ServletFileUpload upload = new ServletFileUpload(factory);
        upload.setHeaderEncoding("utf-8");
        //判断上传限制
        upload.setSizeMax(fileSizeLimit);
    	String secret = request.getParameter("secret");//密级描述
    	String category = request.getParameter("category");
    	// "0" means the client sent no size, and each save method then measures the content
    	// itself.
    	String size = request.getParameter("size") == null ? "0" : request.getParameter("size");
        String fileId = null;
        String markProcess = request.getParameter("markProcess");
        Map<String, String> resultMap = new HashMap<String, String>();
        try {
        	// 解析请求数据，返回表单数据的数组
			FileItemIterator items = upload.getItemIterator(request);
			// A missing or unrecognized save_type falls through to saveToOther.
			if (save_type != null && save_type.equals("true")) { //数据库存储
				fileId = saveToDatabase(items, fileuploadBusinessId, nodeId, fileuploadBusinessTableName,
						secret, category, size, markProcess, encryption, resultMap);
			} else if (save_type != null && save_type.equals("false")) { //磁盘存储
				fileId = saveToDisk(items, fileuploadBusinessId, nodeId, fileuploadBusinessTableName,
						secret, category, size, markProcess, encryption, resultMap);
			} else if (save_type != null && save_type.equals("fastdfs")) { //FastDFS存储
				fileId = saveToFastdfs(items, fileuploadBusinessId, nodeId, fileuploadBusinessTableName,
						secret, category, size, markProcess, encryption, resultMap);
			} else { //其他存储
				fileId = saveToOther(items, fileuploadBusinessId, nodeId, fileuploadBusinessTableName,
						secret, category, size, markProcess, encryption, resultMap);
			}
			// The download link joins request parameters, the returned fileId and the extension
			// the save method put into resultMap; with several files, both belong to the last one
			// stored.
			if(isIm != null && isIm.equals("true")){//即时通讯需要的返回json
				String fileType = resultMap.get("fileType"); //文件格式
				JsonHelper resJson = JsonHelper.getInstance();
				Map<String,Object> resMap = new HashMap<String,Object>();
				resMap.put("code", 0);
				resMap.put("msg", "上传成功");//提示字符串信息
				Map<String,Object> dataJson = new HashMap<String,Object>();
				dataJson.put("src", ViewUtil.getRequestPath(request) +"imUploadController/doDownload?fileuploadBusinessId="+fileuploadBusinessId
						+"&fileuploadBusinessTableName="+fileuploadBusinessTableName+"&encryption="+encryption+"&fileuploadIsSaveToDatabase="+save_type+"&fileId="+fileId+"&fileType="+fileType);
				resMap.put("data", dataJson);

				String json = resJson.writeValueAsString(resMap);
				out.write(json);
			}else{
				// Without a stored file, fileId is null and the reply reads "successednull", and
				// the finally block then writes no success script.
				out.write("successed" + fileId);
			}
		} catch (Exception e) {
			// The save methods throw before returning, so fileId is normally still null here and
			// the link carries "fileId=null". fileType may still be set if a file was stored
			// before the failure.
			if(isIm != null && isIm.equals("true")){//即时通讯需要的返回json
				String fileType = resultMap.get("fileType"); //文件格式
				JsonHelper resJson = JsonHelper.getInstance();
				Map<String,Object> resMap = new HashMap<String,Object>();
				resMap.put("code", 1);
				resMap.put("msg", "上传失败："+e.getMessage());//提示字符串信息
				Map<String,Object> dataJson = new HashMap<String,Object>();
				dataJson.put("src", ViewUtil.getRequestPath(request) +"imUploadController/doDownload?fileuploadBusinessId="+fileuploadBusinessId
						+"&fileuploadBusinessTableName="+fileuploadBusinessTableName+"&encryption="+encryption+"&fileuploadIsSaveToDatabase="+save_type+"&fileId="+fileId+"&fileType="+fileType);
				resMap.put("data", dataJson);

				String json = resJson.writeValueAsString(resMap);
				out.write(json);
			}else{
				// Save methods wrap failures in IllegalStateException, whose message is the
				// cause's toString, e.g. "java.io.IOException: 非法的文件路径".
				out.write(e.getMessage());
				out.println("<script type='text/javascript'>");
				out.println("parent.doError();");
				out.println("</script>");
			}
			log.error(e.getMessage(), e);
        } finally {
        	// Runs after success or failure but emits the callback only for non-IM clients and
        	// only when a save method returned an id. The page's afterUploadSuccess is called only
        	// if the parent defines it.
        	if((isIm == null || !isIm.equals("true")) && fileId != null){
	            out.println("<script type='text/javascript'>");
	            out.println("if(parent!=null && typeof(parent.afterUploadSuccess)!='undefined') {");
	            out.println("\tparent.afterUploadSuccess('" + fileId + "');");
	            out.println("}");
	            out.println("</script>");
        	}
        }
        out.close();
    }

    /**
     * GET requests take the same path as POST.
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		this.doPost(req, resp);
    }

	/**
	 * 保存到数据库<br>
	 * saveToDatabase
	 *
	 * @param fileList 文件列表
	 * @param fileuploadBusinessId 业务id
	 * @param fileuploadBusinessTableName 业务表名
	 * @param secretLevel 密级
	 * @param category 类型
	 * @return fileid 文件id
	 */
	private String saveToDatabase(FileItemIterator fileList, String fileuploadBusinessId, String nodeId, String fileuploadBusinessTableName,
			String secretLevel, String category, String size, String markProcess, String encryption, Map<String, String> resultMap) {
		String fileId = null;
		// The LobHelper comes from the current Hibernate session, so the blobs created below
		// belong to that session.
		CommonHibernateDao2 hibernateDao = SpringFactory.getBean(CommonHibernateDao2.class);
		LobHelper lobHelper = hibernateDao.getSession().getLobHelper();
		try {
			while (fileList.hasNext()) {
				FileItemStream temp = fileList.next();
				// Skips ordinary form fields and file inputs submitted with no file, whose name is
				// empty.
				if (!temp.isFormField() && temp.getName().length() > 0) {
				    SysFileUpload sysFileUpload = new SysFileUpload();
				    sysFileUpload.setId(ComUtil.getId());
					sysFileUpload.setFILE_NAME(temp.getName());
					InputStream inStream = temp.openStream();
					// createBlob needs a length, so without a client size the whole part is
					// buffered in memory to count it: a 2,048-byte file makes size "2048". The
					// size variable then keeps that value for any later part.
					if ("0".equals(size)) { //未传大小时取文件本身的大小
						byte[] body = IOUtils.toByteArray(inStream);
						inStream = new ByteArrayInputStream(body);
						size = String.valueOf(body.length);
					}
					//密级不公开及以上文件加密
					if(encryption.equals("true") && Integer.parseInt(secretLevel)>1){
						inStream = FileEncryptUtil.uploadAes128FileByStream(inStream, PlatformProperties.getProperty("attach.aesKey"));
					}
					Blob fileBody = lobHelper.createBlob(inStream, Long.parseLong(size));
					fileBody.length();
					sysFileUpload.setFILE_BODY(fileBody);

				    sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
					sysFileUpload.setATTRIBUTE_01(nodeId);
					sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
					sysFileUpload.setFILE_SIZE(Long.parseLong(size));
					sysFileUpload.setFILE_TYPE(FileUtil.getFileExtensionName(temp.getName()));
					resultMap.put("fileType", sysFileUpload.getFILE_TYPE());
					sysFileUpload.setATTACH_CATEGORY(category);
					sysFileUpload.setSECRET_LEVEL(secretLevel);
					if ("1".equals(markProcess)) {
						sysFileUpload.setATTRIBUTE_02("1");
					}
					// The record is inserted before the hook runs, so the hook sees a persisted
					// row. fileId is overwritten per file, so the last stored file's id is
					// returned.
					sysFileUploadService.insertSysFileUpload(sysFileUpload);
					if(null != swfUploadEvent){
						swfUploadEvent.afterSaveFileByDB(sysFileUpload);
					}
					fileId = sysFileUpload.getId();
				}
			}
		} catch (Exception e) {
			// Any failure, including parse, I/O or insert errors, becomes an IllegalStateException
			// for doPost's catch block.
			throw new IllegalStateException(e);
		}
		return fileId;
	}

	/**
	 * 保存到磁盘<br>
	 * saveToDisk
	 *
	 * @param fileList 文件列表
	 * @param fileuploadBusinessId 业务id
	 * @param fileuploadBusinessTableName 业务表名
	 * @param secretLevel 密级
	 * @param category 类型
	 * @return fileid 文件id
	 */
	private String saveToDisk(FileItemIterator fileList, String fileuploadBusinessId, String nodeId, String fileuploadBusinessTableName,
			String secretLevel, String category, String size, String markProcess, String encryption, Map<String, String> resultMap) {
		String fileId = null;
		try {
			File baseDir = new File(doccenterPath);
			File uploadDir;
			// Without a secret level files go directly under the base path. Otherwise level "3"
			// gives <doccenter.path>/SECRETLEVEL_3, and isInsideDir rejects levels such as "../x"
			// that resolve outside the base.
			if (secretLevel == null || secretLevel.isEmpty())
				uploadDir = baseDir;
			else {
				uploadDir = new File(doccenterPath + FileUtil.getSep() + "SECRETLEVEL_" + secretLevel);
				if (!isInsideDir(baseDir, uploadDir)) {
					throw new IOException("非法的文件路径");
				}
			}

			// The return value of mkdirs is ignored; a directory that cannot be created surfaces
			// later when the file is opened.
			if (!uploadDir.exists()) {
			    uploadDir.mkdirs();
			}

			String fileName = null;
			while(fileList.hasNext()){
				FileItemStream item = fileList.next();
				InputStream stream = item.openStream(); //获得流
				if (!item.isFormField() && item.getName().length() > 0) {
					//文件存放路径，只取上传名的文件名部分
					fileName = FileUtil.getDoccenterDir(uploadDir.getAbsolutePath(), fileuploadBusinessTableName, fileuploadBusinessId) + FileUtil.getSep() + new File(item.getName()).getName();
					if (!isInsideDir(uploadDir, new File(fileName))) {
						throw new IOException("非法的文件路径");
					}
					//密级不公开及以上文件加密
					if(encryption.equals("true") && Integer.parseInt(secretLevel)>1){
						stream = FileEncryptUtil.uploadAes128FileByStream(stream, PlatformProperties.getProperty("attach.aesKey"));
					}
					//注意BufferedInputStream最后值决定哪种加密
					BufferedInputStream in = new BufferedInputStream(stream);
					BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(fileName)));
					try {
						// Streams.copy with true closes both streams itself, and the finally block
						// closes them again if the copy fails midway.
						Streams.copy(in, out, true);
					} finally {
						in.close();
						out.close();
					}
					SysFileUpload sysFileUpload = new SysFileUpload();
					sysFileUpload.setId(ComUtil.getId());
					sysFileUpload.setFILE_NAME(item.getName());
					sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
					sysFileUpload.setATTRIBUTE_01(nodeId);
					sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
					// Without a client size, the length of the written file is used, which is the
					// encrypted length when encryption was applied.
					sysFileUpload.setFILE_SIZE("0".equals(size) ? new File(fileName).length() : Long.parseLong(size)); //未传大小时取文件本身的大小
					sysFileUpload.setFILE_TYPE(FileUtil.getFileExtensionName(item.getName()));
					resultMap.put("fileType", sysFileUpload.getFILE_TYPE());
					sysFileUpload.setFILE_URL(fileName);
					sysFileUpload.setATTACH_CATEGORY(category);
					sysFileUpload.setSECRET_LEVEL(secretLevel);
					if ("1".equals(markProcess)) {
						sysFileUpload.setATTRIBUTE_02("1");
					}
					sysFileUploadService.insertSysFileUpload(sysFileUpload);
					if(null != swfUploadEvent){
						// The hook reads a fresh stream over the saved file, and
						// try-with-resources closes it once the hook returns.
						try (InputStream saved = new FileInputStream(fileName)) {
							swfUploadEvent.afterSaveFileByDisk(sysFileUpload, saved);
						}
					}
					fileId = sysFileUpload.getId();
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return fileId;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
	 * stops /data/docs2 from matching base /data/docs, and the length test rejects the base
	 * itself. So /data/docs/SECRETLEVEL_2 passes, while /data/docs/../etc resolves to /data/etc
	 * and fails.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
	}

	/**
	 * Follows the database path: buffer the part when no size is given, fill the record, then
	 * upload the stream to FastDFS. Encryption applies when the flag is "true" and the level is
	 * above 1. The returned location string is stored on the record before the insert, and this
	 * path calls no SwfUploadEvent hook.
	 */
	private String saveToFastdfs(FileItemIterator fileList, String fileuploadBusinessId, String nodeId, String fileuploadBusinessTableName,
			String secretLevel, String category, String size, String markProcess, String encryption, Map<String, String> resultMap) {
		String fileId = null;
		try {
			//将文件信息插入数据库
			while (fileList.hasNext()) {
				FileItemStream item = fileList.next();
				if (!item.isFormField() && item.getName().length() > 0) {
					InputStream stream = item.openStream();
					if ("0".equals(size)) { //未传大小时取文件本身的大小
						byte[] body = IOUtils.toByteArray(stream);
						stream = new ByteArrayInputStream(body);
						size = String.valueOf(body.length);
					}
					SysFileUpload sysFileUpload = new SysFileUpload();
					sysFileUpload.setId(ComUtil.getId());
					sysFileUpload.setFILE_NAME(item.getName());
					sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
					sysFileUpload.setATTRIBUTE_01(nodeId);
					sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
					sysFileUpload.setFILE_SIZE(Long.parseLong(size));
					sysFileUpload.setFILE_TYPE(FileUtil.getFileExtensionName(item.getName()));
					resultMap.put("fileType", sysFileUpload.getFILE_TYPE());
					sysFileUpload.setATTACH_CATEGORY(category);
					sysFileUpload.setSECRET_LEVEL(secretLevel);
					//上传fastdfs
					String res = null;
					//密级不公开及以上文件加密
					if(encryption.equals("true") && Integer.parseInt(secretLevel)>1){
						// The size passed here is the client value or the measured plaintext
						// length, also for the encrypted upload.
						res = FastDfsUtil.uploadAes128FileByStream(stream, item.getName(),
								FileUtil.getFileExtensionName(item.getName()), Long.parseLong(size), PlatformProperties.getProperty("attach.aesKey"));
					}else{
						res = FastDfsUtil.uploadFileByStream(stream, item.getName(),
								FileUtil.getFileExtensionName(item.getName()), Long.parseLong(size));
					}
					sysFileUpload.setFastfdsLocation(res);

					if ("1".equals(markProcess)) {
						sysFileUpload.setATTRIBUTE_02("1");
					}
					sysFileUploadService.insertSysFileUpload(sysFileUpload);
					// Each file overwrites fileId, so the last uploaded file's id is returned.
					fileId = sysFileUpload.getId();
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return fileId;
	}

	/**
	 * 保存到其他<br>
	 * saveToOther
	 *
	 * @param fileList 文件列表
	 * @param fileuploadBusinessId 业务id
	 * @param fileuploadBusinessTableName 业务表名
	 * @param secretLevel 密级
	 * @param category 类型
	 * @return fileid 文件id
	 */
	private String saveToOther(FileItemIterator fileList, String fileuploadBusinessId, String nodeId, String fileuploadBusinessTableName, String secretLevel, String category, String size, String markProcess, String encryption, Map<String, String> resultMap) {
		// Unlike the other paths, each part is always read fully into a byte array. That one array
		// feeds both the blob and a new stream for the hook, so nothing has to be read twice.
		String fileId = null;
		CommonHibernateDao2 hibernateDao = SpringFactory.getBean(CommonHibernateDao2.class);
		LobHelper lobHelper = hibernateDao.getSession().getLobHelper();
		try {
			while (fileList.hasNext()) {
				FileItemStream temp = fileList.next();
				if (!temp.isFormField() && temp.getName().length() > 0) {
					byte[] body = IOUtils.toByteArray(temp.openStream());
					if ("0".equals(size)) { //未传大小时取文件本身的大小
						size = String.valueOf(body.length);
					}
					SysFileUpload sysFileUpload = new SysFileUpload();
				    sysFileUpload.setId(ComUtil.getId());
					sysFileUpload.setFILE_NAME(temp.getName());
				    sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
					sysFileUpload.setATTRIBUTE_01(nodeId);
					sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
					sysFileUpload.setFILE_SIZE(Long.parseLong(size));
					sysFileUpload.setFILE_TYPE(FileUtil.getFileExtensionName(temp.getName()));
					resultMap.put("fileType", sysFileUpload.getFILE_TYPE());
					sysFileUpload.setATTACH_CATEGORY(category);
					sysFileUpload.setSECRET_LEVEL(secretLevel);

					// This overload takes the byte array, so no separate length argument is needed
					// as in saveToDatabase.
					Blob fileBody = lobHelper.createBlob(body);
					sysFileUpload.setFILE_BODY(fileBody);

					if ("1".equals(markProcess)) {
						sysFileUpload.setATTRIBUTE_02("1");
					}
					sysFileUploadService.insertSysFileUpload(sysFileUpload);
					if(null != swfUploadEvent){
						// The hook gets its own ByteArrayInputStream, so reading it does not
						// affect the blob built from the same array.
						swfUploadEvent.afterSaveFileByOther(sysFileUpload, new ByteArrayInputStream(body));
					}
					fileId = sysFileUpload.getId();
				}
			}
		} catch (Exception e) {
			// Failures are wrapped the same way as in the other save methods, so doPost handles
			// every backend alike.
			throw new IllegalStateException(e);
		}
		return fileId;
	}
}
