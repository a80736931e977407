/*
 * Builds storage space rows and saves them through SSDao: user spaces with sizes from the
 * arguments or from defaults in Property, and system-owned persist and file pool spaces, which are
 * created when none of that type exists and reused afterwards. Both dependencies are set through
 * setters before any method runs.
 */
package cn.talvoria.service;

import cn.talvoria.StorageType;
import cn.talvoria.dao.Property;
import cn.talvoria.dao.SSDao;
import cn.talvoria.po.StorageSpace;

import java.util.Date;
import java.util.List;

public class CreateSpaceService {	
	
	private SSDao ssDao = null;
	private Property pty = null;
	
	public SSDao getSsDao() {
		return ssDao;
	}
	public void setSsDao(SSDao ssDao) {
		this.ssDao = ssDao;
	}
	
	public Property getPty() {
		return pty;
	}
	public void setPty(Property pty) {
		this.pty = pty;
	}
	
	public StorageSpace getOrCreateUserSpace() {
		return null;
	}
	
	public StorageSpace getUserSpace(String id) {
		return ssDao.getData(id);
	}
	
	public StorageSpace createUserSpace(String spaceSize, String owner) { //创建存储空间
		StorageSpace ss = new StorageSpace();
		ss.setCreateDate(new Date());
		ss.setLogicUsedSize(0);
		// A null or empty spaceSize falls back to pty.getUserSpaceSize(); any other text is
		// parsed, and a non-number throws NumberFormatException. This overload checks no range.
		ss.setSpaceSize((spaceSize!=null && !spaceSize.isEmpty()) ? Long.parseLong(spaceSize) : pty.getUserSpaceSize());
		ss.setStorageType(StorageType.SELFDEFINED.getValue());
		ss.setOwner(owner);
		ss.setLimitSize(pty.getUserFileSizeLimit());
		return ssDao.insertData(ss);
	}
	
	public StorageSpace createUserSpace(String spaceSize, String owner, String limitSize) 
			throws IllegalArgumentException, NumberFormatException  { //创建存储空间
		StorageSpace ss = new StorageSpace();
		ss.setCreateDate(new Date());
		ss.setLogicUsedSize(0);
		ss.setStorageType(StorageType.SELFDEFINED.getValue());
		ss.setOwner(owner);
		// Every check runs before insertData, so a rejected call saves nothing: a negative size or
		// one above pty.getUserMaxSpaceSize() throws, while 0 passes both checks.
		long spaceS = (spaceSize!=null && !spaceSize.isEmpty()) ? Long.parseLong(spaceSize) : pty.getUserSpaceSize();
		if(spaceS < 0) throw new IllegalArgumentException("spaceSize must be positive");
		ss.setSpaceSize(spaceS);
		if(spaceS > pty.getUserMaxSpaceSize()) throw new IllegalArgumentException("spaceSize too large");
		// limitSize has no default here; null or empty text makes Long.parseLong throw
		// NumberFormatException.
		long limitS = Long.parseLong(limitSize);
		if(limitS < 0) throw new IllegalArgumentException("limitSize must be positive");
		ss.setLimitSize(limitS);
		return ssDao.insertData(ss);
	}
	
	public StorageSpace getOrCreatePersistSpace() { //如果不存在，则创建持久化空间；如果已存在，返回持久化空间
		List<StorageSpace> list = ssDao.getDatas(StorageType.PERSIST);
		StorageSpace ret;
		// Created only when no PERSIST space exists; the new row is owned by system, with used
		// size left at the long default of 0. When several exist, the first one the query returns
		// is used.
		if(list.size() == 0) {
			StorageSpace ss = new StorageSpace();
			ss.setCreateDate(new Date());
			ss.setOwner("system");
			ss.setSpaceSize(pty.getPersistSpaceSize());
			ss.setStorageType(StorageType.PERSIST.getValue());
			ss.setLimitSize(pty.getPersistFileSizeLimit());
			ret = ssDao.insertData(ss);
		} else {
			ret = list.get(0);
		}
		return ret;
	}
	
	public StorageSpace getOrCreateFilePoolSpace() { //如果不存在，则创建文件池空间；如果已存在，返回文件池空间
		List<StorageSpace> list = ssDao.getDatas(StorageType.FILEPOOL);
		StorageSpace ret;
		if(list.size() == 0) {
			StorageSpace ss = new StorageSpace();
			ss.setCreateDate(new Date());
			ss.setOwner("system");
			ss.setSpaceSize(pty.getFilePoolSpaceSize());
			ss.setStorageType(StorageType.FILEPOOL.getValue());
			ss.setLimitSize(pty.getFilePoolFileSizeLimit());
			ret = ssDao.insertData(ss);
		} else {
			ret = list.get(0);
		}
		return ret;
	}
	
}
