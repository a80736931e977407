/*
 * Lists the upload records of the file-pool storage type by delegating to the upload-record DAO.
 */
package cn.talvoria.service;

import cn.talvoria.StorageType;
import cn.talvoria.dao.FURDao;
import cn.talvoria.po.FileUploadRecord;

import java.util.List;

public class GetFileUploadRecordService {

	private  FURDao furDao;
	
	public FURDao getFurDao() {
		return furDao;
	}

	public void setFurDao(FURDao furDao) {
		this.furDao = furDao;
	}

	public List<FileUploadRecord> getFilePoolFiles(){
		return furDao.getDatas(StorageType.FILEPOOL);
	}
	
}
