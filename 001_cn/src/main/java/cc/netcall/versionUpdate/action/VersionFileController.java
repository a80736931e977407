/*
 * Handles three web requests under /fileVersion: registering an uploaded version file, recording
 * which version a client company reports, and listing those client reports. submitFile builds a
 * VersionRecord from request parameters and hands it to VersionFileService. That service clears
 * the flag on the previous newest record before inserting this one. saveClientInfo passes the
 * version, company name and caller address to ClientDownloadRecordService, which either inserts or
 * replaces one record per company. getClientInfos reads every stored client record for display.
 */
package cc.netcall.versionUpdate.action;

import cc.netcall.versionUpdate.po.ClientInfo;
import cc.netcall.versionUpdate.po.VersionRecord;
import cc.netcall.versionUpdate.service.ClientDownloadRecordService;
import cc.netcall.versionUpdate.service.VersionFileService;

import com.talvoria.versionUpdate.HttpHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/fileVersion")
public class VersionFileController {

	@Autowired
	private VersionFileService vfService;
	
	@Autowired
	private ClientDownloadRecordService cdrService;
	
	/**
	 * Puts result "success" in the upload3 model only when filename, version and address are all
	 * present; an empty string still counts as present, and a missing one gives "fail" without
	 * saving.
	 */
	@RequestMapping(value = "submitFile.do")
	public ModelAndView submitFile(HttpServletRequest req,HttpServletResponse resp){
		Map<String,String> map = new HashMap<String, String>();
		String filename = req.getParameter("filename");
		String version = req.getParameter("version");
		String address = req.getParameter("address");
		req.getParameter("content");
		if (filename !=null && version !=null && address!=null) {
			VersionRecord vr = new VersionRecord();
			vr.setFileName(filename);
			vr.setUpdateTime(new Date());
			vr.setVersionNumber(version);
			vr.setDownloadurl(address);
			vr.setLast(true);
			vfService.saveVersionFileRecord(vr);
			map.put("result", "success");
		}
		else {
			map.put("result", "fail");
		}
		
		return new ModelAndView("upload3",map);
	}
	
	/**
	 * Accepts only POST; Spring rejects the request before this body runs if version or
	 * companyname is absent, and the response body is the literal text ok.
	 */
	@RequestMapping(value="/recordClientInfo.do", method=RequestMethod.POST)
	@ResponseBody
	public String saveClientInfo(HttpServletRequest req, @RequestParam("version") String version,
			@RequestParam("companyname") String companyname) {
		String ip = HttpHelper.getIp(req);
		cdrService.insertOrUpdate(version, companyname, ip);
		return "ok";
	}
	
	/**
	 * Passes the whole list, unpaged, to the version3 view under the key infos.
	 */
	@RequestMapping("getClientInfo.do")
	public ModelAndView getClientInfos() {
		List<ClientInfo> infos = cdrService.getClientInfos();
		Map<String,List<ClientInfo>> map = new HashMap<String, List<ClientInfo>>();
		map.put("infos", infos);
		return new ModelAndView("version3", map);
	}
	
}
