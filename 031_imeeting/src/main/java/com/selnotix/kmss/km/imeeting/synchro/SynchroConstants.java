/*
 * Integer codes for the kind of synchronisation operation; the four values are distinct, 0 to 3.
 */
package com.selnotix.kmss.km.imeeting.synchro;

/**
 * 与会议同步的常量
 *
 */
public interface SynchroConstants {
	public static final int OPERATE_ADD = 0;

	public static final int OPERATE_UPDATE = 1;

	public static final int OPERATE_DELETE = 2;

	public static final int OPERATE_CANCEL = 3;
}
