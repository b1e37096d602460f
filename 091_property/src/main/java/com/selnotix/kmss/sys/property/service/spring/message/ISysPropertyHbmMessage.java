package com.selnotix.kmss.sys.property.service.spring.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 自定义字段消息<br/>
 * 该字段的目的只是用来识别是否用于重新构建sessionFactory
 *
 */
public interface ISysPropertyHbmMessage extends IMessage {

}
