package com.selnotix.kmss.sys.modeling.base.service.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 业务建模的操作权限 监听配置参数变化时,通过集群广播通知其它节点进行刷新
 */
public interface ISysModelingOprAuthMessage extends IMessage {

}
