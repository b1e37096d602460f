/*
 * Declares the single publish operation that SysPropertyClusterServiceImp implements.
 */
package com.selnotix.kmss.sys.property.service;

public interface ISysPropertyClusterService {

    /**
     * 发布消息给集群中其他机器，告知hbm文件发生了修改
     */
    void publishMessage() throws Exception;
}
