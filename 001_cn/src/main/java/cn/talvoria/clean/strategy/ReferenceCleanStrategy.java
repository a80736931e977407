/*
 * Removes upload records whose receiver array is present but empty, and leaves records whose
 * receivers are null or non-empty untouched.
 */
package cn.talvoria.clean.strategy;

import cn.talvoria.clean.CleanStrategy;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.service.CleanService;

import java.util.ArrayList;
import java.util.List;

/**
 * 按引用计数清理策略
 *
 */
public class ReferenceCleanStrategy implements CleanStrategy {

    /** 清理服务. */
    private CleanService cleanService;

    /**
     * Gets the clean service.
     * 
     * @return the clean service
     */
    public CleanService getCleanService() {
        return cleanService;
    }

    /**
     * Sets the clean service.
     * 
     * @param cleanService
     *            the new clean service
     */
    public void setCleanService(CleanService cleanService) {
        this.cleanService = cleanService;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cn.talvoria.clean.CleanStrategy#clean(cn.talvoria.po.FileUploadRecord)
     */
    @Override
    public void clean(FileUploadRecord fur) {
        // Both checks are needed: a null array is kept rather than treated as empty, so only an
        // explicit zero-length array leads to removal.
        if (fur.getFileReceivers() != null && fur.getFileReceivers().length == 0) {
            cleanService.removeFUR(fur);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cn.talvoria.clean.CleanStrategy#cleanBatch(java.util.List)
     */
    @Override
    public void cleanBatch(List<FileUploadRecord> furs) {
        // Empty input skips the service call; otherwise the service is called once even if no
        // record matched. For example, records with receivers [], null and ["a"] give a removal
        // list holding only the first.
        if (furs.size() > 0) {
            List<FileUploadRecord> mustDelete = new ArrayList<FileUploadRecord>();
            for (FileUploadRecord fur : furs) {
                if (fur.getFileReceivers() != null
                        && fur.getFileReceivers().length == 0) {
                    mustDelete.add(fur);
                }
            }
            cleanService.removeFURBatch(mustDelete);
        }
    }

    /* (non-Javadoc)
     * @see cn.talvoria.clean.CleanStrategy#cleanByDB()
     */
    @Override
    public void cleanByDB() {
    }

}
