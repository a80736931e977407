package cn.talvoria.clean.strategy;

import cn.talvoria.clean.CleanStrategy;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.service.CleanService;

import java.util.List;

/**
 * 手动清理策略
 *
 */
public class ManulStrategy implements CleanStrategy {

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
        // Manual cleaning removes the record without checking references or age.
        cleanService.removeFUR(fur);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cn.talvoria.clean.CleanStrategy#cleanBatch(java.util.List)
     */
    @Override
    public void cleanBatch(List<FileUploadRecord> furs) {
        // An empty list skips the service call. A null list throws NullPointerException.
        if (furs.size() > 0) {
            cleanService.removeFURBatch(furs);
        }
    }

    /* (non-Javadoc)
     * @see cn.talvoria.clean.CleanStrategy#cleanByDB()
     */
    @Override
    public void cleanByDB() {
    }

}
