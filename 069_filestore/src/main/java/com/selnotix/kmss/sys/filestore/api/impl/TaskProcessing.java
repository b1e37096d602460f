/*
 * Counts running conversions against a configured limit and runs each new task on a cached thread
 * pool. One converter, created by reflection from the class name, is shared by every task. addTask
 * raises the active count by one before queuing a FileConverterManager, which lowers the count
 * when it finishes. The free count is the limit minus the active count.
 */
package com.selnotix.kmss.sys.filestore.api.impl;

import com.selnotix.kmss.sys.filestore.api.interfaces.IFileConverter;
import com.selnotix.kmss.sys.filestore.api.interfaces.IKmssFile;
import com.selnotix.kmss.sys.filestore.api.interfaces.ITaskProcessing;
import com.selnotix.kmss.sys.filestore.api.interfaces.ITaskQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 任务处理 只有在任务真正处理才进行计数加减
 */
public class TaskProcessing implements ITaskProcessing {

    private static Log logger = LogFactory.getLog(TaskProcessing.class);

	private ITaskQueue taskQueue;
    private ExecutorService threadPool = null;
    private Integer largestLoad;
    private Integer currentActive = 0;
    private AbstractFileConverter fileConverter;

    public TaskProcessing(String className, Integer concurrent)
    {
    	try
    	{
    		// The class needs a public no-argument constructor and must extend
    		// AbstractFileConverter; otherwise this constructor throws IllegalStateException.
    		this.fileConverter = (AbstractFileConverter)Class.forName(className).newInstance();
        
    		this.largestLoad = concurrent;
            // A cached pool has no thread cap, so the limit does not restrict execution here; it
            // only feeds the free count sent to the server.
            this.threadPool = Executors.newCachedThreadPool();
    	} catch (Exception ex) {
    	    logger.error(ex);
    	    throw new IllegalStateException(ex);
    	}

    }
    
    public synchronized void setCurrentActive(int offset)
    {
        // synchronized because pool threads and the network thread both change the count; without
        // it, concurrent updates could be lost.
        this.currentActive = this.currentActive + offset;
    }

    /**
     * 描述：获取当前空闲线程数。
     * 
     * @return
     */
    @Override
    public synchronized Integer getCurrentFree()
    {
        // Can go negative, for example a limit of 2 with 3 active gives -1.
        return this.largestLoad - this.currentActive;
    }

    @Override
    public synchronized Integer getCurrentActive()
    {
        return this.currentActive;
    }

    @Override
    public void setTaskQueue(ITaskQueue queue)
    {
        this.taskQueue = queue;
    }

    @Override
    public ITaskQueue getTaskQueue()
    {
        return this.taskQueue;
    }

    /**
     * 描述：添加新转换任务，交给线程池异步执行。
     * 
     * @param kmssFile
     */
    @Override
    public void addTask(IKmssFile kmssFile)
    {
    	
        // 更新记数
        this.setCurrentActive(1);

        // The count was raised before this task is queued, so the reply built in TaskQueue.process
        // already includes it.
        FileConverterManager convert = new FileConverterManager(kmssFile,
                this.fileConverter, this);

        // 执行转换
        this.threadPool.execute(convert);
    }

	@Override
	public IFileConverter getFileConverter() {
		return fileConverter;
	}

}
