/*
 * Describes one stored copy of file content, looked up by its MD5 together with its storage type,
 * so upload records with equal content in the same storage type share it. It is kept until no
 * upload record holds its MD5 and the clean-up runs, which then removes its bytes as well.
 */
package cn.talvoria.po;

import cn.talvoria.StorageType;

import java.util.Date;

public class PhysicalFile { //物理文件
	private String fileId; //物理文件ID
	private String md5; //文件MD5
	private int readTime; //读取次数
	private Date createTime; //创建时间
	private long fileSize; //文件大小（字节）
	private String fileType; //文件类型（扩展名）
	private StorageType storageType; //存储空间类型
	private String fileAddress; //存储位置（数据库名前缀）
	/**
	 * For the file pool this is the hex form of the GridFS id, which the clean-up test turns back
	 * into an ObjectId to look up the bytes.
	 */
	private String dbFileId; //存储中的文件ID

	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public int getReadTime() {
		return readTime;
	}
	public void setReadTime(int readTime) {
		this.readTime = readTime;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public StorageType getStorageType() {
		return storageType;
	}
	public void setStorageType(int storageType) { //公有文件池为3，持久化空间为1，自定义空间为2
		this.storageType = StorageType.valueOf(storageType);
	}
	public void setStorageType(StorageType storageType) {
		this.storageType = storageType;
	}
	public String getFileAddress() {
		return fileAddress;
	}
	public void setFileAddress(String fileAddress) {
		this.fileAddress = fileAddress;
	}
	public String getDbFileId() {
		return dbFileId;
	}
	public void setDbFileId(String dbFileId) {
		this.dbFileId = dbFileId;
	}
}
