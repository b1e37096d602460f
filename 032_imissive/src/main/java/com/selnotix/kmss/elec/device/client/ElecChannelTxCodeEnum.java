/*
 * Lists the transaction types a signing channel handles; contract upload is the only one.
 */
package com.selnotix.kmss.elec.device.client;

/**
 * 签署渠道的交易类型
 */
public enum ElecChannelTxCodeEnum {
	UPLOAD_CONTRACT
}
