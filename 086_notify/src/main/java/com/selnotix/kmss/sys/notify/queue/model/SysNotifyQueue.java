/*
 * Persistent record of one pending notification: the source module and model id, a lookup key, the
 * message payload as JSON, message and method types, time and priority values, an executor
 * setting, the target user and repeat and extension handling values. Most fields have plain
 * accessors. The JSON payload instead goes through the lazy field hooks that come with
 * InterceptFieldEnabled, so it can be fetched only when read. The model declares no form class.
 */
package com.selnotix.kmss.sys.notify.queue.model;

import com.selnotix.kmss.common.model.BaseModel;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class SysNotifyQueue extends BaseModel implements InterceptFieldEnabled {

	/**"模块模型id"*/
	private String fdModelId;

	/**"模块名称"*/
	private String fdModelName;

	/**"获取消息key"*/
	private String fdKey;

	/**"发送消息json"*/
	private String fdJson;

	/**"消息类型"*/
	private String fdType;

	/**"消息发送方法节点类型"*/
	private String fdMethodType;

	/**"消息节点处理时间long"*/
	private Long fdTime;

	/**"消息节点处理优先级long"*/
	private Long fdOrder;

	/**"开启线程"*/
	private String fdExecutor;

	/**"待办人id"*/
	private String fdUserId;

	/**"重复发送的处理"**/
	private String fdRepeatHandle;

	/**"待办扩展点类型"**/
	private String fdTodoExtendType;

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdKey() {
		return fdKey;
	}

	/**
	 * Reads through readLazyField under the property name fdJson rather than returning the field,
	 * so an intercepted lazy value is resolved before it is returned.
	 */
	public String getFdJson() {
		return (String) readLazyField("fdJson", fdJson);
	}

	/**
	 * Passes the old and new value to writeLazyField so the interceptor sees the change; assigning
	 * the field directly would go around it.
	 */
	public void setFdJson(String fdJson) {
		this.fdJson = (String) writeLazyField("fdJson", this.fdJson, fdJson);
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdMethodType(String fdMethodType) {
		this.fdMethodType = fdMethodType;
	}

	public String getFdMethodType() {
		return fdMethodType;
	}

	/**
	 * Boxed Long, so null is a valid value and unboxing it without a check throws
	 * NullPointerException.
	 */
	public void setFdTime(Long fdTime) {
		this.fdTime = fdTime;
	}

	public Long getFdTime() {
		return fdTime;
	}

	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Long getFdOrder() {
		return fdOrder;
	}

	public void setFdExecutor(String fdExecutor) {
		this.fdExecutor = fdExecutor;
	}

	public String getFdExecutor() {
		return fdExecutor;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdRepeatHandle(String fdRepeatHandle) {
		this.fdRepeatHandle = fdRepeatHandle;
	}

	public String getFdRepeatHandle() {
		return fdRepeatHandle;
	}

	/**
	 * Returns null because no form class is tied to this model.
	 */
	@Override
	public Class<?> getFormClass() {
		return null;
	}

	public void setFdTodoExtendType(String fdTodoExtendType) {
		this.fdTodoExtendType = fdTodoExtendType;
	}

	public String getFdTodoExtendType() {
		return fdTodoExtendType;
	}


}
