/*
 * Enumerates the roles of a signing party, of which SIGNER is the only one defined.
 */
package com.selnotix.kmss.elec.device.client;

/**
 * 签署方角色
 */
public enum ElecParticipantRoleEnum {
	SIGNER
}
