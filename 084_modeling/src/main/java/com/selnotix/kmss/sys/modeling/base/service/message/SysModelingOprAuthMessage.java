/*
 * Marker message with no payload; its type alone starts the permission refresh.
 */
package com.selnotix.kmss.sys.modeling.base.service.message;

/**
 * 业务建模操作权限 消息
 */
public class SysModelingOprAuthMessage implements ISysModelingOprAuthMessage {

	private static final long serialVersionUID = -3320244078339970768L;


}
