/*
 * Base for a background loop. start launches a thread over this Runnable, and run calls
 * loopExecution repeatedly, sleeping one minute after each call, until stop clears the _run flag.
 * Exceptions from loopExecution are logged and do not end the loop.
 */
package com.selnotix.kmss.sys.filestore.api.impl;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractThread implements Runnable
{
    protected static final Log logger = LogFactory.getLog(AbstractThread.class);
    
    public abstract void loopExecution() throws Exception;

    /**
     * The thread is created with the instance, so start may succeed only once; a second
     * Thread.start throws IllegalThreadStateException.
     */
    protected Thread thread = new Thread(this);

    /**
     * volatile so that a stop() from another thread is seen by the loop. The loop checks it only
     * after the current pause ends.
     */
    protected volatile boolean _run = true;

    public void stop()
    {
        _run = false;
    }

    public void start()
    {
        logger.info(new Date()+"AbstractThread-start-1");
        thread.start();
        logger.info(new Date()+"AbstractThread-start-2");
    }

    @Override
    public void run()
    {
        logger.info(new Date()+"AbstractThread-run-1");
        while (_run)
        {
            try
            {
                logger.info(new Date()+"AbstractThread-run-loopExecution-1");
                loopExecution();
                logger.info(new Date()+"AbstractThread-run-loopExecution-2");
            }
            catch (Exception e)
            {
                logger.error("任务分配出错", e);
            }
            
            logger.info(new Date()+"AbstractThread-run-休眠-1");
            try
            {
                Thread.currentThread();
                // A fixed 60 000 ms pause, so loopExecution runs about once a minute plus its own
                // running time.
                Thread.sleep(60 * 1000L);
            }
            catch (InterruptedException ie)
            {
                // 再次设置其中断状态
                Thread.currentThread().interrupt();
            }
            logger.info(new Date()+"AbstractThread-run-休眠-2");
        }
        logger.info(new Date()+"AbstractThread-run-2");
    }
}
