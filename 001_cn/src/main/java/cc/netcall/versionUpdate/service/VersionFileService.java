/*
 * Keeps exactly one version record flagged last by clearing the flag on the current newest record
 * before inserting the new one.
 */
package cc.netcall.versionUpdate.service;

import cc.netcall.versionUpdate.dao.VersionFileDao;
import cc.netcall.versionUpdate.po.VersionRecord;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VersionFileService {

	@Autowired
	private VersionFileDao vfDao;
	
	/**
	 * Demoting first means getLastData cannot match the new record; inserting first would leave
	 * two flagged records and could demote the wrong one.
	 */
	public void saveVersionFileRecord(VersionRecord vr) {
		VersionRecord vrtmp = vfDao.getLastData();  //查询最新版本
		if (vrtmp!=null) {
			vrtmp.setLast(false);
			vfDao.updateData(vrtmp);  //更新之前最新版本
		}
		vr.setLast(true);
		vfDao.insertData(vr);  //保存记录
	}
	
}
