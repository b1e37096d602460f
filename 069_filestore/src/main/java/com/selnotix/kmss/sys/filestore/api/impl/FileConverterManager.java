/*
 * Runs one conversion task on a pool thread and reports each stage to the server over the task
 * queue's client. run first records the queue id in a list shared by all instances. It then asks
 * the server to mark the task assigned and begun, runs the converter, and reports success or
 * failure. Tasks whose extension contains "ppt" run one at a time under a shared fair lock. A
 * failure whose message contains "space" reports every listed task as failed and sets a static
 * flag that TaskQueue's loop reads to exit the process. At the end the id is removed and the
 * lowered active count is sent to the server.
 */
package com.selnotix.kmss.sys.filestore.api.impl;

import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.filestore.api.interfaces.IFileConverter;
import com.selnotix.kmss.sys.filestore.api.interfaces.IKmssFile;
import com.selnotix.kmss.sys.filestore.api.net.NettyFileClient;
import com.selnotix.kmss.sys.filestore.api.util.CommandUtil;
import com.selnotix.kmss.sys.filestore.api.util.ExceptionUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描述：转换管理器。 说明：该类负责进行和服务器通信,并且调用converter完成转换.
 * 该类运行在单独的线程中
 */
public class FileConverterManager implements Runnable
{
    protected static Log logger = LogFactory.getLog(FileConverterManager.class);

    private TaskProcessing taskProcessing;

    private AbstractFileConverter fileConverter;

    private IKmssFile kmssFile;
    
    /**
     * Static and fair, so ppt conversions across all instances run one at a time, roughly in
     * arrival order.
     */
    private static ReentrantLock threadLock = new ReentrantLock(true);
    
    /**
     * Set to 1 by any instance on a "space" failure and never reset here; TaskQueue.loopExecution
     * exits the process when it reads 1.
     */
    private static int memoryError = 0;
    
    public static int getMemoryError() {
		return memoryError;
	}
    
    /**
     * Queue ids of tasks currently inside run, across all instances. Copy-on-write lets the
     * failure loop iterate while other threads add and remove.
     */
    private static List<String> convertQueueIds = new CopyOnWriteArrayList<String>();

    public IFileConverter getFileConverter()
    {
        return fileConverter;
    }

    public TaskProcessing getTaskProcessing()
    {
        return taskProcessing;
    }

    public FileConverterManager(IKmssFile kmssFile, AbstractFileConverter fileConverter,
            TaskProcessing taskProcessing)
    {
        // Only the converter setup is guarded; a null converter is logged rather than thrown, and
        // taskProcessing is set in either case.
        try
        {
            this.kmssFile = kmssFile;
            this.fileConverter = fileConverter;
            this.fileConverter.setConverterManager(this);
        }
        catch (Exception ex)
        {
            logger.error("error", ex);
        }

        this.taskProcessing = taskProcessing;
    }

    /**
     * 发送任务数到服务端
     */
    public void sendTaskNumber()
    {
        try
        {
            NettyFileClient client = getTaskProcessing().getTaskQueue().getClient();

            Command req = Command.createRequestCommand(CommandUtil.getProcessPort(), null);
            req.getExtFields().put("command", "taskNumber");
            // Counts are sent as strings, and no reply is read; any error is only logged.
            req.getExtFields().put("currentActive", taskProcessing.getCurrentActive() + "");
            req.getExtFields().put("currentFree", taskProcessing.getCurrentFree() + "");
            client.write(req);
        }
        catch (Exception ex)
        {
            logger.error("error", ex);
        }
    }

