/*
 * Stores file upload records through MyBatis, one mapped statement per call. Records are found by
 * storage type, storage space id, record id or page. Inserts assign their own id, and removeData
 * reads a row back before deleting it so callers keep its details.
 */
package cn.talvoria.dao.impl.mybatis;

import cn.talvoria.StorageType;
import cn.talvoria.dao.FURDao;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.util.ObjectId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mybatis.spring.support.SqlSessionDaoSupport;

public class FURDBDao extends SqlSessionDaoSupport implements FURDao {
	@Override
	public List<FileUploadRecord> getDatas(StorageType storageType) {
		return this.getSqlSession().selectList("cn.talvoria.dao.impl.mybatis.FURDBDao.getDatasByStorageType", storageType);		
	}
	
	@Override
	public List<FileUploadRecord> getDatas(String storageId) {
		return this.getSqlSession().selectList("cn.talvoria.dao.impl.mybatis.FURDBDao.getDatasByStorageId", storageId);
	}

	@Override
	public FileUploadRecord getData(String id) {
		return this.getSqlSession().selectOne("cn.talvoria.dao.impl.mybatis.FURDBDao.getDataById", id);
	}

	@Override
	public List<FileUploadRecord> getDatas(int start, int num, StorageType storageType) {
		// The paged query gets its arguments as one map, and the keys start, num and storageType
		// must match the names the mapped statement reads.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("num", num);
		map.put("storageType", storageType);
		return this.getSqlSession().selectList("cn.talvoria.dao.impl.mybatis.FURDBDao.getDatas", map);
	}

	@Override
	public String insertData(FileUploadRecord fur) {
		// The generated id is written into the passed object before the insert and returned from
		// it, so the caller's object carries the stored key.
		fur.setRecordId(ObjectId.get().toString());
		this.getSqlSession().insert("cn.talvoria.dao.impl.mybatis.FURDBDao.insertData", fur);
		return fur.getRecordId();
	}

	@Override
	public FileUploadRecord removeData(FileUploadRecord r) {
		// Reading before the delete means the returned row carries the stored file size and
		// storage id, which CleanService uses to shrink the space's used size.
		FileUploadRecord ret = getData(r.getRecordId());
		this.getSqlSession().delete("cn.talvoria.dao.impl.mybatis.FURDBDao.removeData", r);
		return ret;
	}

	@Override
	public FileUploadRecord updateData(FileUploadRecord fur) {
		this.getSqlSession().update("cn.talvoria.dao.impl.mybatis.FURDBDao.updateData", fur);
		return fur;
	}

	@Override
	public List<FileUploadRecord> removeDatas(List<FileUploadRecord> furs) {
		// A null or empty list skips the database call and is returned unchanged.
		if(furs != null && furs.size() > 0) {
			this.getSqlSession().delete("cn.talvoria.dao.impl.mybatis.FURDBDao.removeDatas", furs);
		}
		return furs;
	}
	
}
