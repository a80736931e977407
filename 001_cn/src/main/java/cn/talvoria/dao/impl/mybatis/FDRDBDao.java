/*
 * Stores file download records through MyBatis, each method running one mapped statement through
 * the session from SqlSessionDaoSupport. Reads and deletes are keyed by the owning upload record
 * id.
 */
package cn.talvoria.dao.impl.mybatis;

import cn.talvoria.dao.FDRDao;
import cn.talvoria.po.FileDownloadRecord;
import cn.talvoria.util.ObjectId;

import java.util.List;

import org.mybatis.spring.support.SqlSessionDaoSupport;

public class FDRDBDao extends SqlSessionDaoSupport implements FDRDao{
	
	@Override
	public List<FileDownloadRecord> getData(String uploadRecordid) {
		return this.getSqlSession().selectList("cn.talvoria.dao.impl.mybatis.FDRDBDao.getData", uploadRecordid);
	}
	
	@Override
	public void insertData(FileDownloadRecord fdr) {
		// A fresh ObjectId string replaces any id the caller set, so every insert gets a new key.
		fdr.setRecordId(ObjectId.get().toString());
		this.getSqlSession().insert("cn.talvoria.dao.impl.mybatis.FDRDBDao.insertData", fdr);
	}
	@Override
	public void removeData(String uploadRecordid) {
		this.getSqlSession().delete("cn.talvoria.dao.impl.mybatis.FDRDBDao.removeData", uploadRecordid);
	}
	
}
