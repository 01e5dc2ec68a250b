/*
 * Answers a resumable-upload client with the byte offset from which to resend a file, as the JSON
 * object {"off":n}. It looks up the FilesTemp record by parent register id and file name and takes
 * its last recorded chunk index. It then removes that chunk's stored copy: either the FastDFS file
 * and its FilesFastdfs row, or the chunk file under the document-center directory. The offset is
 * derived from that index and the client's chunk_size. When no temp record exists, the reply is an
 * offset of 0.
 */
package ixrano.platform6.modules.system.plupload.action;

import ixrano.platform6.commons.utils.FileUtil;
import ixrano.platform6.core.properties.PlatformProperties;
import ixrano.platform6.core.spring.SpringFactory;
import ixrano.platform6.fastdfs.utils.FastDfsUtil;
import ixrano.platform6.modules.system.plupload.domain.FilesFastdfs;
import ixrano.platform6.modules.system.plupload.domain.FilesTemp;
import ixrano.platform6.modules.system.plupload.service.PlUploadService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

/**
 * 断点续传时调用该servlet 获取断点
 * 
 */
public class CkeckFileServlet extends HttpServlet {
	String repositoryPath;
	/**
	 * Document-center root taken from doccenter.path. It is both the base of the chunk directories
	 * and the bound that isInside checks against.
	 */
	String uploadPath;
	
	/**
	 * Resolved from Spring when the container constructs the servlet, so the Spring context must
	 * already be up at that point.
	 */
	private PlUploadService plUploadService = SpringFactory.getBean(PlUploadService.class);
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
		String fileName = req.getParameter("filename");
		String chunk_size = req.getParameter("chunk_size");
		String parentRegisterId = req.getParameter("parentRegisterId");
		String parentTableCode = req.getParameter("parentTableCode");
		resp.setContentType("text/json; charset=utf-8");
		// Single quotes are doubled so each value stays inside its SQL string literal.
		String condition = "where PARENT_REGISTER_ID = '"+escapeSql(parentRegisterId)+"' and FILE_NAME='"+escapeSql(fileName)+"'";
		List<FilesTemp> filelist = plUploadService.getFileTempListByCondition(condition);
		if(filelist.size()>0){
			// Only the first matching record is used; schunk is the chunk index that
			// UploaderServlet stored most recently.
			Integer schunk = filelist.get(0).getSchunk();
			Integer schunks = filelist.get(0).getSchunks();
			String dfs = filelist.get(0).getFastdfsLocation();
			long off = 0;
			if(dfs!=null&&!dfs.equals("")){
				List<FilesFastdfs> list = plUploadService.getFileTempDfsListByCondition("where TEMP_FAST_ID='"+dfs+"' and ORDER_BY="+schunk);
				if(list.size()>0){
					try {
						plUploadService.deleteDfsByDfsIdAndNo(dfs, schunk);
						FastDfsUtil.deleteFile(list.get(0).getFastdfsLocation());
					} catch (Exception e) {
						// A failed removal is only logged; the offset below is still computed.
						e.printStackTrace();
					}
					// In FastDFS mode the offset starts at the removed chunk: schunk 3 with
					// chunk_size 1048576 gives 3145728. If no FilesFastdfs row matched, nothing is
					// removed and the offset stays 0.
					if(schunk!=0){
						off = schunk * Long.parseLong(chunk_size);
					}	
				}
			}else{
				// In disk mode the offset is one chunk earlier: schunk 3 with chunk_size 1048576
				// gives 2097152, and the file 3_<name> is deleted. chunk_size is parsed only when
				// schunk is not 0.
				if(schunk!=0){
					off = (schunk - 1)*Long.parseLong(chunk_size);
				}		
				File chunkDir = FileUtil.getDoccenterDir(uploadPath, parentTableCode, parentRegisterId);
				String chunkName = schunk+"_"+fileName;
				// The chunk file is deleted only when its canonical path lies under uploadPath, so
				// a file name containing ../ does not reach files outside the root.
				if (isInside(new File(uploadPath), new File(chunkDir, chunkName))) {
					deleteFile(chunkDir, chunkName);
				}
			}
			resp.getWriter().write("{\"off\":"+off+"}");
		}else{
			resp.getWriter().write("{\"off\":0}");
		}
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
		// POST requests are handled exactly like GET and read the same parameters.
		doGet(req, resp);
	}

	public void init(ServletConfig config) throws ServletException {
		repositoryPath = FileUtils.getTempDirectoryPath();
		uploadPath = PlatformProperties.getProperty("doccenter.path");
		// 判断文件上传根目录是否存在，不存在就创建
		File up = new File(uploadPath);
		// mkdir creates only the last directory level, so the root stays missing if its parent
		// does not exist.
		if (!up.exists()) {
			up.mkdir();
		}
	}

	/**
	 * 转义SQL字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 判断文件是否位于根目录之内
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/doc2 from passing as inside
		// /data/doc.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * 
	 * 删除所选单个文件
	 * 
	 * @param infile
	 *            目标文件所在文件夹的File 对象
	 * @param filename
	 *            目标文件名字符串
	 */
	public boolean deleteFile(File infile, String filename) {
		boolean flag = false;
		File file = new File(infile, filename);
		// The result is true when a regular file was present at the time delete() was called.
		if (file.isFile() && file.exists()) {
			file.delete();// 删除此文件
			flag = true;
		}
		return flag;
	}
}
