/*
 * Runs the clean job on a cron schedule while the Spring application context is active. When
 * autoStartup is true, the container calls start, which builds a Quartz scheduler, registers
 * CleanJob under a trigger built from cronExpression and starts it. The stop methods shut that
 * scheduler down and isRunning reports its state, so both rely on the scheduler that start stored.
 */
package cn.talvoria.clean.schedule;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.SmartLifecycle;

/**
 * 清理任务启动bean
 *
 */
public class CleanDeamonBean implements SmartLifecycle {

    private boolean autoStartup = true;

    /**
     * With the highest phase, Spring starts this bean after all lower-phase lifecycle beans and
     * stops it before them.
     */
    private int phase = Integer.MAX_VALUE;

    /**
     * Must hold a valid Quartz cron expression before start runs, because it has no default.
     */
    private String cronExpression;

    private Scheduler sched;

    /** The logger. */
    private static Log log = LogFactory.getLog(CleanDeamonBean.class);

    /**
     * Gets the cron expression.
     *
     * @return the cron expression
     */
    public String getCronExpression() {
        return cronExpression;
    }

    /**
     * Sets the cron expression.
     *
     * @param cronExpression
     *            the new cron expression
     */
    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    /**
     * Sets whether the bean starts automatically.
     *
     * @param autoStartup
     *            the auto startup flag
     */
    public void setAutoStartup(boolean autoStartup) {
        this.autoStartup = autoStartup;
    }

    /**
     * Sets the lifecycle phase.
     * 
     * @param phase
     *            the phase
     */
    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void start() {
        SchedulerFactory sf = new StdSchedulerFactory();
        try {
            sched = sf.getScheduler();
            // Quartz creates a new CleanJob instance for each firing, so the job looks up its
            // services statically instead of receiving them from this bean.
            JobDetail job = JobBuilder.newJob(CleanJob.class)
                    .withIdentity("job1", "group1").build();
            CronTrigger trigger = TriggerBuilder
                    .newTrigger()
                    .withIdentity("trigger1", "group1")
                    .withSchedule(
                            CronScheduleBuilder.cronSchedule(cronExpression)).build();
            sched.scheduleJob(job, trigger);
			sched.start();
        } catch (SchedulerException e) {
            // Scheduling failures are logged and not rethrown, so context startup continues
            // without a running schedule.
            log.error(e.getMessage(), e);
        }
    }

    /* (non-Javadoc)
     * @see
     * org.springframework.context.SmartLifecycle#stop(java.lang.Runnable)
     */
    @Override
    public void stop(Runnable callback) {
        try {
            // Passing true makes shutdown wait for a job that is mid-run before it returns. Only
            // then does Spring's callback run to signal that stopping is done.
            sched.shutdown(true);
            callback.run();
            System.out.println(sched.getMetaData().getSummary());
        } catch (SchedulerException e) {
            log.error(e.getMessage(), e);
        }
    }

    public void stop() {
        try {
			sched.shutdown(true);
            System.out.println(sched.getMetaData().getSummary());
        } catch (SchedulerException e) {
            log.error(e.getMessage(), e);
        }
    }

    public boolean isRunning() {
        if (sched != null) {
            try {
                // A scheduler in standby counts as not running, and a null scheduler or a failed
                // query also gives false.
                return !sched.isInStandbyMode();
            } catch (SchedulerException ex) {
                log.error(ex.getMessage(), ex);
            }
        }
        return false;
    }

    @Override
    public int getPhase() {
        return phase;
    }

    @Override
    public boolean isAutoStartup() {
        return autoStartup;
    }
}
