package cc.netcall.versionUpdate.dao;

import cc.netcall.versionUpdate.po.VersionRecord;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class VersionFileDao {

	public VersionRecord getLastData() {
		return null;
	}
	
	public List<VersionRecord> getAllData() {
		List<VersionRecord> list = new ArrayList<VersionRecord>();
		return list;
	}
	
	public void insertData(VersionRecord vr) {
		
	}
	
	public void updateData(VersionRecord vr) {
		
	}
	
	public void removeData(String id) {
		
	}
	
}
