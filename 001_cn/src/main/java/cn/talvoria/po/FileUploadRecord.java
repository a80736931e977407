/*
 * Describes one upload as its sender and receivers see it, and points through physicalFileId and
 * storageId to where its bytes are kept. Several records may share one physical file with the same
 * MD5, while each record's own size counts against its space. Fields marked @Expose are the ones a
 * Gson built with excludeFieldsWithoutExposeAnnotation writes, so deleteMethod, path, storageType
 * and physicalFileId stay out of such JSON.
 */
package cn.talvoria.po;

import cn.talvoria.StorageType;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class FileUploadRecord { //文件上传记录
	@Expose
	private String recordId; //上传记录ID
	@Expose
	private String md5; //文件MD5
	@Expose
	private String appDesc; //应用描述
	private int deleteMethod; //删除方式
	@Expose
	private String fileName; //文件名
	/**
	 * Kept and handed out as the same array reference, so a caller who changes the array changes
	 * this record. An empty list and no list behave differently: the reference clean test removes
	 * a record uploaded with an empty receiver field and keeps one uploaded without it.
	 */
	@Expose
	private String[] fileReceivers; //文件接收者
	@Expose
	private long fileSize; //文件大小（字节）
	@Expose
	private String fileType; //文件类型（扩展名）
	/**
	 * Read together with uploadTime: a record uploaded three days ago with limitDay 2 is removed
	 * by the time clean strategy, and one with limitDay 4 is kept.
	 */
	@Expose
	private long limitDay; //保存天数
	private String path; //文件路径
	@Expose
	private String sender; //发送者
	private StorageType storageType; //存储空间类型
	@Expose
	private Date uploadTime; //上传时间
	private String physicalFileId; //物理文件ID
	@Expose
	private String storageId; //存储空间ID

	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getAppDesc() {
		return appDesc;
	}
	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}
	public int getDeleteMethod() {
		return deleteMethod;
	}
	public void setDeleteMethod(int deleteMethod) {
		this.deleteMethod = deleteMethod;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String[] getFileReceivers() {
		return fileReceivers;
	}
	public void setFileReceivers(String[] fileReceivers) {
		this.fileReceivers = fileReceivers;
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
	public long getLimitDay() {
		return limitDay;
	}
	public void setLimitDay(long limitDay) {
		this.limitDay = limitDay;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public StorageType getStorageType() {
		return storageType;
	}
	/**
	 * The int overload turns a stored numeric code into the enum through StorageType.valueOf, so a
	 * caller that holds only the code can still set it.
	 */
	public void setStorageType(int storageType) { //公有文件池为3，持久化空间为1，自定义空间为2
		this.storageType = StorageType.valueOf(storageType);
	}
	public void setStorageType(StorageType storageType) {
		this.storageType = storageType;
	}
	public Date getUploadTime() {
		return uploadTime;
	}
	public void setUploadTime(Date uploadTime) {
		this.uploadTime = uploadTime;
	}
	public String getPhysicalFileId() {
		return physicalFileId;
	}
	public void setPhysicalFileId(String physicalFileId) {
		this.physicalFileId = physicalFileId;
	}
	public String getStorageId() {
		return storageId;
	}
	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}
}
