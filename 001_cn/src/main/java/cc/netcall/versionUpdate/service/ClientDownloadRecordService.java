/*
 * Keeps one stored report per company name. Each call overwrites that company's report with the
 * latest version, caller address and time.
 */
package cc.netcall.versionUpdate.service;

import cc.netcall.versionUpdate.dao.ClientDownloadRecordDao;
import cc.netcall.versionUpdate.po.ClientInfo;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientDownloadRecordService {

	@Autowired
	private ClientDownloadRecordDao cdrDao;
	
	/**
	 * The stored record is read only to choose between insert and update, and every field is then
	 * replaced. For example, a company first reporting 2.1 and later 2.3 ends with one document
	 * holding 2.3, the newer address and the newer time.
	 */
	public void insertOrUpdate(String version, String companyname, String ip) {
		ClientInfo info = cdrDao.getData(companyname);
		ClientInfo info2 = new ClientInfo();
		info2.setCompanyIP(ip);
		info2.setCompanyName(companyname);
		info2.setNetcallVersion(version);
		info2.setUpdateTime(new Date());
		if (info == null) 
			cdrDao.insertData(info2);
		else 
			cdrDao.updateData(info2);
	}
	
	public List<ClientInfo> getClientInfos() {
		return cdrDao.getDatas();
	}
	
}
