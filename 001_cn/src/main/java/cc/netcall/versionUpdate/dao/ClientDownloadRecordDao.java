package cc.netcall.versionUpdate.dao;

import cc.netcall.versionUpdate.po.ClientInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class ClientDownloadRecordDao {

	public List<ClientInfo> getDatas() {
		List<ClientInfo> list = new ArrayList<ClientInfo>();
		return list;
	}
	
	public ClientInfo getData(String companyName) {
		return null;
	}
	
	public void insertData(ClientInfo vr) {
		
	}
	
	public void updateData(ClientInfo vr) {
		
	}
	
	public void removeData(String companyName) {
}
}
