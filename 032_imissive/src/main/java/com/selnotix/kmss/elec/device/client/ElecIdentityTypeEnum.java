/*
 * Enumerates the identity document types of a participant; the identity card is the only one.
 */
package com.selnotix.kmss.elec.device.client;

/**
 * 参与方的证件类型
 */
public enum ElecIdentityTypeEnum {
	IDENTITY_CARD
}
