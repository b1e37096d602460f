package com.selnotix.kmss.kms.log.part.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 集群通知hibernate
 * 
 */
public interface IKmsLogHbmMessage extends IMessage {

}
