package ixrano.platform6.modules.system.quartz;

import ixrano.platform6.core.quartz.IBusinessJob;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.stereotype.Component;

/**
 * The business jobs the scheduling tests run (the program holds none). Each run is recorded in RUNS.
 */
public class TestJobs {

    public static final Queue<String> RUNS = new ConcurrentLinkedQueue<String>();

    public void noArgs() {
        RUNS.add("clazz");
    }

    public void withVariables(Map<String, Object> variables) {
        RUNS.add("clazz:" + variables.get("count") + ":" + variables.get("jobId"));
    }

    public void fail() {
        throw new IllegalStateException("业务失败");
    }

    /** Called by the H2 alias TEST_PROCEDURE. */
    public static void procedure(String text) {
        RUNS.add("sp:" + text);
    }

    public static class QuartzJob implements Job {

        @Override
        public void execute(JobExecutionContext context) {
            RUNS.add("quartzClazz:" + context.getMergedJobDataMap().get("count"));
        }
    }

    @Component("testBusinessJob")
    public static class BusinessJob implements IBusinessJob {

        public void run(Map<String, Object> variables) {
            RUNS.add("spring:" + variables.get("count"));
        }

        public void ping() {
            RUNS.add("spring");
        }

        public String notAJobMethod() {
            return "";
        }
    }
}
