/*
 * Checked exception with only the default constructor and no fields.
 */
package com.selnotix.kmss.sys.cluster.exception;

/**
 * 服务器关闭异常，表示服务器已经关闭。
 */
public class ServerShutdownException extends Exception {

	private static final long serialVersionUID = -8155031644008913913L;

}
