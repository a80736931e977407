package cn.talvoria.dao;

import cn.talvoria.StorageType;
import cn.talvoria.po.StorageSpace;

import java.util.List;

/**
 * This interface encapsulates access operations which is storage space describe class for storage space metadata,
 * including find, create and delete
 *
 */
public interface SSDao {
    /**
     * To find all storage spaces from database, which use given storage type
     *
     * @param storageType storage space used which storage type
     * @return space storage lists
     */
    List<StorageSpace> getDatas(StorageType storageType);

    /**
     * To find a storage space from database via its ID
     *
     * @param id          storage space ID
     * @return storage space
     */
    StorageSpace getData(String id);

    /**
     * To find storage space from database
     *
     * @param start       which page of storage spaces found from database
     * @param num         each page have storage space numbers
     * @param storageType storage space using which storage type
     * @return storage space lists
     */
    List<StorageSpace> getDatas(int start, int num, StorageType storageType);

    /**
     * To find storage spaces which owned physical file
     *
     * @param id physical file ID given
     * @return storage space lists
     */
    List<StorageSpace> getDatas(String id);

    /**
     * To restore a storage space who has not owned at the specified physical file
     *
     * @param storageSpace object, including attributes information of execute status
     * @return storage space
     */
    StorageSpace insertData(StorageSpace storageSpace);

    /**
     * To update the restored information of a file management system storage space who has owned in the specified physical file
     *
     * @param storageSpace object, including attributes information of execute status
     * @return storage space
     */
    StorageSpace updateData(StorageSpace storageSpace);

    /**
     * To delete a file management system storage space from database
     *
     * @param id storage id
     */
    void removeData(String id);
}
