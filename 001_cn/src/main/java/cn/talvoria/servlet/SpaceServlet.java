/*
 * Exposes storage-space management over HTTP: POST creates one space for an owner, GET lists a
 * space's files, returns its details, destroys it or updates its sizes according to the
 * "operation" parameter, PUT creates or deletes spaces in bulk from a JSON array body, and DELETE
 * removes one space. Every handler checks its parameters, calls a service obtained from
 * ServiceHelper and answers in one step: it sets a status, writes a plain-text or JSON body, then
 * flushes and closes the writer. Error branches return right after writing, so no handler writes a
 * second response. The servlet holds no per-request state; the only field besides the serial id is
 * the static logger.
 */
package cn.talvoria.servlet;

import cn.talvoria.ServiceHelper;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.po.StorageSpace;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet implementation class SpaceServlet
 */
public class SpaceServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog(StorageSpace.class);
	/**
	 * 创建空间
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String owner = req.getParameter("owner");// 请求中获取空间所有者
		String spaceSize = req.getParameter("spaceSize");// 请求中获取空间大小
		String limitSize = req.getParameter("limitSize");// 请求中获取最低可用空间大小
		// Only owner is checked here; spaceSize goes to the service exactly as received, so it may
		// be null or non-numeric at this point.
		if (owner == null || owner.isEmpty()) {// 所有者参数无效
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			resp.setContentType("text/plain");
			resp.getWriter().print("owner invalid");
			resp.getWriter().flush();
			resp.getWriter().close();
			return;
		}
		String id = null;
		// Chooses the create path: limitSize "10" uses the three-argument create, whose
		// IllegalArgumentException becomes a 403 with its message. A missing or empty limitSize
		// uses the two-argument create, where nothing is caught and any exception leaves doPost.
		if (limitSize != null && !limitSize.isEmpty()) {// 把最小可用空间大小的请求一起传过去
			try {
				StorageSpace ss = ServiceHelper.getCreateSpaceService().createUserSpace(spaceSize, owner, limitSize);
				id = ss.getStorageId();
			} catch (IllegalArgumentException e) {
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.getWriter().print(e.getMessage());
				resp.setContentType("text/plain");
				resp.getWriter().flush();
				resp.getWriter().close();
				return;
			}
		} else {
			StorageSpace ss = ServiceHelper.getCreateSpaceService().createUserSpace(spaceSize, owner);
			id = ss.getStorageId();// 获取生成的StorageId
		}
		// Success is 201 with the generated storage id as the whole plain-text body.
		resp.setStatus(HttpServletResponse.SC_CREATED);
		resp.setContentType("text/plain");
		resp.getWriter().print(id);
		resp.getWriter().flush();
		resp.getWriter().close();
	}

	/**
	 * 查询、销毁和更新空间
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String id = req.getParameter("spaceid");// 请求中获取StorageId
		String operation = req.getParameter("operation");// 获取操作类别
		// A null operation is rejected before dispatch because the equals calls below would throw
		// on it. Non-null but unknown values fall through to the final else.
		if (operation == null) {
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			resp.setContentType("text/plain");
			resp.getWriter().print("operation invalid");
			resp.getWriter().flush();
			resp.getWriter().close();
			return;
		}
		// 获取空间文件列表
		if (operation.equals("getFileList")) {
			if (id == null || id.isEmpty()) {// 空间id无效
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.setContentType("text/plain");
				resp.getWriter().print("owner invalid");
				resp.getWriter().flush();
				resp.getWriter().close();
				return;
			}
			try {
				// Existence is checked before listing: a null result, or a space whose storage id
				// is null, gives 404 with an empty body.
				StorageSpace ss = ServiceHelper.getGetSpaceInfoService().getStorageSpace(id);
				if (ss == null || ss.getStorageId() == null) {
					resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
					resp.setContentType("text/plain");
					resp.getWriter().flush();
					resp.getWriter().close();
					return;
				}
				List<FileUploadRecord> list = ServiceHelper.getGetSpaceInfoService().getSpaceFiles(id);
				// This Gson writes only fields marked with @Expose. The TypeToken keeps the
				// List<FileUploadRecord> element type for serialization.
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				Type type = new TypeToken<List<FileUploadRecord>>() {
				}.getType();
				String ret = gson.toJson(list, type);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.setContentType("text/json");
				resp.getWriter().print(ret);
				resp.getWriter().flush();
				resp.getWriter().close();
			} catch (IllegalArgumentException e) {
				log.error(e.getMessage(), e);
				resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
				resp.setContentType("text/plain");
				resp.getWriter().print(e.getMessage());
				resp.getWriter().flush();
				resp.getWriter().close();
				return;
			}
			return;
		}else if (operation.equals("getSpaceInfo")) {// 查看空间信息
			if (id == null || id.isEmpty()) {// 空间id无效
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.setContentType("text/plain");
				resp.getWriter().print("spaceid invalid");
				resp.getWriter().flush();
				resp.getWriter().close();
				return;
			}
			StorageSpace ss = ServiceHelper.getGetSpaceInfoService()
					.getStorageSpace(id);
			// Here only a null result counts as missing, while getFileList also treats a null
			// storage id as missing.
			if (ss == null) {
				resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
				resp.setContentType("text/plain");
				resp.getWriter().print("space not exist");
				resp.getWriter().flush();
				resp.getWriter().close();
			} else {
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
						.create();
				String ret = gson.toJson(ss, StorageSpace.class);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.setContentType("text/json");
				resp.getWriter().print(ret);
				resp.getWriter().flush();
				resp.getWriter().close();
			}
		}else if(operation.equals("destroySpace")){//销毁空间
			if (id == null || id.isEmpty()) {// 空间id无效
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.setContentType("text/plain");
				resp.getWriter().print("spaceid invalid");
				resp.getWriter().flush();
				resp.getWriter().close();
				return;
			}
			// Replies 200 with an empty body once deleteSpace returns normally.
			ServiceHelper.getDeleteSpaceService().deleteSpace(id);
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.getWriter().flush();
			resp.getWriter().close();
		}else if(operation.equals("updateSpace")){
			if (id == null || id.isEmpty()) {// 空间id无效
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.setContentType("text/plain");
				resp.getWriter().print("spaceid invalid");
				resp.getWriter().flush();
				resp.getWriter().close();
				return;
			}
			// Both sizes are passed as raw strings, either of which may be null. Parsing happens
			// inside updateSpace, so a bad number arrives here as a NumberFormatException and is
			// mapped to 403.
			String spaceSize = req.getParameter("spaceSize");
			String limitSize = req.getParameter("limitSize");
			try{
				ServiceHelper.getDeleteSpaceService().updateSpace(id,spaceSize,limitSize);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.getWriter().flush();
				resp.getWriter().close();
			}catch (NumberFormatException e) {
				log.error(e.getMessage(), e);
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.setContentType("text/plain");
				resp.getWriter().print("spaceSize invalid");
				resp.getWriter().flush();
				resp.getWriter().close();
			}catch (IOException e) {
				log.error(e.getMessage(), e);
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.setContentType("text/plain");
				resp.getWriter().print(e.getMessage());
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
	
	/**
	 * 批量空间创建和删除
	 */
	@SuppressWarnings("unchecked")
	protected void doPut(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// This Gson has no @Expose filter, so the bulk-create response serializes StorageSpace
		// fields that the GET handlers leave out.
		Gson gson = new GsonBuilder().create();
		Type type = new TypeToken<List<String>>() {
		}.getType();
		// The body must be a JSON array of strings, for example ["1024","10","a","b"].
		List<String> list = gson.fromJson(new InputStreamReader(req
				.getInputStream()), type);
		// an empty body gives no list
		if (list == null)
			list = new ArrayList<String>();
		String operation = req.getParameter("operation");
		// Ids are deleted one at a time in body order. An empty or missing body still yields 200.
		if (operation != null && operation.equals("delete")) {//删除空间
			for (String id : list) {
				ServiceHelper.getDeleteSpaceService().deleteSpace(id);
			}
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.getWriter().flush();
			resp.getWriter().close();
			return;
		} else if (operation != null && operation.equals("create")) {//创建空间
			// 列表前两项为空间大小和最低可用空间大小，其余为所有者
			if (list.size() < 3) {
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.getWriter().print("parameter get error");
				resp.setContentType("text/plain");
				resp.getWriter().flush();
				resp.getWriter().close();
				return;
			}
			String spaceSize = list.get(0);
			String limitSize = list.get(1);
			// The sizes are parsed only to validate them and are still passed on as strings. The
			// first remove moves limitSize to index 0, so index 0 is removed twice. For
			// ["1024","10","a"] the list left over is ["a"].
			try {
				Long.parseLong(spaceSize);
				Long.parseLong(limitSize);
				list.remove(0);
				list.remove(0);
			} catch (NumberFormatException e) {
				resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
				resp.getWriter().print("parameter parse error");
				resp.setContentType("text/plain");
				resp.getWriter().flush();
				resp.getWriter().close();
				return;
			}
			List<StorageSpace> ret = new ArrayList<StorageSpace>();// 存放完成创建空间细信息列表
			// Each remaining owner gets a space with the same two sizes. The first failure ends
			// the request with 403, and spaces already created for earlier owners remain without
			// being listed in the response.
			for (String owner : list) {
				try {
					StorageSpace sp = ServiceHelper.getCreateSpaceService()
							.createUserSpace(spaceSize, owner, limitSize);
					ret.add(sp);
				} catch (NumberFormatException e) {
					resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
					resp.getWriter().print("parameter parse error");
					resp.setContentType("text/plain");
					resp.getWriter().flush();
					resp.getWriter().close();
					return;
				} catch (IllegalArgumentException e) {
					resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
					resp.getWriter().print(e.getMessage());
					resp.setContentType("text/plain");
					resp.getWriter().flush();
					resp.getWriter().close();
					return;
				}
			}
			resp.setStatus(HttpServletResponse.SC_OK);
			resp.setContentType("text/json");
			Type returnType = new TypeToken<List<StorageSpace>>() {
			}.getType();
			resp.getWriter().print(gson.toJson(ret, returnType));
			resp.getWriter().flush();
			resp.getWriter().close();
			return;
		}
		// Reached when operation is missing or is neither "delete" nor "create".
		resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
		resp.getWriter().print("operation invalid");
		resp.setContentType("text/plain");
		resp.getWriter().flush();
		resp.getWriter().close();
	}

	/**
	 * 删除空间
	 */
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Performs the same deletion as the GET "destroySpace" operation, through the DELETE verb.
		String spaceid = req.getParameter("spaceid");//请求中获取StorageId
		if (spaceid == null || spaceid.isEmpty()) {
			resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
			resp.setContentType("text/plain");
			resp.getWriter().print("spaceid invalid");
			resp.getWriter().flush();
			resp.getWriter().close();
			return;
		}
		ServiceHelper.getDeleteSpaceService().deleteSpace(spaceid);
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.getWriter().flush();
		resp.getWriter().close();
	}

}
