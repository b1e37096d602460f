/*
 * Marks a message that reports its own type string.
 */
package com.selnotix.kmss.sys.cluster.interfaces.message;

/**
 * 带类型的消息
 */
public interface IMessageInType extends IMessage {

	public String getType();
}
