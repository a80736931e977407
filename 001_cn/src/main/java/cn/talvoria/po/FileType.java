/*
 * Bean holding one file type's settings: its id and name, whether files of that type may be
 * uploaded and downloaded, and the MIME type to send with them.
 */
package cn.talvoria.po;

public class FileType { //文档类型
	private String typeId; //类型ID
	private String typeName; //类型名称
	/**
	 * These are Boolean objects rather than primitives, so both flags may be null, and unboxing a
	 * null one throws NullPointerException.
	 */
	private Boolean canUpload; //是否允许上传
	private Boolean canDownload; //是否允许下载
	private String mimeType; //MIME类型

	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public Boolean getCanUpload() {
		return canUpload;
	}
	public void setCanUpload(Boolean canUpload) {
		this.canUpload = canUpload;
	}
	public Boolean getCanDownload() {
		return canDownload;
	}
	public void setCanDownload(Boolean canDownload) {
		this.canDownload = canDownload;
	}
	public String getMimeType() {
		return mimeType;
	}
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
