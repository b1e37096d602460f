/*
 * Queue contract with a start step and access to its NettyFileClient connection.
 */
package com.selnotix.kmss.sys.filestore.api.interfaces;

import com.selnotix.kmss.sys.filestore.api.net.NettyFileClient;

public interface ITaskQueue
{
    /**
     * 启动
     */
    public void start();
    /**
     * 获取链接
     * @return
     */
	NettyFileClient getClient();
}
