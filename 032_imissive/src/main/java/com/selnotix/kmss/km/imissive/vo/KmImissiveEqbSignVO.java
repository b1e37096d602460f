/*
 * Serializable value object holding the data for one signing request. It carries the current and
 * previous signing ids, the contract number and name, the name of the related incoming document
 * and the signing type. Organisation details sit in the nested OurVO. Every member is a plain
 * field with a getter and setter, and none of them is validated.
 */
package com.selnotix.kmss.km.imissive.vo;

import java.io.Serializable;

public class KmImissiveEqbSignVO implements Serializable{

	/**
	 * Fixed at 1L, so adding or removing fields keeps the same serialization id; fields absent
	 * from an older stream come back as null.
	 */
	private static final long serialVersionUID = 1L;

	private String signId;
	private String applyId;//上一次签署id
	private String contractNo;//合同编号
	private String contractName;//合同名称
	private String missiveName;//所属来文名称
	
	/**
	 * OurVO is an inner (non-static) class, so creating one needs an enclosing instance, as in
	 * signVO.new OurVO().
	 */
	private OurVO ourInfo;
	private String signType;//单位签或者个人签
	
	private String convertKey;
	private String convertId;

	public String getSignId() {
		return signId;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public String getApplyId() {
		return applyId;
	}
	
	public String getConvertKey() {
		return convertKey;
	}

	public void setConvertKey(String convertKey) {
		this.convertKey = convertKey;
	}

	public String getConvertId() {
		return convertId;
	}

	public void setConvertId(String convertId) {
		this.convertId = convertId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public String getContractName() {
		return contractName;
	}

	public void setContractName(String contractName) {
		this.contractName = contractName;
	}

	public OurVO getOurInfo() {
		return ourInfo;
	}

	public void setOurInfo(OurVO ourInfo) {
		this.ourInfo = ourInfo;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getMissiveName() {
		return missiveName;
	}

	public void setMissiveName(String missiveName) {
		this.missiveName = missiveName;
	}

	/**
	 * Each instance holds a hidden reference to its enclosing KmImissiveEqbSignVO, and that outer
	 * object is serialized along with it.
	 */
	public class OurVO implements Serializable{
		private static final long serialVersionUID = 1L;
		private String enterPriseName;//企业名称
		private String enterPriseMan;//企业联系人
		private String enterPriseManNo;//企业联系人电话
		private String bindOrgId;//绑定机构id
		private String bindSignerName;//绑定用户名
		private String enterPrisePhone;//绑定用户手机号
		private String enterpriseId;

		public String getEnterpriseId() {
			return enterpriseId;
		}

		public void setEnterpriseId(String enterpriseId) {
			this.enterpriseId = enterpriseId;
		}

		public String getBindOrgId() {
			return bindOrgId;
		}

		public void setBindOrgId(String bindOrgId) {
			this.bindOrgId = bindOrgId;
		}

		public String getBindSignerName() {
			return bindSignerName;
		}

		public void setBindSignerName(String bindSignerName) {
			this.bindSignerName = bindSignerName;
		}

		public String getEnterPrisePhone() {
			return enterPrisePhone;
		}

		public void setEnterPrisePhone(String enterPrisePhone) {
			this.enterPrisePhone = enterPrisePhone;
		}

		public String getEnterPriseName() {
			return enterPriseName;
		}
		public void setEnterPriseName(String enterPriseName) {
			this.enterPriseName = enterPriseName;
		}
		public String getEnterPriseMan() {
			return enterPriseMan;
		}
		public void setEnterPriseMan(String enterPriseMan) {
			this.enterPriseMan = enterPriseMan;
		}
		public String getEnterPriseManNo() {
			return enterPriseManNo;
		}
		public void setEnterPriseManNo(String enterPriseManNo) {
			this.enterPriseManNo = enterPriseManNo;
		}
	}

}
