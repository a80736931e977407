/*
 * Serves console pages that list storage spaces grouped by StorageType, delete a space, page one
 * type's list, and look up a single space by key. show and delete fill the showStorageStatus view
 * with the first page of all three types. nextStoragePage and searchStorage fill
 * showUserStorageStatus with one list keyed by the lowercase type name, plus nextPage and prePage
 * indexes in which -1 means none. Reads use the injected DeleteSpaceService, while delete fetches
 * the same bean name through ServiceHelper.
 */
package cn.talvoria.action;

import cn.talvoria.ServiceHelper;
import cn.talvoria.StorageType;
import cn.talvoria.po.StorageSpace;
import cn.talvoria.service.DeleteSpaceService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/Console")
public class StorageStatusController {
	
	@Autowired
	@Qualifier("deleteSpaceService")
	private DeleteSpaceService dsService;
	
	@RequestMapping("showStorageStatus.do")
	public ModelAndView show(HttpServletRequest request,
			HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Page index 0 is requested for every type, and the page size is left to the service.
		int start = 0;
		List<StorageSpace> listUser = dsService.getSpaces(start, StorageType.SELFDEFINED);
		map.put("persist", dsService.getSpaces(start, StorageType.PERSIST));
		map.put("filepool", dsService.getSpaces(start, StorageType.FILEPOOL));
		map.put("selfdefined", listUser);
		// showPage is true only when the self-defined list returned holds more than 20 spaces.
		if(listUser.size() > 20)
			map.put("showPage", true);
		else
			map.put("showPage", false);
		
		return new ModelAndView("showStorageStatus", map);
	}
	
	@RequestMapping("deleteStorage.do")
	public ModelAndView delete(HttpServletRequest request,
			HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String spaceid = request.getParameter("spaceid");
		// Deleting before the reads means the lists rendered below no longer include the removed
		// space.
		ServiceHelper.getDeleteSpaceService().deleteSpace(spaceid);
		List<StorageSpace> listUser = dsService.getSpaces(0, StorageType.SELFDEFINED);
		
		map.put("persist", dsService.getSpaces(0, StorageType.PERSIST));
		map.put("filepool", dsService.getSpaces(0, StorageType.FILEPOOL));
		map.put("selfdefined", listUser);
		if(listUser.size() > 20)
			map.put("showPage", true);
		else
			map.put("showPage", false);
		return new ModelAndView("showStorageStatus", map);
	}

	@RequestMapping("nextUserStoragePage.do")
	public ModelAndView nextStoragePage(@RequestParam("start")String startNum,
			@RequestParam("size")String pageSize,
			@RequestParam("storageType")String storageType) {

		Map<String, Object> map = new HashMap<String, Object>();
		// start is a page index, since the neighbouring pages are start+1 and start-1; a
		// non-numeric start, size or storageType throws NumberFormatException.
		int start = Integer.parseInt(startNum);
		// An unknown type code falls back to SELFDEFINED through StorageType.valueOf(int).
		StorageType storageType1 = StorageType.valueOf(Integer.parseInt(storageType));
		// one extra entry is fetched to tell whether a next page exists
		List<StorageSpace> listUser = dsService.getSpaces(start, Integer.parseInt(pageSize)+1, storageType1);
		// The key is the lowercase constant name, for example code 3 gives filepool, the same keys
		// that show uses.
		map.put(storageType1.toString().toLowerCase(), listUser);
		
		// With size 20 the service is asked for 21; getting 21 back means another page exists, so
		// nextPage becomes start+1, otherwise -1.
		if(listUser.size() > Integer.parseInt(pageSize))
		{
			map.put("nextPage", start+1);
			// prePage is -1 on page 0 and start-1 on any later page.
			map.put("prePage", (start-1) < 0 ? -1 : start-1);
		}
		else
		{
			map.put("nextPage", -1);
			map.put("prePage", (start-1) < 0 ? -1 : start-1);
		}
		
		return new ModelAndView("showUserStorageStatus", map);
	}
	
	@RequestMapping("searchStorage.do")
	public ModelAndView searchStorage(@RequestParam("searchKey")String searchKey)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		List<StorageSpace> list = new ArrayList<StorageSpace>();
		if(searchKey != null)
		{
			// An IllegalArgumentException from the lookup leaves the map without any list, so the
			// view shows no space.
			try {
				StorageSpace space = dsService.getStorageSpace(searchKey);
				list.add(space);
				map.put(space.getStorageType().toString().toLowerCase(), list);
			} catch (IllegalArgumentException e) {}
		}
		
		// A search shows at most one space, so both page links are set to none.
		map.put("nextPage", -1);
		map.put("prePage", -1);
		
		return new ModelAndView("showUserStorageStatus", map);
	}
}
