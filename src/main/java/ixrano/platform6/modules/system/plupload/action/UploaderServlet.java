/*
 * Receives multipart upload requests in which a file may arrive as numbered chunks. Each chunk is
 * stored either as a file under the document-center directory or in FastDFS, depending on the
 * save_type field. Form fields are read in request order, so chunk, name, save_type, form_id and
 * form_code must precede the file part for it to be stored with them. Progress is tracked in a
 * FilesTemp record through PlUploadService, with one FilesFastdfs row per chunk in FastDFS mode.
 * On the last chunk, disk chunks are concatenated into one file, a SysFileUpload record is
 * inserted and the temp record is removed; the JSON reply carries the name and the new record id.
 */
package ixrano.platform6.modules.system.plupload.action;

import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.FileUtil;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.fastdfs.utils.FastDfsUtil;
import ixrano.platform6.modules.system.plupload.domain.FilesFastdfs;
import ixrano.platform6.modules.system.plupload.domain.FilesTemp;
import ixrano.platform6.modules.system.plupload.service.PlUploadService;
import ixrano.platform6.modules.system.sysfileupload.action.SwfUploadServlet;
import ixrano.platform6.modules.system.sysfileupload.domain.SysFileUpload;
import ixrano.platform6.modules.system.sysfileupload.service.SysFileUploadService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.io.FileUtils;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

/**
 * 
 * 文件上传 平台附件使用 后台处理类
 */
