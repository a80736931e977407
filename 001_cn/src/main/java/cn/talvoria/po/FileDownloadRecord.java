/*
 * Data holder for one download of an uploaded file: who received it, when, and which upload record
 * it belongs to.
 */
package cn.talvoria.po;

import java.util.Date;

public class FileDownloadRecord { //文件下载记录
	/**
	 * Set by FDRDBDao.insertData to a new ObjectId string, replacing any earlier value.
	 */
	private String recordId;
	private Date downloadTime;
	private String receiver;
	private String uploadRecordId; //与上传记录表外键
	
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public Date getDownloadTime() {
		return downloadTime;
	}
	public void setDownloadTime(Date downloadTime) {
		this.downloadTime = downloadTime;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getUploadRecordId() {
		return uploadRecordId;
	}
	public void setUploadRecordId(String uploadRecordId) {
		this.uploadRecordId = uploadRecordId;
	}
}
