/*
 * Holds one job run's parameter and its SysLogJob record, and lets the running job report progress
 * through it. Each logError variant writes to the current logger, marks the record unsuccessful
 * and appends the text to the record's message field through addMessage. logMessage logs at debug
 * level and appends without touching the success flag.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.ExceptionUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务上下文信息：支持定时任务数据传参，支持记录定时任务执行过程中的错误信息和提示信息
 */
public class SysQuartzJobContextImp implements SysQuartzJobContext {

    private static final Logger DEFAULT_LOGGER = LoggerFactory
            .getLogger(SysQuartzJobContext.class);

    /**
     * Starts as a logger named after the SysQuartzJobContext interface; setLogger can swap it, and
     * every log method uses whichever logger is current.
     */
    private Logger logger = DEFAULT_LOGGER;

    private SysLogJob logModel;
    private String parameter;

    /**
     * 定时任务上下文信息：支持定时任务数据传参
     * 
     * @param logModel
     */
    protected SysQuartzJobContextImp(SysLogJob logModel, String parameter) {
        this.logModel = logModel;
        this.parameter = parameter;
    }

    /**
     * 获取对应于bean的方法的参数。
     */
    @Override
    public String getParameter() {
        return parameter;
    }

    @Override
    public void logError(String errMsg) {
        logger.error(errMsg);
        logModel.setFdSuccess(Boolean.FALSE);
        addMessage(errMsg);
    }

    @Override
    public void logError(Throwable e) {
        logger.error(
                new StringBuilder().append(logModel.getFdSubject()).append("发生错误").toString(),
                e);
        logModel.setFdSuccess(Boolean.FALSE);
        // The full exception text is stored in the record, while the log line uses the job subject
        // as its heading.
        addMessage(ExceptionUtil.getExceptionString(e));
    }

    @Override
    public void logError(String errMsg, Throwable e) {
        logger.error(errMsg, e);
        logModel.setFdSuccess(Boolean.FALSE);
        // The caller's message and the exception text become two separate lines in the record.
        addMessage(errMsg);
        addMessage(ExceptionUtil.getExceptionString(e));
    }

    @Override
    public void logMessage(String msg) {
        logger.debug(msg);
        addMessage(msg);
    }

    /**
     * Lines are joined with CRLF and the first one has no leading separator. Adding "a" and then
     * "b" stores "a\r\nb". A job's threads may log into one context at once, so lines are added one at a time.
     */
    private synchronized void addMessage(String msg) {
        StringBuilder sb = new StringBuilder();
        if (logModel.getFdMessages() != null) {
            sb.append(logModel.getFdMessages()).append("\r\n").append(msg);
        } else {
            sb.append(msg);
        }
        logModel.setFdMessages(sb.toString());
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public SysLogJob getLogModel() {
        return logModel;
    }

    void setLogModel(SysLogJob logModel) {
        this.logModel = logModel;
    }

}
