/*
 * A plain bean holding one client's latest report: its company name, caller address, reported
 * version and the time of the report. ClientDownloadRecordDao maps each field to a document field
 * of the same name, and ClientDownloadRecordService sets all four on every report.
 */
package cc.netcall.versionUpdate.po;

import java.util.Date;

public class ClientInfo {
	private String companyName;
	private String companyIP;
	private String netcallVersion;
	private Date updateTime;
	
	
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyIP() {
		return companyIP;
	}
	public void setCompanyIP(String companyIP) {
		this.companyIP = companyIP;
	}
	public String getNetcallVersion() {
		return netcallVersion;
	}
	public void setNetcallVersion(String netcallVersion) {
		this.netcallVersion = netcallVersion;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	
}