    /**
     * 远程调用Server,在queue_convertFile表中设置相关信息.
     * 
     * @param queueId
     *            转换队列id
     * @throws Exception
     */
    private void startConvert(String queueId) throws Exception{

        NettyFileClient client = getTaskProcessing().getTaskQueue().getClient();
        Command req = Command.createRequestCommand(CommandUtil.getProcessPort(), null);
        req.getExtFields().put("command", "taskBegin");
        req.getExtFields().put("queueId", queueId);
        // Uses write2 and inspects the returned command. A non-blank setTaskBeginError makes this
        // throw, which run treats as a task failure.
        Command resp = client.write2(req);
        if (isNotNull(resp.getExtFields().get("setTaskBeginError"))){
            // Server异常，为任务分配出错，丢弃文档
            throw new Exception("Server setTaskBeginError");
        }
    }
    private boolean isNotNull(String param){
        // null, empty and whitespace-only values all count as absent; for example, " " gives
        // false.
        if(param == null||param.trim().length()==0){
            return false;
        }else{
            return true;
        }
    }
    /**
     * 远程调用Server,在queue_convertFile表中设置相关信息.
     * 
     * @throws Exception
     */
    private void convertSuccess(String queueId) throws Exception{

        NettyFileClient client = getTaskProcessing().getTaskQueue().getClient();
        Command req = Command.createRequestCommand(CommandUtil.getProcessPort(), null);
        req.getExtFields().put("command", "taskSuccess");
        req.getExtFields().put("queueId", queueId);
        Command resp = client.write2(req);
        if (isNotNull(resp.getExtFields().get("setTaskSuccessError"))){
            // Server异常，为任务分配出错，丢弃文档
            throw new Exception("Server setTaskSuccessError");
        }

    }
    /**
     * 远程调用Server,在queue_convertFile表中设置相关信息.
     * 
     * @throws Exception
     */
    private void convertFailure(String queueId,Throwable t) throws Exception{

        NettyFileClient client = getTaskProcessing().getTaskQueue().getClient();
        Command req = Command.createRequestCommand(CommandUtil.getProcessPort(), null);
        req.getExtFields().put("command", "taskFailure");
        req.getExtFields().put("queueId", queueId);
        // The failure report carries the throwable rendered as text by ExceptionUtil.
        req.getExtFields().put("message", ExceptionUtil.getExceptionString(t));
        Command resp = client.write2(req);
        if (isNotNull(resp.getExtFields().get("setTaskFailureError"))){
            // Server异常，为任务分配出错，丢弃文档
            throw new Exception("Server setTaskFailureError");
        }
    }
    /**
     * 描述：设置任务已经分配
     * 
     * @param queueId
     */
    private void setTaskAssigned(String queueId) throws Exception{

        NettyFileClient client = getTaskProcessing().getTaskQueue().getClient();
        Command req = Command.createRequestCommand(CommandUtil.getProcessPort(), null);
        req.getExtFields().put("command", "taskAssigned");
        req.getExtFields().put("queueId", queueId);
        Command resp = client.write2(req);
        if (isNotNull(resp.getExtFields().get("setTaskAssignedError"))){
            // Server异常，为任务分配出错，丢弃文档
            throw new Exception("Server setTaskAssignedError");
        }
    }
    
