/*
 * Describes a stored certificate as an attachment-bearing model, the type that
 * ICertificationManagementService.findByMainModel returns. It repeats many ICertification
 * accessors and adds an id and a name, but it has no key store bytes, validity or user record.
 */
package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.sys.attachment.model.IAttachment;

import java.util.Date;

public interface ICertificationModel extends IAttachment {
	/**
	 * Attachment keys for three files kept on a certificate; fields in an interface are public
	 * static final anyway, so these modifiers add nothing.
	 */
	public static final String ATT_FDKEY_CAINFOREQ = "attca_info_req";
	public static final String ATT_FDKEY_PFX = "attPfxFile";
	public static final String ATT_FDKEY_CER = "attCerFile";

	public String getFdId();
	public void setFdId(String fdId);

	/**
     * 证书名称
     */
	public String getFdName();
	public void setFdName(String fdName);

    /**
     * 证书类型
     */
	public String getFdCertType();
	public void setFdCertType(String fdCertType);

    /**
     * 载体类型
     */
	public String getFdCarrier();
	public void setFdCarrier(String fdCarrier);

    /**
     * 第三方机构id
     */
	public String getFdAuthority();
	public void setFdAuthority(String fdAuthority);

    /**
     * 证书dn
     */
	public String getFdCertDn();
	public void setFdCertDn(String fdCertDn);

    /**
     * 序列号
     */
	public String getFdSerialNumber();
	public void setFdSerialNumber(String fdSerialNumber);

    /**
     * 证书状态
     */
	public String getFdCertStatus();
	public void setFdCertStatus(String fdCertStatus);

    /**
     * 证书开始日期
     */
	public Date getFdStartTime();
	public void setFdStartTime(Date fdStartTime);

    /**
     * 证书到期日期
     */
	public Date getFdEndTime();
	public void setFdEndTime(Date fdEndTime);

    /**
     * 公私钥算法
     */
	public String getFdKeyAlg();
	public void setFdKeyAlg(String fdKeyAlg);

    /**
     * 公私钥长度
     */
	public Integer getFdKeyLength();
	/**
	 * A boxed Integer, so a record may hold no key length at all.
	 */
	public void setFdKeyLength(Integer fdKeyLength);

    /**
     * 证书密码
     */
	public String getFdCertPassword();
	public void setFdCertPassword(String fdCertPassword);
}
