/*
 * Handles GET "operation=storeTo", which asks the upload service to store the existing record
 * named by "id" under a new storage type and ID, with the given sender and app description. It
 * then returns the record the service filled as JSON. Any other or missing operation gets 403.
 */
package cn.talvoria.servlet;

import cn.talvoria.ServiceHelper;
import cn.talvoria.po.FileUploadRecord;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 生成一个共享文件
 */
public class ShareFileServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		String operation = req.getParameter("operation");
		if(operation!=null){
			if(operation.equals("storeTo")){
				String id = req.getParameter("id");
				String sender = req.getParameter("sender");
				// The app description arrives in the "appDesc" parameter.
				String appkey = req.getParameter("appDesc");
				String storageType=  req.getParameter("storageType");
				String storageId = req.getParameter("storageId");
				
				FileUploadRecord fur = new FileUploadRecord();
				FileUploadRecord ret = new FileUploadRecord();
				
				fur.setRecordId(id);
				fur.setAppDesc(appkey);
				fur.setSender(sender);
				int type;
				// A missing or non-numeric storageType becomes -1, so with the range check below
				// only 1 to 3 pass.
				try{
					type = Integer.parseInt(storageType);
				}catch(NumberFormatException e){
					type = -1;
				}
				if(type < 1 || type > 3){
					resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
					resp.getWriter().print("storageType invalid");
					resp.setContentType("text/plain");
					resp.getWriter().flush();
					resp.getWriter().close();
					return;
				}
				fur.setStorageType(type);
				fur.setStorageId(storageId);
				
				// fur carries the request and ret receives the result; the reply is 200 with ret's
				// @Expose fields, whatever fileStoreTo put into it.
				ServiceHelper.getUploadFileService().fileStoreTo(fur, ret);

				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				String str =  gson.toJson(ret, FileUploadRecord.class);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getWriter().print(str);
				resp.getWriter().flush();
				resp.getWriter().close();
	
			}else{
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.getWriter().print("operation invalid");
				resp.setContentType("text/plain");
				resp.getWriter().flush();
				resp.getWriter().close();		
			}
			
		}else{
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			resp.getWriter().print("operation invalid");
			resp.setContentType("text/plain");
			resp.getWriter().flush();
			resp.getWriter().close();
		}
		
		
		
	}


}
