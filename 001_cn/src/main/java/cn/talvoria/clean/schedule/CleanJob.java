/*
 * Runs one clean cycle each time the Quartz trigger fires. Two record-clean passes go over
 * file-pool upload records, first by reference and then by time, and physical files are reclaimed
 * after them.
 */
package cn.talvoria.clean.schedule;

import cn.talvoria.ServiceHelper;
import cn.talvoria.clean.CleanType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The Class CleanJob.
 *
 */
public class CleanJob implements Job {
    /** The logger. */
	private static Log log = LogFactory.getLog(CleanJob.class);

    /*
     * (non-Javadoc)
     * 
     * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
     */
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        log.info("recycle job start");

        // Each pass fetches the file-pool records itself instead of sharing one list. An exception
        // from any step ends this firing before the later steps run.
        ServiceHelper
                .getCleanStrategy(CleanType.Reference)
                .cleanBatch(
                        ServiceHelper.getGetFileUploadRecordService().getFilePoolFiles());
        ServiceHelper
                .getCleanStrategy(CleanType.Time)
                .cleanBatch(
                        ServiceHelper.getGetFileUploadRecordService().getFilePoolFiles());

        ServiceHelper.getPhysicalFileCleanContext().clean();
        log.info("recycle job end");
    }

}
