/*
 * Runs maintenance from a GET "operation" parameter. "clean" purges file-pool records by reference
 * and then by time before cleaning physical files. "testProxy" answers "true" or "false" from the
 * proxy setting, and anything else gets 403.
 */
package cn.talvoria.servlet;

import cn.talvoria.ServiceHelper;
import cn.talvoria.clean.CleanType;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManageServlet extends HttpServlet {

	private static final long serialVersionUID = -8594154041062643880L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String operation = req.getParameter("operation");
		if("clean".equals(operation)){
			// Reference cleaning runs first, and the file-pool list is fetched a second time for
			// the time pass rather than reused.
			ServiceHelper.getCleanStrategy(CleanType.Reference).cleanBatch(ServiceHelper.getGetFileUploadRecordService().getFilePoolFiles());
			ServiceHelper.getCleanStrategy(CleanType.Time).cleanBatch(ServiceHelper.getGetFileUploadRecordService().getFilePoolFiles());
			// Physical files are cleaned only after both record passes.
			ServiceHelper.getPhysicalFileCleanContext().clean();
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.setContentType("text/plain");
			resp.getWriter().print("operation successful");
			resp.getWriter().flush();
			resp.getWriter().close();
		}else if("testProxy".equals(operation)){
			 if(ServiceHelper.getPropertyService().isEnableProxy()){
				 resp.setStatus(HttpServletResponse.SC_OK);
				 resp.setContentType("text/plain");
				 resp.getWriter().print("true");
				 resp.getWriter().flush();
				 resp.getWriter().close();
			 }else{
				 resp.setStatus(HttpServletResponse.SC_OK);
				 resp.setContentType("text/plain");
				 resp.getWriter().print("false");
				 resp.getWriter().flush();
				 resp.getWriter().close(); 
			 }
		}else{
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			resp.setContentType("text/plain");
			resp.getWriter().print("operation invalid");
			resp.getWriter().flush();
			resp.getWriter().close();
		}
	}
	
}
