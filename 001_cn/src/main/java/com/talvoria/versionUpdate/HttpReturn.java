/*
 * Reply for a client that asks for the newest version: file name, version number, download address
 * and update time. The version test finds "versionNumber" and "downloadurl" in the JSON answer,
 * which matches these property names.
 */
package com.talvoria.versionUpdate;

import java.util.Date;

public class HttpReturn {
	private String fileName;
	private String versionNumber;
	private String downloadurl;
	private Date updateTime;
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getVersionNumber() {
		return versionNumber;
	}
	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}
	public String getDownloadurl() {
		return downloadurl;
	}
	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
