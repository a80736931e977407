/*
 * Bean for a file shared within a group: its shown and real names, MD5, sender, group id and
 * update time. Its property names match the JSON keys posted to /FileInfoServlet in the tests,
 * which keep one entry per MD5 within a group.
 */
package com.talvoria.fileService.fileInfo;

import java.util.Date;

public class FileInfo {
	private String filename;
	private String realfilename;
	private String md5;
	private String sender;
	private String groupid;
	private Date updatetime;
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getRealfilename() {
		return realfilename;
	}
	public void setRealfilename(String realfilename) {
		this.realfilename = realfilename;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public Date getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}
}
