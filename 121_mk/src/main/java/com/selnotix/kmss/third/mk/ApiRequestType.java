/*
 * Kinds of mapped call; the proxy handler checks UPLOAD bodies and DOWLOAD return types.
 */
package com.selnotix.kmss.third.mk;

public enum ApiRequestType {
	COMMON,DOWLOAD,UPLOAD
}
