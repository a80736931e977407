/*
 * Gathers the parameters of one download request. In the tests, the receiver named on a download
 * is taken off the upload record's receiver list, and once that list is empty the pool clean-up
 * removes the record.
 */
package cn.talvoria.servlet.entity;

/**
 * 文件下载参数实体
 */
public class FileDownInfo {
	private String fileId; //上传记录ID
	private String fileName; //文件名，下载时由上传记录填入
	private String receiver; //接收者
	private String appDesc; //应用描述

	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getAppDesc() {
		return appDesc;
	}
	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}
}