    @Override
    public void run()
    {
    	boolean isSuccess = true; 
    	// Added before any server call, so an out-of-space failure in another task also reports
    	// this one.
    	convertQueueIds.add(kmssFile.getQueueId());
        try
        {
        	// Order matters: first assigned, then begun. An exception from either call skips the
        	// converter and goes to the outer catch, which reports a failure.
        	setTaskAssigned(kmssFile.getQueueId());
        	logger.info(new Date()+"FileConverterManager-设置任务已经分配-"+kmssFile.getAttMainId());
            startConvert(kmssFile.getQueueId());
            logger.info(new Date()+"FileConverterManager-设置任务开始转换-"+kmssFile.getAttMainId());
            logger.info(new Date()+"FileConverterManager-convertQueueIds.size():"+convertQueueIds.size());
            // ppt 文件加锁，逐个转换
            if(kmssFile.getExtName().contains("ppt")) {
            	try{
            		// The finally releases the lock whether execute returns or throws, so one
            		// failing ppt cannot block the rest.
            		threadLock.lock();
            		fileConverter.execute(kmssFile);
            	}catch(Throwable e){
            		logger.error("error", e);
            		String eMessage = e.getMessage();
            		// A null message, such as from a bare NullPointerException, cannot be tested
            		// for "space", so it is reported as an ordinary failure.
            		if(eMessage == null){
            			try {
            				convertFailure(kmssFile.getQueueId(), e);
            				isSuccess = false;
            			}catch(Throwable e1){
            				logger.error("error", e1);
            				isSuccess = false;
            			}	
            		}else if(eMessage.toLowerCase().contains("space")){
            			//当内存溢出时，所有正在转换的任务均转换失败，并重启进程
            			memoryError = 1;
            			// "space" is matched case-insensitively, for example in "Java heap space"
            			// from an OutOfMemoryError. This task is reported first, then every other
            			// listed id with a restart message. A failed report stops the remaining
            			// ones.
            			try {
            				convertFailure(kmssFile.getQueueId(), e);
            				for(String queueId : convertQueueIds){
                            	if(queueId.equals(kmssFile.getQueueId())){
                            		continue;
                            	}else{
                            		convertFailure(queueId, new Exception("客户端重启导致的失败"));
                            	}
                            }
            				isSuccess = false;
            			}catch(Throwable e1){
            				logger.error("error", e1);
            				isSuccess = false;
            			}
            		}else{
            			try {
            				convertFailure(kmssFile.getQueueId(), e);
            				isSuccess = false;
            			}catch(Throwable e1){
            				logger.error("error", e1);
            				isSuccess = false;
            			}
            		}
            	}finally{
	                threadLock.unlock();
	            }
            }else {
            	// Non-ppt files run without the lock, so several can convert at once.
            	fileConverter.execute(kmssFile);
            }
        }
        catch(Throwable e)
        {
        	// Same three-way handling as the ppt branch. Here isSuccess is cleared once after
        	// reporting, and reporting errors are only logged.
        	logger.error("error", e);
        	String eMessage = e.getMessage();
        	if(eMessage == null){
        		try {
        			convertFailure(kmssFile.getQueueId(), e);	
        		}catch(Throwable e1){
        			logger.error("error", e1);
        		}	
        	}else if(eMessage.toLowerCase().contains("space")){
        		//当内存溢出时，所有正在转换的任务均转换失败，并重启进程
        		memoryError = 1;
        		try {
        			convertFailure(kmssFile.getQueueId(), e);
        			for(String queueId : convertQueueIds){
                    	if(queueId.equals(kmssFile.getQueueId())){
                    		continue;
                    	}else{
                    		convertFailure(queueId, new Exception("客户端重启导致的失败"));
                    	}
                    }
        		}catch(Throwable e1){
        			logger.error("error", e1);
        		}
        	}else{
        		try {
        			convertFailure(kmssFile.getQueueId(), e);
        		}catch(Throwable e1){
        			logger.error("error", e1);
        		}
        	}
        	isSuccess = false;
        }
         
    	// Success is reported only if nothing above threw. If the success report fails, the error
    	// is logged and no failure is sent.
    	if(isSuccess) {    
	    	try
	        {
	            convertSuccess(kmssFile.getQueueId());
	            logger.info(new Date()+"FileConverterManager-设置任务转换成功-"+kmssFile.getAttMainId());
	            logger.info(new Date()+"FileConverterManager-convertQueueIds.size():"+convertQueueIds.size());
	        }
	        catch(Exception e)
	        {
	        	logger.error("error", e);
	        }
    	}
    	// Reached whether the task succeeded or failed. It undoes the +1 from
    	// TaskProcessing.addTask and pushes the new counts to the server.
    	convertQueueIds.remove(kmssFile.getQueueId());
    	setCurrentActive(-1);
    }

    /**
     * Takes an offset rather than a value, so -1 decrements; the new counts are then sent to the
     * server.
     */
    private void setCurrentActive(int x)
    {
        this.taskProcessing.setCurrentActive(x);
        this.sendTaskNumber();
    }

}
