/*
 * Declares getters only: one signer's key paired with that signer's link.
 */
package com.selnotix.kmss.elec.device.vo;

/**
 * 渠道上某签署人的签署链接；signUserKey 为内部用户的登录名或外部用户的 ID。
 */
public interface IElecChannelUrlVO {

	String getSignUserKey();

	String getSignUrl();
}
