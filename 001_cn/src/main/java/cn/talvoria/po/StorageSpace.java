/*
 * Data holder for one storage space: its id, type, owner, total size, logical used size and
 * per-file size limit, read and written by the storage space DAO and the services.
 */
package cn.talvoria.po;

import cn.talvoria.StorageType;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class StorageSpace {//存储空间对象
	@Expose
	private String storageId; //存储空间ID
	@Expose
	private Date createDate; //创建日期
	private StorageType storageType; //存储空间类型（自定义空间、持久化空间、文件池空间）
	@Expose
	private String owner; //存储空间主（自定义空间该字段是用户名、持久化空间和文件池空间是系统）
	@Expose
	private long spaceSize; //存储空间大小（字节）
	@Expose
	private long logicUsedSize; //逻辑已用空间 = 用户或应用程序所看到的空间使用情况，是系统中所有文件大小的累加
	@Expose
	private long limitSize; //文件大小限制
	
	public String getStorageId() {
		return storageId;
	}
	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public StorageType getStorageType() {
		return storageType;
	}
	/**
	 * FILEPOOL is set first and only replaced on a match, so 1 gives PERSIST, 2 gives SELFDEFINED,
	 * and 3 or any other value, such as 0 or 7, gives FILEPOOL. The services pass StorageType
	 * getValue() results here.
	 */
	public void setStorageType(int storageType) { //公有文件池为3，持久化空间为1，自定义空间为2
		this.storageType = StorageType.FILEPOOL;
		if(storageType==1)
			this.storageType = StorageType.PERSIST;
		else if(storageType==2)
			this.storageType = StorageType.SELFDEFINED;
		else if(storageType==3)
			this.storageType = StorageType.FILEPOOL;
	}
	
	public void setStorageType(StorageType storageType) {
		this.storageType = storageType;
	}
	
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public long getSpaceSize() {
		return spaceSize;
	}
	public void setSpaceSize(long spaceSize) {
		this.spaceSize = spaceSize;
	}
	public long getLogicUsedSize() {
		return logicUsedSize;
	}
	public void setLogicUsedSize(long logicUsedSize) {
		this.logicUsedSize = logicUsedSize;
	}
	public long getLimitSize() {
		return limitSize;
	}
	public void setLimitSize(long limitSize) {
		this.limitSize = limitSize;
	}
	
}