public class UploaderServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	String repositoryPath;
	String uploadPath;

	/**
	 * This field is reassigned on every saveToDisk call; that method is synchronized, so
	 * concurrent requests on the shared servlet instance do not interleave over it.
	 */
	private File uploadDir = null;

	/**
	 * Read once when the class loads. It is the root for all disk-mode files and the base that
	 * resolveFile checks against.
	 */
	public static final String doccenterPath = PlatformProperties.getProperty("doccenter.path");

	/**
	 * Both services are looked up from Spring when the servlet instance is constructed.
	 */
	private PlUploadService plUploadService = SpringFactory.getBean(PlUploadService.class);

	private SysFileUploadService sysFileUploadService = SpringFactory
			.getBean(SysFileUploadService.class);

	static BigDecimal bd = new BigDecimal(1024);

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/json");

		// Per-request values filled from the form fields. schunk stays null for a non-chunked
		// upload, which skips all temp-record bookkeeping and the final assembly, so no
		// SysFileUpload record is written.
		Integer schunk = null;
		Integer schunks = null;
		String name = null;
		BufferedOutputStream outputStream = null;
		String save_type = null;
		String fileuploadBusinessId = null;
		String fileuploadBusinessTableName = null;
		String secret = null;
		String category = null;
		String res = null;
		String lastdate = null;
		Integer filesize = null;
		// This stays empty unless the last chunk was processed in this request.
		String retFileId = "";

		// 检查是否有文件上传
		if (ServletFileUpload.isMultipartContent(request)) {
			// A request that is not multipart skips this whole block and gets an empty body.
			try {
				// 使用DiskFileItemFactory类创建文件工厂
				DiskFileItemFactory factory = new DiskFileItemFactory();
				// 设置缓冲区大小
				factory.setSizeThreshold(1024);
				// 设置上传文件时用于临时存放文件的缓存目录
				factory.setRepository(new File(repositoryPath));

				ServletFileUpload upload = new ServletFileUpload(factory);
				upload.setHeaderEncoding("UTF-8");
				// 检查大小，限制上传的文件的大小为1GB
				upload.setSizeMax(1073741824);
				
				// 解析请求中的上传文件
				List<FileItem> items = upload.parseRequest(request);
				// Set from the name field; it serves as the stored file name, the temp-record key
				// and the name returned in the reply.
				String newFileName = null;
				// Integer.parseInt on chunk, chunks or filesize throws NumberFormatException for
				// non-numeric text, and the generic catch turns that into a status false reply.
				for (FileItem item : items) {

					// 不是文件类型
					if (item.isFormField()) {
						if (item.getFieldName().equals("chunk")) {
							schunk = Integer.parseInt(item.getString());
						}
						if (item.getFieldName().equals("chunks")) {
							schunks = Integer.parseInt(item.getString());
						}
						// getString() decodes as ISO-8859-1 when the part has no charset. Turning
						// the text back into those bytes and decoding them as UTF-8 recovers a
						// UTF-8 encoded name, such as a Chinese file name.
						if (item.getFieldName().equals("name")) {
							// 解析中文名无乱码
							newFileName = new String(item.getString().getBytes("8859_1"), "utf-8");
						}
						if (item.getFieldName().equals("save_type")) {
							save_type = item.getString();
						}
						if (item.getFieldName().equals("form_id")) {
							fileuploadBusinessId = item.getString();
						}
						if (item.getFieldName().equals("form_code")) {
							fileuploadBusinessTableName = item.getString();
						}
						if (item.getFieldName().equals("secret")) {
							secret = item.getString();
						}
						if (item.getFieldName().equals("category")) {
							category = item.getString();
						}
						if (item.getFieldName().equals("lastdate")) {
							lastdate = item.getString();
						}
						if (item.getFieldName().equals("filesize")) {
							filesize = Integer.parseInt(item.getString());
						}

					} else {
						// name is whatever name field has been seen so far; if none came before
						// the file part, name is null and the part is stored in neither mode.
						name = newFileName;
						if (save_type != null && save_type.equals("disk")) {
							if (name != null) {
								String nFname = newFileName;
								if (schunk != null) {
									// Chunks are stored as <index>_<name>, so chunk 2 of
									// report.pdf becomes 2_report.pdf. This is the name the
									// assembly loop and CkeckFileServlet look for.
									nFname = schunk + "_" + name;
								}
								// resolveFile throws IOException when the name leaves the
								// doccenter root through segments such as ../, and the request
								// then fails with status false.
								File savedFile = resolveFile(new File(doccenterPath), FileUtil.getDoccenterDir(doccenterPath,
										fileuploadBusinessTableName, fileuploadBusinessId), nFname);
								item.write(savedFile);
							}
						} else if (save_type != null && save_type.equals("fastdfs")) {
							if (name != null) {
								String nFname = newFileName;
								if (schunk != null) {
									nFname = schunk + "_" + name;
								}
								// Secret levels above 1 go through the AES-128 upload helper, and
								// a non-numeric secret fails the request. res holds the storage
								// location returned for this chunk.
								if(secret != null && !secret.equals("") && Integer.parseInt(secret) > 1){
									res = FastDfsUtil.uploadAes128FileByStream(item.getInputStream(), nFname, FileUtil.getFileExtensionName(item.getName()), item.getSize(), "AES_KEY_PLACEHOLDER");
								}else{
									res = FastDfsUtil.uploadFileByStream(item.getInputStream(), nFname, FileUtil.getFileExtensionName(item.getName()), item.getSize());
								}
						}
					}
				}
			}
				// This lookup runs after the part is stored; the number of matching records
				// decides whether this is the first chunk of a new upload.
				List<FilesTemp> filelist = plUploadService.getFileTempListByName(newFileName, fileuploadBusinessId, fileuploadBusinessTableName);
				if (schunk != null) {
					// A temp record is created only for chunk 0 when no record exists yet. In
					// FastDFS mode it gets a fresh group id in fastdfsLocation, and that id ties
					// together the per-chunk FilesFastdfs rows, each ordered by chunk index.
					if (schunk == 0 && filelist.size() == 0) {// 第一块时, 数据库没有存过时
							FilesTemp filesTemp = new FilesTemp();
							filesTemp.setFilename(newFileName);
							filesTemp.setSchunk(schunk);
							filesTemp.setSchunks(schunks);
							filesTemp.setParentRegisterId(fileuploadBusinessId);
							filesTemp.setParentTableId(fileuploadBusinessTableName);
							if(save_type != null && save_type.equals("fastdfs")){
								String fastdfsTempId = ComUtil.getId();
								filesTemp.setFastdfsLocation(fastdfsTempId);
								
								FilesFastdfs tempdfs = new FilesFastdfs();
								tempdfs.setFastdfsLocation(res);
								tempdfs.setTempFastId(fastdfsTempId);
								tempdfs.setOrderBy(schunk);
								plUploadService.insertFileTempFastdfs(tempdfs);
							}
							if(secret != null && !secret.equals("")){
								filesTemp.setSecretLevel(secret);
							}
							if(category != null && !category.equals("")){
								filesTemp.setAttachCategory(category);
							}
							if(filesize != null && !filesize.equals("")){
								filesTemp.setFileSize(filesize);
							}
							if(lastdate != null && !lastdate.equals("")){
								filesTemp.setLastdate(lastdate);
							}
							plUploadService.insertFileTemp(filesTemp);// 把上传的新文件的信息保存的数据库
					} else {
						// A later chunk, or a repeated chunk 0, adds its FastDFS location under
						// the group id of the single existing record; with zero or several records
						// no row is added. updateSchunk then stores this index, which
						// CkeckFileServlet reads to compute the resume offset.
						if(save_type != null && save_type.equals("fastdfs") && filelist.size() == 1){	
							FilesFastdfs tempdfs = new FilesFastdfs();
							tempdfs.setFastdfsLocation(res);
							tempdfs.setTempFastId(filelist.get(0).getFastdfsLocation());
							tempdfs.setOrderBy(schunk);
							plUploadService.insertFileTempFastdfs(tempdfs);
						}
						plUploadService.updateSchunk(newFileName, schunk, fileuploadBusinessId);// 修改已上传块的值
					}
				}
				// Completion is detected when the chunk index plus one equals chunks, for example
				// chunk 4 with chunks=5.
				if (schunk != null && (schunk + 1 == schunks)) {
					
					if (save_type != null && save_type.equals("fastdfs")) {
						// The temp record is reread to get the size and group id saved with chunk
						// 0. The SysFileUpload record points at that group id rather than at a
						// single FastDFS file.
						filelist = plUploadService.getFileTempListByName(newFileName, fileuploadBusinessId, fileuploadBusinessTableName);
						SysFileUpload sysFileUpload = new SysFileUpload();
						sysFileUpload.setId(ComUtil.getId());
						sysFileUpload.setFILE_NAME(newFileName);
						sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
						sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
						sysFileUpload.setFILE_SIZE(Long.valueOf(filelist.get(0).getFileSize()+""));
						sysFileUpload.setFILE_TYPE(FileUtil.getFileExtensionName(newFileName));
						sysFileUpload.setATTACH_CATEGORY(category);
						sysFileUpload.setSECRET_LEVEL(secret);
						sysFileUpload.setFastfdsLocation(filelist.get(0).getFastdfsLocation());
						sysFileUploadService.insertSysFileUpload(sysFileUpload); 
						// With the temp record gone, a later CkeckFileServlet call for the same
						// name answers offset 0.
						plUploadService.deleteFileTempByName(newFileName, fileuploadBusinessId);
						retFileId = sysFileUpload.getId();
					} else {
						File ft = resolveFile(new File(doccenterPath), FileUtil.getDoccenterDir(doccenterPath,
								fileuploadBusinessTableName, fileuploadBusinessId), newFileName);
						// Chunks 0 to schunks-1 are appended in index order, and each is deleted
						// once copied. A missing chunk file makes readFileToByteArray throw, which
						// leaves a partial output file and keeps the temp record.
						outputStream = new BufferedOutputStream(new FileOutputStream(ft));
						for (int i = 0; i < schunks; i++) {
							File tempFile = resolveFile(new File(doccenterPath), FileUtil.getDoccenterDir(doccenterPath,
							fileuploadBusinessTableName, fileuploadBusinessId), i + "_" + name);
							// Each chunk is read whole into memory, so per-request memory use
							// follows the chunk size.
							byte[] bytes = FileUtils.readFileToByteArray(tempFile);
							outputStream.write(bytes);
							outputStream.flush();
							tempFile.delete();
						}
						outputStream.flush();
						plUploadService.deleteFileTempByName(newFileName, fileuploadBusinessId);
						
						// The flush above makes ft.length() count every written byte, even though
						// the stream is closed only in finally.
						long fileLength = ft.length();

						SysFileUpload sysFileUpload = new SysFileUpload();
						sysFileUpload.setId(ComUtil.getId());
						sysFileUpload.setFILE_NAME(newFileName);
						sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
						sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
						sysFileUpload.setFILE_SIZE(fileLength);
						// FILE_URL is the business directory path, then the platform separator,
						// then the file name.
						sysFileUpload.setFILE_URL(FileUtil.getDoccenterDir(doccenterPath,
								fileuploadBusinessTableName, fileuploadBusinessId).getPath()
								+ FileUtil.getSep() + newFileName);
						sysFileUpload.setFILE_TYPE(FileUtil.getFileExtensionName(newFileName));
						sysFileUpload.setATTACH_CATEGORY(category);
						sysFileUpload.setSECRET_LEVEL(secret);
						sysFileUploadService.insertSysFileUpload(sysFileUpload); 
						retFileId = sysFileUpload.getId();
					}

				}
				// newName is escaped with json(); fileId is either the ComUtil id or empty and is
				// written as it is.
				response.getWriter().write(
						"{\"status\":true" + ",\"newName\":\"" + json(newFileName)
								+ "\",\"fileId\":\"" + retFileId + "\"}");
			} catch (FileUploadException e) {
				e.printStackTrace();
				// Both failure paths reply with status false and the escaped exception message;
				// json() turns a null message into the text null.
				response.getWriter().write("{\"status\":false,\"err\":\"" + json(e.getMessage()) + "\"}");
			} catch (Exception e) {
				e.printStackTrace();
				response.getWriter().write("{\"status\":false,\"err\":\"" + json(e.getMessage()) + "\"}");
			} finally {
				// The merged-file stream exists only during disk assembly; closing it here also
				// covers the failure path.
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void init(ServletConfig config) throws ServletException {
		// repositoryPath is the JVM temp directory, where DiskFileItemFactory writes items larger
		// than 1024 bytes.
		repositoryPath = FileUtils.getTempDirectoryPath();
	}

	/**
	 * 转义写入JSON字符串的值
	 */
	private static String json(String value) {
		// quoteAsString escapes quotes, backslashes and control characters for use inside a JSON
		// string; the caller adds the surrounding quotes.
		return new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(value)));
	}

	/**
	 * 在目录下定位文件，并确认其位于文档中心根目录之内
	 */
	private static File resolveFile(File base, File dir, String name) throws IOException {
		File file = new File(dir, name);
		// Canonical paths resolve .. segments and symbolic links. For base /data/doc, the name
		// ../etc/x resolves to /data/etc/x, which does not start with /data/doc/, so the call
		// throws.
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file path: " + name);
		}
		return file;
	}

	/**
	 * 将上传文件保存到文档中心目录
	 */
	private synchronized String saveToDisk(FileItem item, String fileuploadBusinessId,
			String fileuploadBusinessTableName, String secretLevel, String category, String size) {
		String fileId = null;
		try {
			// 创建上传文件存放目录
			uploadDir = new File(SwfUploadServlet.doccenterPath);
			if (!uploadDir.exists()) {
				uploadDir.mkdirs();
			}

			String fileName = null;
			if (!item.isFormField() && item.getName().length() > 0) {

				fileName = resolveFile(uploadDir, FileUtil.getDoccenterDir(uploadDir.getAbsolutePath(),
						fileuploadBusinessTableName, fileuploadBusinessId), item.getName()).getPath();

				BufferedInputStream in = new BufferedInputStream(item.getInputStream());// 获得文件输入流
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(
						fileName)));
				try {

					Streams.copy(in, out, true);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileId;
	}

	/**
	 * 将上传文件保存到FastDFS并记录附件信息
	 */
	private synchronized String saveToFastdfs(FileItemIterator fileList,
			String fileuploadBusinessId, String fileuploadBusinessTableName, String secretLevel,
			String category, String size) {
		String fileId = null;
		try {
			while (fileList.hasNext()) {
				FileItemStream item = fileList.next();
				if (!item.isFormField() && item.getName().length() > 0) {
					SysFileUpload sysFileUpload = new SysFileUpload();
					sysFileUpload.setId(ComUtil.getId());
					sysFileUpload.setFILE_NAME(item.getName());
					sysFileUpload.setFILE_BUSINESS_ID(fileuploadBusinessId);
					sysFileUpload.setFILE_BUSINESS_TABLE_NAME(fileuploadBusinessTableName);
					sysFileUpload.setFILE_SIZE(Long.parseLong(size));
					sysFileUpload.setFILE_TYPE(FileUtil.getFileExtensionName(item.getName()));
					sysFileUpload.setATTACH_CATEGORY(category);
					sysFileUpload.setSECRET_LEVEL(secretLevel);
					String res = null;
					if(secretLevel != null && !secretLevel.equals("") && Integer.parseInt(secretLevel) > 1){
						res =  FastDfsUtil.uploadAes128FileByStream(item.openStream(), item.getName(), FileUtil.getFileExtensionName(item.getName()), Long.parseLong(size), "AES_KEY_PLACEHOLDER");
					}else{
						res = FastDfsUtil.uploadFileByStream(item.openStream(), item.getName(), FileUtil.getFileExtensionName(item.getName()), Long.parseLong(size));
					}
					sysFileUpload.setFastfdsLocation(res);
					sysFileUploadService.insertSysFileUpload(sysFileUpload);
					fileId = sysFileUpload.getId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileId;
	}
}
