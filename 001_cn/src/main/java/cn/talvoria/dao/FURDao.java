package cn.talvoria.dao;

import cn.talvoria.StorageType;
import cn.talvoria.po.FileUploadRecord;

import java.util.List;

/**
 * The interface encapsulates access operations which restore File upload records metadata, including find,
 * create and delete. This interface is for user to extension their own file metadata storage, such as MongoDB and MySql.
 *
 */
public interface FURDao {

    /**
     * To find all file upload records from Database
     *
     * @param storageType storage type of file stored
     * @return file upload record lists which found storage type from Database
     */
    List<FileUploadRecord> getDatas(StorageType storageType);

    /**
     * To find all file upload records from Database via storageId
     *
     * @param storageId which storage space file belong to
     * @return file upload record lists which found storageId from Database
     */
    List<FileUploadRecord> getDatas(String storageId);

    /**
     * To find file upload record from Database via _id
     *
     * @param id file upload record Id which found from Database
     * @return file upload record
     */
    FileUploadRecord getData(String id);

    /**
     * To find a page of file upload records from Database
     *
     * @param start   which page of file upload records found from database
     * @param num     each page have file upload record numbers
     * @param storageType storage type of file stored
     * @return file upload record lists which found from database
     */
    List<FileUploadRecord> getDatas(int start, int num, StorageType storageType);

    /**
     * To restore information of file uploaded records, includes md5, file ID (unique), file name, file size, file type,
     * storage type and status of file record. These file information is necessary, otherwise, this method will cause
     * unexpectedly exception. Once the information of file record is stored to Database, a file record iD (unique) will
     * have been generated automatically, which can be used to find the file record later.
     *
     * @param fur object, including various attributes information of file record
     * @return save to database and returns file record id
     */
    String insertData(FileUploadRecord fur);

    /**
     * To delete a file uploaded record specified in Database.
     *
     * @param fur object, including attributes information of file record
     * @return A file record object is returned which just deleted
     */
    FileUploadRecord removeData(FileUploadRecord fur);

    /**
     * To update a file uploaded record specified in Database.
     *
     * @param fur object, including attributes information of file record
     * @return A updated file record object
     */
    FileUploadRecord updateData(FileUploadRecord fur);

    /**
     * To delete all file uploaded records specified in Database.
     *
     * @param furs object, including attributes information of file record
     * @return A list of file record object are returned which just deleted
     */
    List<FileUploadRecord> removeDatas(List<FileUploadRecord> furs);
}
