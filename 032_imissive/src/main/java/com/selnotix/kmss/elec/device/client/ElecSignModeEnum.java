/*
 * Enumerates signing modes for a signer; non-embedded is the only one defined.
 */
package com.selnotix.kmss.elec.device.client;

/**
 * 签署方的签署模式
 */
public enum ElecSignModeEnum {
	NON_EMBEDDED
}
