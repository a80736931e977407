/*
 * Carries the required parameters of a file upload as a plain bean: file name, checksum, sender,
 * receivers, type, size, retention days, target storage id and storage kind. Every field has a
 * matching getter and setter. The exception is the storage kind, which is set from an integer code
 * and read back as a StorageType value.
 */
package cn.talvoria.servlet.entity;

import cn.talvoria.StorageType;

/**
 * 接受文件上传必填参数实体
 */
public class FileInfo {
    private String fileName;
    private String md5 = null;
    private String sender;
    private String appDesc;
    private int deleteMethod;
    private String fileReceivers;
    private StorageType storageType;
    private String fileType;
    private long limitDay;
    private String storageId;
    private long fileSize;
    
    public String getMd5() {
        return md5;
    }
    
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public String getSender() {
        return sender;
    }
    
    public void setSender(String sender) {
        this.sender = sender;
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
    
    public String getFileReceivers() {
        return fileReceivers;
    }
    
    public void setFileReceivers(String fileReceivers) {
        this.fileReceivers = fileReceivers;
    }
    
    public StorageType getStorageType() {
        return storageType;
    }
    
    /**
     * Maps the integer code to a storage kind: 1 gives PERSIST, 2 gives SELFDEFINED, and 3 or any
     * other value, for example 0, gives FILEPOOL because of the default assigned first.
     */
    public void setStorageType(int storageType) {
    	this.storageType = StorageType.FILEPOOL;
    	if(storageType == 1){
    		this.storageType = StorageType.PERSIST;
    	}else if(storageType == 2){
    		this.storageType = StorageType.SELFDEFINED;
    	}else if(storageType == 3){
    		this.storageType = StorageType.FILEPOOL;
    	}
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
    
    public String getStorageId() {
        return storageId;
    }
    
    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }
    
    public long getFileSize() {
        return fileSize;
    }
    
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
