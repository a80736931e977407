/*
 * Outcome codes of upload calls: S_ codes mean success, and F_ and FS_ codes mean failure, each
 * with a numeric value.
 */
package cn.talvoria.service;

public enum UploadResult {
	S_NoNeedUpload(1), S_UploadSuccess(2), F_NoStorageCreate(3), F_NoStorageSpace(
			4), F_FileSizeFlowOver(5), F_OtherError(6), FS_FileStoreToFILEPOOLError(
			7);

	private int i = 0;

	private UploadResult(int value) {
		this.i = value;
	}

	public int getValue() {
		return i;
	}
}
