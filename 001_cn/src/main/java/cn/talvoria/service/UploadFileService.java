/*
 * Stores uploaded files in one of three kinds of storage space and reuses stored content when a
 * physical file with the same MD5 and storage type already exists. The public uploadFile overloads
 * dispatch on the storage type to private methods for each space. Each private method checks the
 * per-file limit and the remaining capacity. It then either links a new upload record to the
 * existing physical file, or writes the stream, records a new physical file and inserts the upload
 * record. isFileNeedUpload lets a caller skip sending bytes, and fileStoreTo re-uploads an
 * existing record's content into another space.
 */
package cn.talvoria.service;

import cn.talvoria.StorageType;
import cn.talvoria.dao.FURDao;
import cn.talvoria.dao.PFDao;
import cn.talvoria.dao.Property;
import cn.talvoria.dao.SSDao;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.po.PhysicalFile;
import cn.talvoria.po.StorageSpace;
import cn.talvoria.servlet.entity.FileInfo;
import cn.talvoria.util.FileOperation;
import cn.talvoria.util.String2ArrayUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UploadFileService {

	private FURDao furDao;

	private PFDao pfDao;

	/**
	 * Supplies the storage location name for each space type and the proxy flag used by the
	 * file-pool paths.
	 */
	private Property pty;

	private SSDao ssDao;

	/**
	 * Supplies the target space for each upload. The persist and file-pool spaces are fetched or
	 * created on demand, while user spaces are only fetched.
	 */
	private CreateSpaceService csService;

	private FileOperation fileUtil;

	private static Log log = LogFactory.getLog(UploadFileService.class);

	public SSDao getSsDao() {
		return ssDao;
	}

	public void setSsDao(SSDao ssDao) {
		this.ssDao = ssDao;
	}

	public PFDao getPfDao() {
		return pfDao;
	}

	public void setPfDao(PFDao pfDao) {
		this.pfDao = pfDao;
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

	public CreateSpaceService getCsService() {
		return csService;
	}

	public void setCsService(CreateSpaceService csService) {
		this.csService = csService;
	}

	public FileOperation getFileUtil() {
		return fileUtil;
	}

	public void setFileUtil(FileOperation fileUtil) {
		this.fileUtil = fileUtil;
	}

	/**
	 * Entry point when the client sends file bytes. A null stream fails before any lookup, and a
	 * storage type matching none of the three cases also yields F_OtherError. The caller-supplied
	 * ret is filled in and inserted as the new upload record.
	 */
	public UploadResult uploadFile(FileInfo info, InputStream in,
			FileUploadRecord ret) {

		if (null == in) {
			log.warn("file inputstream null");
			return UploadResult.F_OtherError;
		}
		switch (info.getStorageType()) {
		case PERSIST:
			return uploadPersistFile(info, in, ret);
		case SELFDEFINED:
			return uploadUserSpaceFile(info, in, ret);
		case FILEPOOL:
			return uploadFilePoolFile(info, in, ret);
		}
		return UploadResult.F_OtherError;
	}

	/**
	 * Entry point when no bytes are sent, for use after isFileNeedUpload returned false. Only
	 * user-defined and file-pool types are handled. PERSIST and other types return F_OtherError,
	 * and both handled paths also fail when no matching physical file exists.
	 */
	public UploadResult uploadFile(FileInfo info, FileUploadRecord ret) {

		switch (info.getStorageType()) {
		case SELFDEFINED:
			return uploadUserSpaceFile(info, ret);
		case FILEPOOL:
			return uploadFilePoolFile(info, ret);
		default:
			break;
		}
		return UploadResult.F_OtherError;
	}

	private UploadResult uploadPersistFile(FileInfo info, InputStream in,
			FileUploadRecord fur) {
		StorageSpace ss = csService.getOrCreatePersistSpace();

		// A file exactly at the per-file limit passes, and one byte more returns
		// F_FileSizeFlowOver.
		if (info.getFileSize() > ss.getLimitSize())
			return UploadResult.F_FileSizeFlowOver;

		// At least one byte must stay free. With spaceSize 100 and 60 used, a 39-byte file passes,
		// but a 40-byte file reaches 100 and returns F_NoStorageSpace.
		if (info.getFileSize() + ss.getLogicUsedSize() >= ss.getSpaceSize())
			return UploadResult.F_NoStorageSpace;

		String md5 = info.getMd5();
		StorageType type = info.getStorageType();
		// The deduplication key is MD5 plus storage type, so identical content under another
		// storage type is written again.
		PhysicalFile pf = pfDao.getData(md5, type);
		if (null != pf) {
			// The content is already stored. The space is charged the declared size, and the
			// record points at the existing physical file without reading the stream.
			ss.setLogicUsedSize(info.getFileSize() + ss.getLogicUsedSize());
			ssDao.updateData(ss);

			fur.setAppDesc(info.getAppDesc());
			fur.setFileName(info.getFileName());
			fur.setFileReceivers(String2ArrayUtil.stringToArray(info
					.getFileReceivers()));
			fur.setFileType(info.getFileType());
			fur.setLimitDay(info.getLimitDay());
			fur.setMd5(info.getMd5());
			fur.setSender(info.getSender());
			fur.setStorageType(info.getStorageType().getValue());
			fur.setUploadTime(new Date());
			fur.setFileSize(info.getFileSize());
			fur.setStorageId(ss.getStorageId());
			fur.setPhysicalFileId(pf.getFileId());
			furDao.insertData(fur);
			return UploadResult.S_NoNeedUpload;
		} else {
			pf = new PhysicalFile();
			pf.setCreateTime(new Date());
			pf.setFileType(info.getFileType());
			pf.setMd5(info.getMd5());
			pf.setReadTime(0);
			pf.setStorageType(info.getStorageType().getValue());
			pf.setFileAddress(pty.getPersistDBName());

			String id;
			try {
				// The write comes before any usage or record update, so a failed write returns
				// F_OtherError with nothing changed. The returned id is what later locates the
				// stored bytes.
				id = fileUtil.writeFile(in, pf.getFileAddress(), pf);
			} catch (FileNotFoundException e) {
				log.error(e.getMessage(), e);
				return UploadResult.F_OtherError;
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				return UploadResult.F_OtherError;
			}

			ss.setLogicUsedSize(info.getFileSize() + ss.getLogicUsedSize());
			ssDao.updateData(ss);

			pf.setFileSize(info.getFileSize());
			pf.setDbFileId(id);
			// The id generated by this insert becomes the upload record's physicalFileId.
			String physicalid = pfDao.insertData(pf);

			fur.setAppDesc(info.getAppDesc());
			fur.setFileName(info.getFileName());
			fur.setFileReceivers(String2ArrayUtil.stringToArray(info
					.getFileReceivers()));
			fur.setFileType(info.getFileType());
			fur.setLimitDay(info.getLimitDay());
			fur.setMd5(info.getMd5());
			fur.setSender(info.getSender());
			fur.setStorageType(info.getStorageType().getValue());
			fur.setUploadTime(new Date());
			fur.setFileSize(pf.getFileSize());
			fur.setStorageId(ss.getStorageId());
			fur.setPhysicalFileId(physicalid);
			furDao.insertData(fur);
			return UploadResult.S_UploadSuccess;
		}
	}

	/**
	 * File-pool counterpart of uploadPersistFile, using the file-pool space and location name. It
	 * adds a proxy step after each record insert.
	 */
	private UploadResult uploadFilePoolFile(FileInfo info, InputStream in,
			FileUploadRecord fur) {
		StorageSpace ss = csService.getOrCreateFilePoolSpace();

		if (info.getFileSize() > ss.getLimitSize())
			return UploadResult.F_FileSizeFlowOver;

		if (info.getFileSize() + ss.getLogicUsedSize() >= ss.getSpaceSize())
			return UploadResult.F_NoStorageSpace;

		String md5 = info.getMd5();
		StorageType type = info.getStorageType();
		PhysicalFile pf = pfDao.getData(md5, type);
		if (null != pf) {
			ss.setLogicUsedSize(info.getFileSize() + ss.getLogicUsedSize());
			ssDao.updateData(ss);

			fur.setAppDesc(info.getAppDesc());
			fur.setFileName(info.getFileName());
			fur.setFileReceivers(String2ArrayUtil.stringToArray(info
					.getFileReceivers()));
			fur.setFileType(info.getFileType());
			fur.setLimitDay(info.getLimitDay());
			fur.setMd5(info.getMd5());
			fur.setSender(info.getSender());
			fur.setStorageType(info.getStorageType().getValue());
			fur.setUploadTime(new Date());
			// The record takes its size from the stored physical file, while the space above was
			// charged the declared size.
			fur.setFileSize(pf.getFileSize());
			fur.setStorageId(ss.getStorageId());
			fur.setPhysicalFileId(pf.getFileId());
			furDao.insertData(fur);
			// Only with proxy serving enabled, and only after the insert call, the caller's record
			// object has its recordId replaced by the stored file's id.
			if (pty.isEnableProxyServer())
				fur.setRecordId(pf.getDbFileId());
			return UploadResult.S_NoNeedUpload;
		} else {
			pf = new PhysicalFile();
			pf.setCreateTime(new Date());
			pf.setFileType(info.getFileType());
			pf.setMd5(info.getMd5());
			pf.setReadTime(0);
			pf.setStorageType(info.getStorageType().getValue());
			pf.setFileAddress(pty.getFilepoolDBName());

			String id;
			try {
				id = fileUtil.writeFile(in, pf.getFileAddress(), pf);
			} catch (FileNotFoundException e) {
				log.error(e.getMessage(), e);
				return UploadResult.F_OtherError;
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				return UploadResult.F_OtherError;
			}

			ss.setLogicUsedSize(info.getFileSize() + ss.getLogicUsedSize());
			ssDao.updateData(ss);

			pf.setFileSize(info.getFileSize());
			pf.setDbFileId(id);
			String physicalid = pfDao.insertData(pf);

			fur.setAppDesc(info.getAppDesc());
			fur.setFileName(info.getFileName());
			fur.setFileReceivers(String2ArrayUtil.stringToArray(info
					.getFileReceivers()));
			fur.setFileType(info.getFileType());
			fur.setLimitDay(info.getLimitDay());
			fur.setMd5(info.getMd5());
			fur.setSender(info.getSender());
			fur.setStorageType(info.getStorageType().getValue());
			fur.setUploadTime(new Date());
			fur.setFileSize(pf.getFileSize());
			fur.setStorageId(ss.getStorageId());
			fur.setPhysicalFileId(physicalid);
			furDao.insertData(fur);
			if (pty.isEnableProxyServer())
				fur.setRecordId(pf.getDbFileId());
			return UploadResult.S_UploadSuccess;
		}
	}

	/**
	 * The user-defined space must already exist and is looked up by the request's storage id. A
	 * null, empty or unknown id returns F_NoStorageCreate before any size check.
	 */
	private UploadResult uploadUserSpaceFile(FileInfo info, InputStream in,
			FileUploadRecord fur) {
		StorageSpace ss;

		if (null == info.getStorageId() || info.getStorageId().isEmpty()
				|| null == (ss = csService.getUserSpace(info.getStorageId())))
			return UploadResult.F_NoStorageCreate;

		if (info.getFileSize() > ss.getLimitSize())
			return UploadResult.F_FileSizeFlowOver;

		if (info.getFileSize() + ss.getLogicUsedSize() >= ss.getSpaceSize())
			return UploadResult.F_NoStorageSpace;

		String md5 = info.getMd5();
		StorageType type = info.getStorageType();
		PhysicalFile pf = pfDao.getData(md5, type);
		if (null != pf) {
			fur.setAppDesc(info.getAppDesc());
			fur.setFileName(info.getFileName());
			fur.setFileReceivers(String2ArrayUtil.stringToArray(info
					.getFileReceivers()));
			fur.setFileType(info.getFileType());
			fur.setLimitDay(info.getLimitDay());
			fur.setMd5(info.getMd5());
			fur.setSender(info.getSender());
			fur.setStorageType(info.getStorageType().getValue());
			fur.setUploadTime(new Date());
			fur.setFileSize(pf.getFileSize());
			// Unlike the persist and file-pool paths, a duplicate here charges the space the
			// stored file's size rather than the declared one.
			ss.setLogicUsedSize(pf.getFileSize() + ss.getLogicUsedSize());
			ssDao.updateData(ss);
			fur.setStorageId(ss.getStorageId());
			fur.setPhysicalFileId(pf.getFileId());
			furDao.insertData(fur);
			return UploadResult.S_NoNeedUpload;
		} else {
			pf = new PhysicalFile();
			pf.setCreateTime(new Date());
			pf.setFileType(info.getFileType());
			pf.setMd5(info.getMd5());
			pf.setReadTime(0);
			pf.setStorageType(info.getStorageType().getValue());
			pf.setFileAddress(pty.getSelfdefineDBName());

			String id;
			try {
				id = fileUtil.writeFile(in, pf.getFileAddress(), pf);
			} catch (FileNotFoundException e) {
				log.error(e.getMessage(), e);
				return UploadResult.F_OtherError;
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				return UploadResult.F_OtherError;
			}

			ss.setLogicUsedSize(info.getFileSize() + ss.getLogicUsedSize());
			ssDao.updateData(ss);

			pf.setDbFileId(id);
			pf.setFileSize(info.getFileSize());
			String physicalid = pfDao.insertData(pf);

			fur.setAppDesc(info.getAppDesc());
			fur.setFileName(info.getFileName());
			fur.setFileReceivers(String2ArrayUtil.stringToArray(info
					.getFileReceivers()));
			fur.setFileType(info.getFileType());
			fur.setLimitDay(info.getLimitDay());
			fur.setMd5(info.getMd5());
			fur.setSender(info.getSender());
			fur.setStorageType(info.getStorageType().getValue());
			fur.setUploadTime(new Date());
			fur.setFileSize(pf.getFileSize());
			fur.setStorageId(ss.getStorageId());
			fur.setPhysicalFileId(physicalid);
			furDao.insertData(fur);
			return UploadResult.S_UploadSuccess;
		}
	}

	/**
	 * Same checks as the stream version. When no physical file matches, it logs and returns
	 * F_OtherError, since there are no bytes to write.
	 */
	private UploadResult uploadUserSpaceFile(FileInfo info,
			FileUploadRecord fur) {
		StorageSpace ss;

		if (null == info.getStorageId() || info.getStorageId().isEmpty()
				|| null == (ss = csService.getUserSpace(info.getStorageId())))
			return UploadResult.F_NoStorageCreate;

		if (info.getFileSize() > ss.getLimitSize())
			return UploadResult.F_FileSizeFlowOver;

		if (info.getFileSize() + ss.getLogicUsedSize() >= ss.getSpaceSize())
			return UploadResult.F_NoStorageSpace;

		String md5 = info.getMd5();
		StorageType type = info.getStorageType();
		PhysicalFile pf = pfDao.getData(md5, type);
		if (null != pf) {
			fur.setAppDesc(info.getAppDesc());
			fur.setFileName(info.getFileName());
			fur.setFileReceivers(String2ArrayUtil.stringToArray(info
					.getFileReceivers()));
			fur.setFileType(info.getFileType());
			fur.setLimitDay(info.getLimitDay());
			fur.setMd5(info.getMd5());
			fur.setSender(info.getSender());
			fur.setStorageType(info.getStorageType().getValue());
			fur.setUploadTime(new Date());
			fur.setFileSize(pf.getFileSize());
			ss.setLogicUsedSize(pf.getFileSize() + ss.getLogicUsedSize());
			ssDao.updateData(ss);
			fur.setStorageId(ss.getStorageId());
			fur.setPhysicalFileId(pf.getFileId());
			furDao.insertData(fur);
			return UploadResult.S_NoNeedUpload;
		} else {
			log.warn("file upload by uploadWithCheck error pf should not be null");
			return UploadResult.F_OtherError;
		}
	}

	/**
	 * Mirrors the duplicate branch of the stream version, including the proxy recordId
	 * replacement.
	 */
	private UploadResult uploadFilePoolFile(FileInfo info,
			FileUploadRecord fur) {
		StorageSpace ss = csService.getOrCreateFilePoolSpace();

		if (info.getFileSize() > ss.getLimitSize())
			return UploadResult.F_FileSizeFlowOver;

		if (info.getFileSize() + ss.getLogicUsedSize() >= ss.getSpaceSize())
			return UploadResult.F_NoStorageSpace;

		String md5 = info.getMd5();
		StorageType type = info.getStorageType();
		PhysicalFile pf = pfDao.getData(md5, type);
		if (null != pf) {
			ss.setLogicUsedSize(info.getFileSize() + ss.getLogicUsedSize());
			ssDao.updateData(ss);

			fur.setAppDesc(info.getAppDesc());
			fur.setFileName(info.getFileName());
			fur.setFileReceivers(String2ArrayUtil.stringToArray(info
					.getFileReceivers()));
			fur.setFileType(info.getFileType());
			fur.setLimitDay(info.getLimitDay());
			fur.setMd5(info.getMd5());
			fur.setSender(info.getSender());
			fur.setStorageType(info.getStorageType().getValue());
			fur.setUploadTime(new Date());
			fur.setFileSize(pf.getFileSize());
			fur.setStorageId(ss.getStorageId());
			fur.setPhysicalFileId(pf.getFileId());
			furDao.insertData(fur);
			if (pty.isEnableProxyServer())
				fur.setRecordId(pf.getDbFileId());
			return UploadResult.S_NoNeedUpload;
		} else {
			log.warn("file upload by uploadWithCheck error pf should not be null");
			return UploadResult.F_OtherError;
		}
	}

	
	/**
	 * True when no physical file with this MD5 and storage type exists, so the stream overload of
	 * uploadFile is required. False means the stream-less overload can link to the stored content.
	 */
	public boolean isFileNeedUpload(FileInfo info) {
		PhysicalFile pf = pfDao.getData(info.getMd5(), info.getStorageType());
		if (null == pf){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Copies an existing upload into another space. fur gives the target type, storage id, sender
	 * and app description, and names the source record through its recordId. File name, size,
	 * type, limit, MD5, delete method and receivers come from the source record, and file-pool
	 * targets are refused with code 7.
	 */
	public UploadResult fileStoreTo(FileUploadRecord fur, FileUploadRecord ret) {
		if (fur.getStorageType().equals(StorageType.FILEPOOL)) {
			return UploadResult.FS_FileStoreToFILEPOOLError;
		}
		FileUploadRecord furStore = furDao.getData(fur.getRecordId());
		FileInfo info = new FileInfo();
		info.setAppDesc(fur.getAppDesc());
		info.setSender(fur.getSender());
		info.setStorageId(fur.getStorageId());
		info.setStorageType(fur.getStorageType().getValue());
		info.setDeleteMethod(furStore.getDeleteMethod());
		info.setFileName(furStore.getFileName());
		info.setFileSize(furStore.getFileSize());
		info.setFileType(furStore.getFileType());
		info.setLimitDay(furStore.getLimitDay());
		info.setMd5(furStore.getMd5());
		info.setFileReceivers(String2ArrayUtil.arrayToString(furStore
				.getFileReceivers()));
		// The source content is found by MD5 and the source record's storage type, not the
		// target's.
		PhysicalFile pf = pfDao.getData(info.getMd5(), furStore.getStorageType());
		try {
			InputStream in = fileUtil.getReadFileInputStream(
					pf.getFileAddress(), pf.getDbFileId());
			if (null == in)
				return UploadResult.F_OtherError;
			else
				try {
					// Going through the normal upload path applies the target space's limits and
					// links to existing content in the target type instead of rewriting it.
					return uploadFile(info, in, ret);
				} finally {
					// Closes the source stream whatever uploadFile returns or throws.
					in.close();
				}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return UploadResult.F_OtherError;
		}
	}
}
