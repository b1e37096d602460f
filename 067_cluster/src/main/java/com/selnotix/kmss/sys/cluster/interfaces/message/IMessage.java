package com.selnotix.kmss.sys.cluster.interfaces.message;

import java.io.Serializable;

/**
 * 消息体
 */
public interface IMessage extends Serializable {

}
