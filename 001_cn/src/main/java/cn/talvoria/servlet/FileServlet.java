/*
 * Serves HTTP access to stored files. POST parses a multipart form, checks its fields and its
 * "upload_file" part, fills a FileInfo and passes the part's stream to the upload service. PUT
 * registers a file from a JSON FileInfo body without sending any bytes. GET dispatches on an
 * "operation" parameter to delete a record, clean a space, redirect to a proxy download URL,
 * stream a file-pool file or check an MD5, and DELETE offers the two deletions by parameter.
 * Services come from ServiceHelper's static accessors and each request builds its own objects;
 * successful uploads answer with the FileUploadRecord as JSON, failures mostly with a plain-text
 * reason under status 403.
 */
package cn.talvoria.servlet;

import cn.talvoria.ServiceHelper;
import cn.talvoria.clean.CleanType;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.po.PhysicalFile;
import cn.talvoria.service.UploadResult;
import cn.talvoria.servlet.entity.FileDownInfo;
import cn.talvoria.servlet.entity.FileInfo;
import cn.talvoria.util.MD5Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileServlet extends HttpServlet{
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(FileServlet.class);
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		FileInfo fileInfo = new FileInfo();
		// The factory keeps its default in-memory threshold of 10240 bytes, and
		// calcMD5FromFileItem relies on parts above that size having been written to disk.
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// The tracker is read from the servlet context, where Commons FileUpload's
		// FileCleanerCleanup keeps it; it deletes the temporary file behind a disk-backed item
		// once that item is garbage collected.
		factory.setFileCleaningTracker(FileCleanerCleanup.getFileCleaningTracker(req.getServletContext())); 
		ServletFileUpload upload = new ServletFileUpload(factory);
		// in and tmpFileItem stay null unless an "upload_file" part passes the name and size
		// checks, which later leads to the "inputstream can not null" answer.
		InputStream in = null;
		FileItem tmpFileItem = null;
		List items = null;
		// -1 marks that no fileSize field was sent, so the length check after the loop is skipped.
		long realFileSize = -1;
		try{
		    // A parse failure is only logged; items stays null and the request falls through to
		    // the "inputstream can not null" 403.
		    items = upload.parseRequest(req);
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		if(items != null){
			Iterator it = items.iterator();
			   // Fields are handled in the order the client sent them, and any invalid field ends
			   // the request at once; a second "upload_file" part replaces the first.
			   while(it.hasNext()){
				   FileItem  fileItem = (FileItem)it.next();
				   if(!fileItem.isFormField()){
					   // File parts under any other field name are ignored.
					   if(fileItem.getFieldName().equals("upload_file")){
						   // Browsers may send the full client path, so only the last path segment
						   // is kept; a part with no name becomes "" and is refused just below.
						   String filename = getOriginalFilename(fileItem.getName());
						   if(filename.isEmpty()){
								resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
								resp.getWriter().print("filename can not empty");
								resp.setContentType("text/plain");
								resp.getWriter().flush();
								resp.getWriter().close();
								return;
						    }
						   //文件不能为空
						   if(fileItem.getSize() < 1){
								resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
								resp.getWriter().print("file can not empty");
								resp.setContentType("text/plain");
								resp.getWriter().flush();
								resp.getWriter().close();
								return;
						   }
						   fileInfo.setFileName(filename);	
						   // The type is the text after the last dot, e.g. "photo.JPG" gives
						   // "JPG".
						   fileInfo.setFileType(getFileType(filename));
						   fileInfo.setFileSize(fileItem.getSize());
						   in = fileItem.getInputStream();
						   // The item is kept so an MD5 can be computed from it when the form
						   // carried no md5 field.
						   tmpFileItem = fileItem;
					   }
				   }else {
					    if(fileItem.getFieldName().equals("fileSize")){
                        	// fileSize is the length the client says it sent; after the loop it is
                        	// compared with the received part size to catch a cut-off upload.
                        	realFileSize = Long.parseLong(fileItem.getString());
                        }else if(fileItem.getFieldName().equals("md5")){
							// The md5 and the numeric fields are read in the item's default
							// charset, while the free-text fields below are decoded as UTF-8.
							fileInfo.setMd5(fileItem.getString());
						}else if(fileItem.getFieldName().equals("sender")){
							fileInfo.setSender(fileItem.getString("utf-8"));
						}else if(fileItem.getFieldName().equals("appDesc")){
							fileInfo.setAppDesc(fileItem.getString("utf-8"));
						}else if(fileItem.getFieldName().equals("fileReceivers")){
							fileInfo.setFileReceivers(fileItem.getString("utf-8"));
						}else  if(fileItem.getFieldName().equals("storageType")){
							try{
								int i = Integer.parseInt(fileItem.getString());
								// Only storage types 1 to 3 are accepted, the same range doPut and
								// ShareFileServlet check.
								if(i > 0 && i < 4){
									fileInfo.setStorageType(i);
								}else{
									resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
									resp.getWriter().print("storageType invalid");
									resp.setContentType("text/plain");
									resp.getWriter().flush();
									resp.getWriter().close();
									return;
								}
							}catch(NumberFormatException e){
								log.error(e.getMessage(), e);
								resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
								resp.getWriter().print("storageType invalid");
								resp.setContentType("text/plain");
								resp.getWriter().flush();
								resp.getWriter().close();
								return;
							}
						}else  if(fileItem.getFieldName().equals("limitDay")){
							try{
								long i = Long.parseLong(fileItem.getString());
								// Any long is taken for limitDay; only a non-numeric value is
								// refused.
								fileInfo.setLimitDay(i);
							}catch(NumberFormatException e){
								log.error(e.getMessage(), e);
								resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
								resp.getWriter().print("limitDay invalid");
								resp.setContentType("text/plain");
								resp.getWriter().flush();
								resp.getWriter().close();
								return;
							}
						}else if(fileItem.getFieldName().equals("storageId")){
						    fileInfo.setStorageId(fileItem.getString());
						}
					}
			   }
		}
		// This default is the value reported if the MD5 computation yields null.
		UploadResult r = UploadResult.F_OtherError;
		if(in!= null){
			FileUploadRecord ret = new FileUploadRecord();
			// Example: fileSize says 2048 but the part holds 1024 bytes, so the stream is closed
			// and "file not end" is returned; equal sizes pass.
			if(realFileSize>=0){
				if(fileInfo.getFileSize()!=realFileSize){
					in.close();
					resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
					resp.getWriter().print("file not end");
					resp.setContentType("text/plain");
					resp.getWriter().flush();
					resp.getWriter().close();
					return ;
				}
			}
			// A client-supplied md5 is passed on as given; only a missing one is computed from the
			// received part.
			if(fileInfo.getMd5() == null){
				try{
					String md5 = calcMD5FromFileItem(tmpFileItem);
					if(md5 == null){
						resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
						resp.getWriter().print(r.getValue());
						resp.setContentType("text/plain");
						resp.getWriter().flush();
						resp.getWriter().close();
						return;
					}
					fileInfo.setMd5(md5);
				}catch (NoSuchAlgorithmException e) {
					log.error(e.getMessage(), e);
					resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					resp.getWriter().print(e.getMessage());
					resp.setContentType("text/plain");
					resp.getWriter().flush();
					resp.getWriter().close();
					return ;
				}
				// The upload service fills ret with the resulting record; both branches make the
				// same call.
				r = ServiceHelper.getUploadFileService().uploadFile(fileInfo, in, ret);
			}else{
				
				r = ServiceHelper.getUploadFileService().uploadFile(fileInfo, in, ret);
			}
			// An upload the service reports as unnecessary counts as success just like a real one,
			// so the caller gets the record either way.
			if(r.equals(UploadResult.S_NoNeedUpload)||r.equals(UploadResult.S_UploadSuccess)){
				// Only FileUploadRecord fields marked with Gson's @Expose reach the response.
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				String str =  gson.toJson(ret, FileUploadRecord.class);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getWriter().print(str);
				resp.getWriter().flush();
				resp.getWriter().close();
				return ;
			}else{
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.getWriter().print(r.getValue());
				resp.setContentType("text/plain");
				resp.getWriter().flush();
				resp.getWriter().close();
				return ;
			}
		}else{
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			resp.getWriter().print("inputstream can not null");
			resp.setContentType("text/plain");
			resp.getWriter().flush();
			resp.getWriter().close();
			return ;
		}
	}
	 /**
	  * Hashes a part according to where Commons FileUpload keeps it: parts up to 10240 bytes stay
	  * in memory and are read through their stream, while larger ones were written to disk under
	  * the factory's default threshold, so the hash is taken from the store file. The cast holds
	  * because every item comes from the DiskFileItemFactory built in doPost. A null item gives
	  * null.
	  */
	 private String calcMD5FromFileItem(FileItem item) throws IOException,NoSuchAlgorithmException{
		  if(item != null){
			  if(item.getSize() <= 10*1024){//如果文件小于10KB，直接读内存
                  BufferedInputStream bufferedStream = new BufferedInputStream(item.getInputStream(), 10*1024);
				  return MD5Util.calcMD5(bufferedStream);
			  }else{
				  File tmp = ((DiskFileItem)item).getStoreLocation();
				  return MD5Util.calcMD5(tmp);
			  }
		  }
		  return null;
	}
	/**
	 * Keeps the text after the last "/", or, only when there is no "/", after the last "\".
	 * Examples: "C:\docs\a.txt" gives "a.txt", "dir/a.txt" gives "a.txt", "x/y\z.txt" gives
	 * "y\z.txt", and null gives "".
	 */
	private String getOriginalFilename(String fileName) {
		String filename = fileName;
		if (filename == null) {
			return "";
		}
		int pos = filename.lastIndexOf("/"); 
		if (pos == -1)
			pos = filename.lastIndexOf("\\"); 
		if (pos != -1) { 
			return filename.substring(pos + 1);
		}
		return filename;
	}
	/**
	 * Returns the text after the last dot: "report.tar.gz" gives "gz", "a." gives "", and a name
	 * with no dot such as "README" is returned whole.
	 */
	private String getFileType(String fileName) {
		int pos = fileName.lastIndexOf("."); 
		if (pos != -1) { 
			return fileName.substring(pos + 1);
		}
		return fileName;
	}
	/**
	 * fileId wins when both parameters are present. Either path uses the manual clean strategy and
	 * answers 200 with an empty body, and a request with neither parameter gets 403.
	 */
	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String fileid =req.getParameter("fileId");
		String spaceid =req.getParameter("spaceid");
		if(fileid!=null&&!fileid.isEmpty()){
			// The clean strategy gets a record carrying only its ID.
			FileUploadRecord r = new FileUploadRecord();
			r.setRecordId(fileid);
			ServiceHelper.getCleanStrategy(CleanType.Manul).clean(r);
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.getWriter().flush();
			resp.getWriter().close();
		}else if(spaceid!=null&&!spaceid.isEmpty()){
			// Every record of the space is looked up first and then cleaned in one batch.
			List<FileUploadRecord> furs = ServiceHelper.getGetSpaceInfoService().getSpaceFiles(spaceid);
			ServiceHelper.getCleanStrategy(CleanType.Manul).cleanBatch(furs);
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.getWriter().flush();
			resp.getWriter().close();
		}else{
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			resp.getWriter().print("invalid parameter");
			resp.getWriter().flush();
			resp.getWriter().close();
		}
	}
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// With no operation parameter nothing is written, so the container sends its default empty
		// response.
		if(req.getParameter("operation")!=null){
			if(req.getParameter("operation").equals("delete")){
				String id = req.getParameter("fileId");
				FileUploadRecord r = new FileUploadRecord();
				r.setRecordId(id);
				ServiceHelper.getCleanStrategy(CleanType.Manul).clean(r);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getWriter().flush();
				resp.getWriter().close();
			}else if(req.getParameter("operation").equals("cleanFile")){
				String spaceid = req.getParameter("spaceid");
				List<FileUploadRecord> furs = ServiceHelper.getGetSpaceInfoService().getSpaceFiles(spaceid);
				ServiceHelper.getCleanStrategy(CleanType.Manul).cleanBatch(furs);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getWriter().flush();
				resp.getWriter().close();
			}else if(req.getParameter("operation").equals("downloadFromProxy")){
				FileDownInfo info = new FileDownInfo();
				info.setAppDesc(req.getParameter("appkey"));
				// The file ID is the path info without its leading slash, e.g. "/abc123" gives
				// "abc123".
				info.setFileId(req.getPathInfo().substring(1));
				info.setReceiver(req.getParameter("receiver"));
				// The download service resolves the request to an ID, and the property service
				// turns that ID into the URL the client is redirected to; a null at either step
				// gives 404.
				String id = ServiceHelper.getDownloadFile().downloadUserdefinedFile(info);
				if(id!= null){
					String url = ServiceHelper.getPropertyService().getDownloadURL(id);
					if(url != null){
						resp.sendRedirect(url);
					}else{
						resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
						resp.getWriter().print("can not find file");
						resp.setContentType("text/plain");
						resp.getWriter().flush();
						resp.getWriter().close();
					}
				}else{
					resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
					resp.getWriter().print("can not find file");
					resp.setContentType("text/plain");
					resp.getWriter().flush();
					resp.getWriter().close();
				}
				
			}else if(req.getParameter("operation").equals("downloadNormal")){
				FileDownInfo info = new FileDownInfo();
				info.setAppDesc(req.getParameter("appkey"));
				info.setFileId(req.getPathInfo().substring(1));
				info.setReceiver(req.getParameter("receiver"));
				PhysicalFile pf = ServiceHelper.getDownloadFile().downloadFilePoolFile(info);
				if(pf != null){
					try{
						resp.setStatus(HttpServletResponse.SC_OK);
						resp.setCharacterEncoding("utf-8");
						resp.setContentType("application/octet-stream");
						// The name is read back from info, which this method never sets itself;
						// URLEncoder form-encodes it, so "my file.txt" is sent as "my+file.txt".
						resp.setHeader("Content-Disposition", "attachment; filename ="+URLEncoder.encode(info.getFileName(),"UTF-8"));
						// The download service writes the file bytes straight to the response
						// output stream.
						ServiceHelper.getDownloadFile().downloadFile(resp.getOutputStream(), pf);
					}catch(IOException io){
						log.error(io.getMessage(), io);
						resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
						// getOutputStream was already taken for the file, so getWriter may not be used
						resp.getOutputStream().print("file read io error or file not found");
						resp.getOutputStream().flush();
						resp.getOutputStream().close();
					}
				}else{
					resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
					resp.getWriter().print("can not find file");
					resp.setContentType("text/plain");
					resp.getWriter().flush();
					resp.getWriter().close();
				}
			}else if(req.getParameter("operation").equals("checkMd5")){
				String md5 = req.getParameter("md5");
				String storageType = req.getParameter("storageType");
				// Both md5 and storageType must be present. 200 means the content is already
				// stored and the POST can be skipped, and 404 means it must be uploaded.
				if(md5 != null&&storageType!= null){
					FileInfo fileInfo = new FileInfo();
					fileInfo.setStorageType(Integer.parseInt(storageType));
					fileInfo.setMd5(md5);
					  if(!ServiceHelper.getUploadFileService().isFileNeedUpload(fileInfo)){
						  resp.setStatus(HttpServletResponse.SC_OK);
                          resp.getWriter().print("file exist no need upload");
						  resp.setContentType("text/plain");
						  resp.getWriter().flush();
						  resp.getWriter().close();
					  }else{
						  resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                          resp.getWriter().print("file not exist need upload");
						  resp.setContentType("text/plain");
						  resp.getWriter().flush();
						  resp.getWriter().close();
					  }
				}else{
					resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
					resp.getWriter().print("need parameter");
					resp.setContentType("text/plain");
					resp.getWriter().flush();
					resp.getWriter().close();
				}
			}else{
				// Any unknown operation value is refused with 403.
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.getWriter().print("not set operation");
				resp.getWriter().flush();
				resp.getWriter().close();
			}
		}
	}
	/**
	 * Registers a file from JSON metadata only, with no file bytes, through the two-argument
	 * uploadFile; the storage settings come from query parameters rather than from the body.
	 */
	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		Gson gson = new GsonBuilder().create();
		FileInfo fileInfo = gson.fromJson(new InputStreamReader(req.getInputStream(),"utf-8"), FileInfo.class);
		FileUploadRecord ret = new FileUploadRecord();
		String storageType = req.getParameter("storageType");
		String storageId = req.getParameter("storageId");
		String limitDay = req.getParameter("limitDay");
		// storageId from the query replaces any value in the body, even with null when the
		// parameter is missing, while limitDay is only replaced when it is given.
		fileInfo.setStorageId(storageId);
		int type = -1;
		try{
			// Integer.parseInt also throws NumberFormatException for a missing parameter, so no
			// storageType leaves type at -1 and ends in 403.
			type = Integer.parseInt(storageType);
		}catch(NumberFormatException e){
			log.error(e.getMessage(), e);
		}
		if(type < 1 || type > 3){
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			resp.getWriter().print("storageType invalid");
			resp.setContentType("text/plain");
			resp.getWriter().flush();
			resp.getWriter().close();
			return;
		}
		fileInfo.setStorageType(type);
		if(limitDay!= null){
			fileInfo.setLimitDay(Long.parseLong(limitDay));
		}
		UploadResult r = ServiceHelper.getUploadFileService().uploadFile(fileInfo, ret);
		 
		 // The same success rule and JSON shape as the POST path.
		 if(r.equals(UploadResult.S_NoNeedUpload)||r.equals(UploadResult.S_UploadSuccess)){
				Gson gson1 = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				String str =  gson1.toJson(ret, FileUploadRecord.class);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getWriter().print(str);
				resp.getWriter().flush();
				resp.getWriter().close();
				return ;
			}else{
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.getWriter().print(r.getValue());
				resp.setContentType("text/plain");
				resp.getWriter().flush();
				resp.getWriter().close();
				return ;
			}
	}
}
