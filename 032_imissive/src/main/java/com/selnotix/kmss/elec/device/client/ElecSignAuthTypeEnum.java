/*
 * Enumerates how a signer proves identity: a signing password or an SMS verification code.
 */
package com.selnotix.kmss.elec.device.client;

/**
 * 签署方的认证方式
 */
public enum ElecSignAuthTypeEnum {
	SIGN_PASSWORD, SMS_VERIFICATION_CODE
}
