/*
 * Stores physical file rows through MyBatis, one mapped statement per call. Lookups and deletes
 * take the md5 together with the storage type, and paged reads pass start, num and type as named
 * parameters.
 */
package cn.talvoria.dao.impl.mybatis;

import cn.talvoria.StorageType;
import cn.talvoria.dao.PFDao;
import cn.talvoria.po.PhysicalFile;
import cn.talvoria.util.ObjectId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mybatis.spring.support.SqlSessionDaoSupport;

public class PFDBDao extends SqlSessionDaoSupport  implements PFDao {

	@Override
	public List<PhysicalFile> getData(StorageType storageType) {
		return this.getSqlSession().selectList("cn.talvoria.dao.impl.mybatis.PFDBDao.getDataByStorageType", storageType);
	}

	@Override
	public PhysicalFile getData(String md5, StorageType storageType) {
		// Both keys go into one map because the mapped statement takes a single parameter; MyBatis
		// selectOne gives null when no row matches and fails when more than one does.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("md5", md5);
		map.put("storageType", storageType);
		return this.getSqlSession().selectOne("cn.talvoria.dao.impl.mybatis.PFDBDao.getDataByMd5", map);
	}

	@Override
	public List<PhysicalFile> getDatas(int start, int num, StorageType storageType) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("num", num);
		map.put("storageType", storageType);
		return this.getSqlSession().selectList("cn.talvoria.dao.impl.mybatis.PFDBDao.getDatas", map);
	}
	
	@Override
	public String insertData(PhysicalFile physicalFile) {
		// The new file id is set on the object before the insert and returned, overwriting any id
		// it had.
		physicalFile.setFileId(ObjectId.get().toString());
		this.getSqlSession().insert("cn.talvoria.dao.impl.mybatis.PFDBDao.insertData", physicalFile);
		return physicalFile.getFileId();
	}

	@Override
	public void removeData(String md5, StorageType storageType) {
		// Only the table row for this md5 and type is deleted; nothing here touches the stored
		// file itself.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("md5", md5);
		map.put("storageType", storageType);
		this.getSqlSession().delete("cn.talvoria.dao.impl.mybatis.PFDBDao.removeData", map);
	}

}
