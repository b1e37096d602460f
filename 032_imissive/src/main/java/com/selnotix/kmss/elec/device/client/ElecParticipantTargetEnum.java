/*
 * Marks a participant as the sending side or the receiving side.
 */
package com.selnotix.kmss.elec.device.client;

/**
 * 参与对象：发送方或签署方
 */
public enum ElecParticipantTargetEnum {
	SENDER, RECEIVER
}
