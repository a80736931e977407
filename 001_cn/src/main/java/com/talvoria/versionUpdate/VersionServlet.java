/*
 * Handles client version checks and publishing of an update package, both through the
 * "userVersionInfo" collection in HttpHelper's database. GET can record the calling company's
 * reported version, one document per company name. It then answers with the single upload record,
 * tagged by uploadupdate="uploadupdate", as JSON, or 404 if none exists. POST parses a multipart
 * form, replaces the upload record with its text fields, and saves the uploaded file under
 * downFile in the web-app root. It then redirects to upload.jsp with a success flag.
 */
package com.talvoria.versionUpdate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

public class VersionServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String version = req.getParameter("version");
		// A missing companyname falls back to a fixed placeholder, so every such client shares and
		// overwrites one record.
		String companyName = (req.getParameter("companyname") == null ? "未设置": req.getParameter("companyname"));
		DB db = HttpHelper.getDB();
		DBCollection dbCollection = db.getCollection("userVersionInfo");
		// Without a version parameter nothing is recorded, and the request only reads the upload
		// record.
		if(version != null){
			DBObject info = new BasicDBObject();
			info.put("companyName", companyName);
			info.put("companyIP", HttpHelper.getIp(req));
			info.put("netcallVersion", version);
			info.put("updatetime", new Date().getTime());
			if(dbCollection == null){
				db.createCollection("userVersionInfo", info);
			}else{
				DBObject query = new BasicDBObject();
				query.put("companyName", companyName);
				if(dbCollection.findOne(query) != null){
					// update with a plain object replaces the whole matched document, so fields
					// not in info are dropped.
					dbCollection.update(dbCollection.findOne(query), info);
				}else{
					dbCollection.insert(info);
				}
			}
		}
		
		HttpReturn property = new HttpReturn();
		DBObject uploadQuery = new BasicDBObject();
		uploadQuery.put("uploadupdate", "uploadupdate");
		DBObject uploadInfo = dbCollection.findOne(uploadQuery);
		if(uploadInfo != null){
			// These keys are whatever text fields doPost saved, so the upload form must send
			// fields named filename, version and address. A missing one appears as null here.
			property.setFileName((String)uploadInfo.get("filename"));
			property.setVersionNumber((String)uploadInfo.get("version"));
			property.setDownloadurl((String)uploadInfo.get("address"));
			// updatetime is the long written by doPost. Without it the unboxing cast throws.
			property.setUpdateTime(new Date((long)uploadInfo.get("updatetime")));
			Gson gson = new GsonBuilder().create();
			String ret = gson.toJson(property, HttpReturn.class);
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.setContentType("application/json;charset=UTF-8");
			resp.getWriter().print(ret);
		}else{
			resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			resp.getWriter().print("not upload");
		}
		resp.getWriter().flush();
		resp.getWriter().close();
	}
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String filename;
		DB db = HttpHelper.getDB();
		DBCollection dbCollection = db.getCollection("userVersionInfo");
		DBObject fields = new BasicDBObject();
		DiskFileUpload upload = new DiskFileUpload();
		List items = null;
		try {
			// A parse failure is only logged and leaves items null, which ends in the
			// success=false redirect at the bottom.
			items = upload.parseRequest(req);
		} catch (Exception e) {
			log("upload parse error", e);
		}
		if (items != null) {
			boolean hasFile = false;
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				// First pass: note whether a named fileInput file exists and collect every text
				// field.
				FileItem item = (FileItem) iter.next();
				// 上传的文件须有文件名
				if (!item.isFormField() && "fileInput".equals(item.getFieldName())
						&& item.getName() != null && new File(item.getName()).getName().trim().length() > 0) {
					hasFile = true;
				}
				// 如果是表单域
				if (item.isFormField()) {
					// 字段名
					String fieldName = item.getFieldName();
					if("fileInput".equals(fieldName)){
						continue;
					}
					byte[] data = item.get();
					// Decoding uses the platform default charset, so non-ASCII field values depend
					// on the server's settings.
					String temp = new String(data);
					fields.put(fieldName, temp);
				}
			}
			
			// 没有表单域或没有文件时不更新版本记录
			if(fields.toMap().size() == 0 || !hasFile){
				resp.sendRedirect("/NCFileServer/upload.jsp?success=false");
				return;
			}
			
			// The marker and timestamp are added after the emptiness check, so they never count as
			// form fields.
			fields.put("uploadupdate", "uploadupdate");
			fields.put("updatetime", new Date().getTime());
			if(dbCollection == null){
				db.createCollection("userVersionInfo", fields);
			}else{
				DBObject query = new BasicDBObject();
				query.put("uploadupdate", "uploadupdate");
				if(dbCollection.findOne(query) != null){
					// The whole previous upload record is replaced, so fields the new form omits
					// are lost.
					dbCollection.update(dbCollection.findOne(query), fields);
				}else{
					dbCollection.insert(fields);
				}
			}
			// Second pass: the record is already updated, then the first fileInput file with a
			// usable name is written and the method returns. If writing throws, the record stays
			// changed.
			Iterator iter2 = items.iterator();
			while (iter2.hasNext()) {
				FileItem item = (FileItem) iter2.next();
				// 如果是表单域
				if (item.isFormField()) {
					continue;
				} else {
					String fieldName = item.getFieldName();
					if("fileInput".equals(fieldName)){
						filename = item.getName();
						// getName keeps only the last path component, by the server's separator,
						// of the name the client sent.
						filename = new File(filename).getName();
						byte[] data = item.get();
						if (filename != null && filename.trim().length() > 0) {
							// The downFile directory must already exist, because FileOutputStream
							// does not create directories.
							File file = new File(getServletContext().getRealPath("/")+"downFile",filename);
							if (file.exists()) {
								file.delete();
							}
							FileOutputStream faos = new FileOutputStream(file);
							try {
								faos.write(data);
								faos.flush();
							} finally {
								faos.close();
							}
							resp.sendRedirect("/NCFileServer/upload.jsp?success=true");
							return;
						}
					}	
				}
			}
		}
		// Reached when parsing failed, or no fileInput item in the second pass had a usable name.
		resp.sendRedirect("/NCFileServer/upload.jsp?success=false");
	}
}
