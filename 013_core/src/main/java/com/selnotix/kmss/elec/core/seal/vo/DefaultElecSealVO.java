/*
 * Holds one seal's display data for seal lists: its name, type, default flag and base64 image
 * string, added to the common fields from DefaultCommon.
 */
package com.selnotix.kmss.elec.core.seal.vo;

import com.selnotix.kmss.elec.core.DefaultCommon;

/**
 * 默认印章信息
 */
public class DefaultElecSealVO extends DefaultCommon implements IElecSealInfoVO {

	private static final long serialVersionUID = 1L;
	// 印章名称
	private String sealName;
	// 印章类型
	private String sealType;
	// 是否为默认印章
	private Boolean isDefault;
	// 图片base64编码串
	private String base64URL;

	// -------------  IElecSealInfoVO -------------

	@Override
	public String getSealName() {
		return sealName;
	}

	@Override
	public void setSealName(String sealName) {
		this.sealName = sealName;
	}

	@Override
	public String getSealType() {
		return sealType;
	}

	@Override
	public void setSealType(String sealType) {
		this.sealType = sealType;
	}

	@Override
	public Boolean getIsDefault() {
		// isDefault is a boxed Boolean, so it is null until set, and callers that unbox it must
		// handle that case.
		return isDefault;
	}

	@Override
	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public String getBase64URL() {
		return base64URL;
	}

	@Override
	public void setBase64URL(String base64URL) {
		this.base64URL = base64URL;
	}

	// -------------  toString -------------

	@Override
	public String toString() {
		// Fields print in alphabetical order of their names. The whole base64URL string is
		// included, so the output grows with the image size.
		return "DefaultElecSealVO{" +
				"attachmentForms=" + getAttachmentForms() +
				", base64URL='" + base64URL + '\'' +
				", fdAdditionalInfo=" + getFdAdditionalInfo() +
				", fdId='" + getFdId() + '\'' +
				", fdSn='" + getFdSn() + '\'' +
				", fdThirdNum='" + getFdThirdNum() + '\'' +
				", isDefault=" + isDefault +
				", msgToken='" + getMsgToken() + '\'' +
				", sealName='" + sealName + '\'' +
				", sealType='" + sealType + '\'' +
				", sendTimestamp=" + getSendTimestamp() +
				'}';
	}
}
