package com.selnotix.kmss.sys.filestore.api.net;

import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 同步请求数据，一旦发送数据就会被阻塞并等待结果，所以不能同步送数据
 *
 * 
 */
public class SyncCommand
{
    /**
     * Written by the IO thread and read by the thread waiting in waitResponse.
     */
    private Command response;
    private boolean sendOk = false;

    public boolean isSendOk()
    {
        return sendOk;
    }

    public void setSendOk(boolean sendOk)
    {
        this.sendOk = sendOk;
    }

    public Command getResponse()
    {
        return response;
    }

    /**
     * 设置响应命令，设置响应命令后即唤醒正在等待的线程；
     * @param response 服务器响应
     */
    public void setResponse(Command response)
    {
        // Stored before signalling, so a woken waiter reads it; a waiter that comes later finds
        // it and does not wait.
        this.response = response;
        taskLock.lock();
        try
        {
            waitCondition.signalAll();
        }
        finally
        {
            taskLock.unlock();
        }
    }

    protected ReentrantLock taskLock = new ReentrantLock();
    protected Condition waitCondition = taskLock.newCondition();

    /**
     * 等待服务端响应；1.进入时直接获取锁；
     * @param timeout 超时
     * @return 响应结果
     * @throws InterruptedException
     */
    public Command waitResponse(int timeout) throws InterruptedException
    {
        taskLock.lock();
        try
        {
            // Waits at most timeout seconds, for example 10 from write2, unless the response is
            // already here. It can also return earlier without a signal.
            if (response == null)
                waitCondition.await(timeout, TimeUnit.SECONDS);// 解锁-> 等待信号->加锁;超时后自动执行后面的代码
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        finally
        {
            taskLock.unlock();
        }

        // Null on timeout. An interrupt is caught, which ends the wait; the interrupt status is
        // restored.
        return response;
    }

}
