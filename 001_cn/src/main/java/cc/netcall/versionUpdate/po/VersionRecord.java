/*
 * Plain bean for one published client version: an id, the file name, the version number, the
 * download address, when it was updated and whether it is the newest.
 */
package cc.netcall.versionUpdate.po;

import java.util.Date;

public class VersionRecord {
	private String id;
	private String fileName;
	private String versionNumber;
	private String downloadurl;
	private Date updateTime;
	/**
	 * Marks the newest record; nothing in this class stops several records from having it set, so
	 * keeping it on one is up to the code that saves records.
	 */
	private boolean last;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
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
	public boolean isLast() {
		return last;
	}
	public void setLast(boolean last) {
		this.last = last;
	}
	
}
