package cn.talvoria.clean.strategy;

import cn.talvoria.clean.CleanStrategy;
import cn.talvoria.po.FileUploadRecord;
import cn.talvoria.service.CleanService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 基于时间清理策略
 *
 */
public class TimeCleanStrategy implements CleanStrategy {

    /**
     * 限制天数
     */
    private long limitDays;

    /** 清理服务. */
    private CleanService cleanService;

    /**
     * Instantiates a new time clean strategy.
     */
    public TimeCleanStrategy() {

    }

    /**
     * Instantiates a new time clean strategy.
     * 
     * @param limitDays
     *            the limit days
     */
    public TimeCleanStrategy(long limitDays) {
        this.limitDays = limitDays;
    }

    /**
     * Gets the limit days.
     * 
     * @return the limit days
     */
    public long getLimitDays() {
        return limitDays;
    }

    /**
     * Sets the limit days.
     * 
     * @param limitDays
     *            the new limit days
     */
    public void setLimitDays(long limitDays) {
        this.limitDays = limitDays;
    }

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
     * cn.talvoria.clean.CleanStrategy#cleanBatch(java.util.List)
     */
    @Override
    public void cleanBatch(List<FileUploadRecord> furs) {
        if (furs.size() > 0) {
            List<FileUploadRecord> mustDelete = new ArrayList<FileUploadRecord>();
            for (FileUploadRecord fur : furs) {
                // Each record's own limit overwrites the field, so the value given to the
                // constructor or setter has no effect on cleaning.
                limitDays = fur.getLimitDay();
                Calendar calendar = Calendar.getInstance();
                // A null upload time throws NullPointerException and stops the whole batch.
                calendar.setTime(fur.getUploadTime());
                // The long is truncated to int. With a limit of 30, a record becomes removable
                // once 30 days have passed since upload. A limit of 0 or less makes it removable
                // at once.
                calendar.add(Calendar.DATE, (int) limitDays);
                // Calendar.before(Object) is always false for a Date, so compare Dates
                if (calendar.getTime().before(new Date())) {
                    mustDelete.add(fur);
                }
            }
            // This is called even when nothing has expired, so removeFURBatch can receive an empty
            // list.
            cleanService.removeFURBatch(mustDelete);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * cn.talvoria.clean.CleanStrategy#clean(cn.talvoria.po.FileUploadRecord)
     */
    @Override
    public void clean(FileUploadRecord fur) {
        // The record's own limit replaces the configured field value here as well.
        limitDays = fur.getLimitDay();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fur.getUploadTime());
        calendar.add(Calendar.DATE, (int) limitDays);
        // remove only records whose retention period has expired
        if (calendar.getTime().before(new Date())) {
            cleanService.removeFUR(fur);
        }
    }

    /* (non-Javadoc)
     * @see cn.talvoria.clean.CleanStrategy#cleanByDB()
     */
    @Override
    public void cleanByDB() {
    }
}
