/*
 * Runs the background scheduling threads for one server node. One thread serves jobs on the
 * default node and is created by start(); the other serves jobs on an assigned node and is created
 * when the cluster-ready event arrives. Each is a SysQuartzSchedulerThread built with a flag
 * saying which kind of job it serves. Both share the singleton ThreadPoolManager, which each start
 * path starts first. Incoming messages push a new next run time into the matching thread, and
 * destroy() stops both threads before shutting the pool down.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.cluster.interfaces.dispatcher.IDispatcher;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageQueue;
import com.selnotix.kmss.sys.cluster.interfaces.message.SimpleMessageQueue;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 后台定时任务分发器
 */
public class SysQuartzDispatcher implements ISysQuartzDispatcher, IDispatcher,
        ApplicationListener, DisposableBean {

    private static final Logger logger = LoggerFactory
            .getLogger(SysQuartzDispatcher.class);

    /**
     * Created once per dispatcher and exposed only through getMessageQueue(); nothing in this
     * class reads from it.
     */
    private IMessageQueue messageQueue = new SimpleMessageQueue();

    // 在默认节点运行的定时任务线程
    private SysQuartzSchedulerThread defaultThread;
    // 在指定节点运行的定时任务线程
    private SysQuartzSchedulerThread assignThread;

    public SysQuartzDispatcher() {
    }

    @Override
    public String getName() {
        return ResourceUtil.getString("sysQuartzDispatcher.name", "sys-quartz");
    }

    public IMessageQueue getMessageQueue() {
        return messageQueue;
    }

    /**
     * 启动后台定时任务分发器，启动线程池并创建和启动在默认节点运行的定时任务线程
     */
    public void start() {
        // The pool is started before the null check, so a repeated start() still calls start() on
        // the pool even when the default thread already exists.
        ThreadPoolManager.getInstance().start();
        if (defaultThread != null) {
            logger.warn("定时任务线程(EKP_QuartzSchedulerThread_Default)已经启动！");
            return;
        }
        defaultThread = startThread(true, "EKP_QuartzSchedulerThread_Default");
    }

    /**
     * 停止后台定时任务分发器，即停止在默认节点运行的定时任务线程
     */
    public void stop() {
        // Clearing the field makes getDefaultNodeNextTime() return null and lets a later start()
        // create a fresh thread.
        stopThread(defaultThread);
        defaultThread = null;
    }

    /**
     * 启动在指定节点运行的定时任务线程
     */
    private void startAssignThread() {
        if (assignThread != null) {
            logger.warn("指定节点运行的后台定时任务已经启动！");
            return;
        }
        assignThread = startThread(false, "EKP_QuartzSchedulerThread_Assign");
    }

    /**
     * 停止在指定节点运行的定时任务线程
     */
    private void stopAssignThread() {
        stopThread(assignThread);
        assignThread = null;
    }

    /**
     * 启动定时任务线程
     *
     * @param defaultNode
     *            是否运行在默认节点：true，在默认节点运行；false，在指定节点运行；
     * @param threadName
     *            定时任务线程名称
     */
    private SysQuartzSchedulerThread startThread(boolean defaultNode,
            String threadName) {
        SysQuartzSchedulerThread thread = new SysQuartzSchedulerThread(
                threadName, defaultNode);
        thread.start();
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("定时任务线程(")
                    .append(thread.getName()).append(")已经启动").toString());
        }
        return thread;
    }

    private void stopThread(SysQuartzSchedulerThread thread) {
        if (thread != null) {
            thread.stopMe();
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder("定时任务线程(")
                        .append(thread.getName()).append(")已经停止").toString());
            }
        }
    }

    @Override
    public Date getDefaultNodeNextTime() {
        if (defaultThread == null) {
            return null;
        }
        // The thread holds its next time as epoch milliseconds, so a new Date is built on each
        // call.
        return new Date(defaultThread.getNextTime());
    }

    @Override
    public Date getAssignNodeNextTime() {
        if (assignThread == null) {
            return null;
        }
        return new Date(assignThread.getNextTime());
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof Event_ClusterReady) {
            // Starting the pool here as well means the assigned-node thread has a pool even if
            // start() was never called.
            ThreadPoolManager.getInstance().start();
            startAssignThread();
        }
    }

    @Override
    public void destroy() throws Exception {
        // Both threads are stopped before the shared pool is shut down, so neither keeps handing
        // work to a closing pool.
        stop();
        stopAssignThread();
        ThreadPoolManager.getInstance().shutdown();
    }

    @Override
    public void receiveMessage(IMessage message) throws Exception {
        SysQuartzMessage msg = (SysQuartzMessage) message;
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("接收到定时任务消息：").append(msg).toString());
        }
        // The message's flag picks which thread gets the new time, so the matching thread field
        // must already be set when such a message arrives.
        if (msg.isDefaultNode()) {
            defaultThread.setNextTime(msg.getNextTime());
        } else {
            assignThread.setNextTime(msg.getNextTime());
        }
    }

}
