package cn.talvoria.dao;

import cn.talvoria.StorageType;
import cn.talvoria.po.PhysicalFile;

import java.util.List;

/**
 * This interface encapsulates access operations for physical file metadata
 *
 */
public interface PFDao {
    /**
     * To find all physical files which store on given storage type
     *
     * @param storageType physical file store on which storage type
     * @return physical file lists
     */
    List<PhysicalFile> getData(StorageType storageType);

    /**
     * To find a physical file from database, which store on given storage type and has the given md5
     *
     * @param md5         md5 of the physical file's content
     * @param storageType physical file stored on the storage type
     * @return physical file object which just found from database
     */
    PhysicalFile getData(String md5, StorageType storageType);

    /**
     * To find physical files from database
     *
     * @param start       which page of physical files found from database
     * @param num         each page have physical file numbers
     * @param storageType physical file store on which storage type
     * @return physical file lists
     */
    List<PhysicalFile> getDatas(int start, int num, StorageType storageType);

    /**
     * To restore a physical file who has not store at the specified storage type
     *
     * @param physicalFile physical file object
     * @return physical file ID
     */
    String insertData(PhysicalFile physicalFile);

    /**
     * To delete a physical file who store at the specified storage type from database
     *
     * @param md5         md5 of the physical file's content
     * @param storageType physical file store on which storage type
     */
    void removeData(String md5, StorageType storageType);
}
