/*
 * Lists, reads, resizes and deletes storage spaces. Deleting a space first removes its upload
 * records through CleanService and then the space row. Updates check new sizes against Property
 * before saving, and all four dependencies are set through setters before use.
 */
package cn.talvoria.service;

import cn.talvoria.StorageType;
import cn.talvoria.dao.FURDao;
import cn.talvoria.dao.Property;
import cn.talvoria.dao.SSDao;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.po.StorageSpace;

import java.io.IOException;
import java.util.List;

public class DeleteSpaceService {
	
	private SSDao ssDao;
	private FURDao furDao;
	private CleanService cleanService;
	private Property pty;
	
	public SSDao getSsDao() {
		return ssDao;
	}
	public void setSsDao(SSDao ssDao) {
		this.ssDao = ssDao;
	}
	public FURDao getFurDao() {
		return furDao;
	}
	public void setFurDao(FURDao furDao) {
		this.furDao = furDao;
	}
	
	public Property getPty() {
		return pty;
	}
	public void setPty(Property pty) {
		this.pty = pty;
	}
	
	public CleanService getCleanService() {
		return cleanService;
	}
	public void setCleanService(CleanService cleanService) {
		this.cleanService = cleanService;
	}
	public void deleteSpace(String spaceid) {
		// Upload records go first, through removeFURBatch, which also lowers the space's used
		// size; only then is the space row removed. An empty list skips the batch call.
		List<FileUploadRecord> list = furDao.getDatas(spaceid);
		if(list.size() > 0) {
			cleanService.removeFURBatch(list);
		}
		ssDao.removeData(spaceid);
	}
	
	public List<StorageSpace> getSpaces(int start, StorageType storageType) {
		// Asks for a fixed page of 21 rows from start; the other overload takes the count from the
		// caller.
		return ssDao.getDatas(start, 21, storageType);
	}
	
	public List<StorageSpace> getSpaces(int start, int size, StorageType storageType) {
		return ssDao.getDatas(start, size, storageType);
	}
	
	public StorageSpace getStorageSpace(String spaceid) {
		return ssDao.getData(spaceid);
	}
	
	public boolean updateSpace(String spaceid, String spaceSize, String limitSize) throws NumberFormatException, IOException {
		// Sizes are parsed and checked before updateData: non-numeric text throws
		// NumberFormatException and out-of-range values throw IOException, and in both cases
		// nothing is saved. A spaceSize or limitSize of 0 passes.
		StorageSpace ss = ssDao.getData(spaceid);
		Long spaceSize2 = Long.parseLong(spaceSize);
		if(spaceSize2 < 0) throw new IOException("spaceSize must be positive");
		if(spaceSize2 > pty.getUserMaxSpaceSize()) throw new IOException("spaceSize too large");
		ss.setSpaceSize(spaceSize2);
		Long limitSize2 = Long.parseLong(limitSize);
		if(limitSize2 < 0) throw new IOException("limitSize must be positive");
		ss.setLimitSize(limitSize2);
		ssDao.updateData(ss);
		return true;
	}
	
}
