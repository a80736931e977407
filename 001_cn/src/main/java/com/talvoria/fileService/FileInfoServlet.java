/*
 * Serves the file-metadata records kept by MongodbHelper over HTTP. POST reads a JSON body into a
 * FileInfo and stores it. DELETE, and GET with method=delete, remove a record by md5 and groupid.
 * Any other GET returns the group's records as a JSON array. Every branch sets the status, prints
 * one plain-text or JSON body, then flushes and closes the writer, so nothing can be written after
 * it.
 */
package com.talvoria.fileService;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talvoria.fileService.fileInfo.FileInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileInfoServlet extends HttpServlet{
	private static final long serialVersionUID = 1L;
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		Reader r = new InputStreamReader(req.getInputStream());
		Gson gson = new GsonBuilder().create();
		// The JSON property names must match FileInfo's fields for Gson to fill them. Parsing
		// happens before the try block, so a parse failure is not turned into a response here.
		FileInfo fi = gson.fromJson(r, FileInfo.class);
		try {
			boolean ret = MongodbHelper.writeInfo(fi.getFilename(), fi.getRealfilename(), fi.getMd5(), fi.getSender(),fi.getGroupid());
			if(ret){
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getWriter().print("file add succussful");
				resp.getWriter().flush();
				resp.getWriter().close();
			}else{
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				resp.getWriter().print("mongodb fail");
				resp.getWriter().flush();
				resp.getWriter().close();
			}
		} catch (Exception e) {
			// writeInfo reports an md5 that is already stored by throwing an exception whose
			// message is exactly "repeat". That case is answered as 200 "successful", so resending
			// the same file info looks like success to the client. Any other exception gives 500
			// with its message as the body.
			if("repeat".equals(e.getMessage())){
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getWriter().print("successful");
				resp.getWriter().flush();
				resp.getWriter().close();
			}else{
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				resp.getWriter().print(e.getMessage());
				resp.getWriter().flush();
				resp.getWriter().close();
			}
		}
	}
	/**
	 * deleteInfo returns true whether or not a record matched, so the success text does not prove
	 * one existed. It returns false only when the info database was never set.
	 */
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String md5 = req.getParameter("md5");
		String groupid = req.getParameter("groupid");
		boolean ret = MongodbHelper.deleteInfo(md5, groupid);
		if(ret){
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.getWriter().print("file delete succussful");
			resp.getWriter().flush();
			resp.getWriter().close();
		}else{
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			resp.getWriter().print("mongodb fail");
			resp.getWriter().flush();
			resp.getWriter().close();
		}
	}
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String md5 = req.getParameter("md5");
		String method = req.getParameter("method");
		String groupid = req.getParameter("groupid");
		// This mirrors doDelete, so a delete can also be sent as a GET. A missing method or any
		// other value falls through to listing.
		if(method != null && method.equals("delete")){
			boolean ret = MongodbHelper.deleteInfo(md5,groupid);
			if(ret){
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getWriter().print("file delete succussful");
				resp.getWriter().flush();
				resp.getWriter().close();
			}else{
				resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				resp.getWriter().print("mongodb fail");
				resp.getWriter().flush();
				resp.getWriter().close();
			}
		}else{
			List<FileInfo> list = MongodbHelper.readInfo(groupid);
			Gson gson = new GsonBuilder().create();
			// The TypeToken keeps the generic element type, which erasure would otherwise lose. If
			// readInfo returned null because the database is unset, the response is still 200.
			String ret = gson.toJson(list,new TypeToken<List<FileInfo>>(){}.getType());
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.getWriter().print(ret);
			resp.getWriter().flush();
			resp.getWriter().close();
		}
	}

}
