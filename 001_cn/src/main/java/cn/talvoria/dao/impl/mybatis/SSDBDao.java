/*
 * Stores storage spaces through MyBatis, found by id, type, owner or page, and created, updated or
 * removed one row at a time. Insert and update return the object they were given, so services keep
 * using it after the call.
 */
package cn.talvoria.dao.impl.mybatis;

import cn.talvoria.StorageType;
import cn.talvoria.dao.SSDao;
import cn.talvoria.po.StorageSpace;
import cn.talvoria.util.ObjectId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mybatis.spring.support.SqlSessionDaoSupport;

public class SSDBDao extends SqlSessionDaoSupport implements SSDao {
	@Override
	public List<StorageSpace> getDatas(StorageType storageType) {
		return this.getSqlSession().selectList("cn.talvoria.dao.impl.mybatis.SSDBDao.getDatasByStorageType", storageType);
	}

	@Override
	public StorageSpace getData(String id) {
		return this.getSqlSession().selectOne("cn.talvoria.dao.impl.mybatis.SSDBDao.getDataById", id);
	}

	@Override
	public List<StorageSpace> getDatas(int start, int num, StorageType storageType) {
		// start and num go in with storageType under the keys the paged statement reads;
		// DeleteSpaceService passes a fixed num of 21 from its shorter page call.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("num", num);
		map.put("storageType", storageType);
		return this.getSqlSession().selectList("cn.talvoria.dao.impl.mybatis.SSDBDao.getDatas", map);
	}

	@Override
	public List<StorageSpace> getDatas(String owner) {
		return this.getSqlSession().selectList("cn.talvoria.dao.impl.mybatis.SSDBDao.getDatasByOwner", owner);
	}

	@Override
	public StorageSpace insertData(StorageSpace storageSpace) {
		// Any storageId on the input is overwritten by a fresh ObjectId string before the insert;
		// the returned object is the input carrying that id.
		storageSpace.setStorageId(ObjectId.get().toString());
		this.getSqlSession().insert("cn.talvoria.dao.impl.mybatis.SSDBDao.insertData", storageSpace);
		return storageSpace;
	}

	@Override
	public StorageSpace updateData(StorageSpace storageSpace) {
		this.getSqlSession().update("cn.talvoria.dao.impl.mybatis.SSDBDao.updateData", storageSpace);
		return storageSpace;
	}

	@Override
	public void removeData(String id) {
		this.getSqlSession().delete("cn.talvoria.dao.impl.mybatis.SSDBDao.removeData", id);
	}

}
