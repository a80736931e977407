package cn.talvoria.dao;

import cn.talvoria.po.FileDownloadRecord;

import java.util.List;

/**
 * This interface encapsulates access operations which restore file download record metadata.
 *
 */
public interface FDRDao {
    /**
     * To find file download records from Database via uploadRecordid
     *
     * @param uploadRecordid the file unique identify
     * @return file download record lists
     */
    List<FileDownloadRecord> getData(String uploadRecordid);

    /**
     * To restore the file download record which includes receiver, download time, and
     * uploadRecordid (the file unique identity).
     *
     * @param fdr file download record object
     */
    void insertData(FileDownloadRecord fdr);

    /**
     * To delete file download record from database via uploadRecordid
     *
     * @param uploadRecordid file unique identify
     */
    void removeData(String uploadRecordid);
}
