/*
 * Stores the raw request body as a GridFS file. The path info after the servlet mapping gives both
 * the target database and the file name. For example, "/images/a.png" has its last slash at index
 * 7, so fileName is "a.png" and dbName is "images". A deeper path such as "/x/images/a.png" gives
 * dbName "x/images", which MongodbHelper rejects, producing a 500.
 */
package com.talvoria.fileService;

import java.io.BufferedInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileUploadServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		BufferedInputStream in = new BufferedInputStream(req.getInputStream());
		// A path after the servlet mapping is required, because getPathInfo returns null without
		// one.
		int index = req.getPathInfo().lastIndexOf("/");
		String fileName = req.getPathInfo().substring(index+1);
		String dbName = req.getPathInfo().substring(1, index);
		boolean ret = MongodbHelper.writeFile(in,fileName,dbName);
		if (ret) {
			in.close();
			// 201 is also returned when a file with that name already existed and only its
			// modifytime was refreshed.
			resp.setStatus(HttpServletResponse.SC_CREATED);
			resp.getWriter().print("file create succussful");
			resp.getWriter().flush();
			resp.getWriter().close();
		} else {
			in.close();
			resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			resp.getWriter().print("mongodb fail");
			resp.getWriter().flush();
			resp.getWriter().close();
		}
	}
}
