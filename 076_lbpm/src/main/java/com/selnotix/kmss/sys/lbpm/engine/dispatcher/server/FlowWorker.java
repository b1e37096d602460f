/*
 * Contract for a dispatch worker: its own key, the live and invalid worker lists, a reset for the
 * invalid list, and a selector.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.server;

import com.selnotix.kmss.sys.attachment.util.ConsistentHash;

import java.util.List;

/**
 * <p>
 * 流程驱动工作服务器
 * </p>
 *
 */
public interface FlowWorker {

    /**
     * 获取当前流程驱动服务器KEY
     * 
     * @return
     */
    String getDistributeId();

    /**
     * 获取工作服务器列表
     * 
     * @return
     */
    List<String> getWorkerIds();

    /**
     * 获取无效的工作服务器
     * 
     * @return
     */
    List<String> getMissingIds();

    /**
     * 清理转换信息
     */
    void resetTransferInfo();

    /**
     * In FlowWorkerServer this returns the selector built from the current worker list, replaced
     * whenever that list is refreshed.
     */
    ConsistentHash<String> getSelector();

}
