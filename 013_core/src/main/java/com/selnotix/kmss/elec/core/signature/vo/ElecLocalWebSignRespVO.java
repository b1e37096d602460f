/*
 * Result returned by the local web plugin after a signer acts. It holds the task and signer ids,
 * an action code (ACCESS, REJECT, SUSPEND or FINISH), the signed document as id, name and base64,
 * and the seals used. Signature and its SignCertInfo entries hold the verification data. The class
 * implements both the request and response body interfaces and has plain void setters. validate()
 * always checks the ids and the action; only for ACCESS does it also require seal data and a
 * non-zero signature count.
 */
package com.selnotix.kmss.elec.core.signature.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnotix.kmss.elec.core.signature.IReqBody;
import com.selnotix.kmss.elec.core.signature.IRespBody;

import java.util.List;

import org.springframework.util.Assert;

/***
 * 本地网页插件签署返回数据
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ElecLocalWebSignRespVO implements IReqBody, IRespBody {

	private static final long serialVersionUID = 1L;

	/**
	 * These codes are the only values validate accepts for action; validate compares against the
	 * same literal strings.
	 */
	public static final String ACCESS_SIGN = "ACCESS";// 同意签署
	public static final String REJECT_SIGN = "REJECT";// 拒绝签署
	public static final String SUSPEND_SIGN = "SUSPEND";// 暂缓签署
	public static final String FINISH_SIGN = "FINISH";// 完成签署

	/** 渠道标识 */
	private String channel;
	/** 签署任务ID */
	private String taskWsid;
	/** 签署人ID */
	private String signerWsid;
	/** 签署结果 */
	private String action;
	/** 任务签名文档ID */
	private String fileId;
	/** 任务签名文档名称 */
	private String fileName;
	/** 任务签名文档 */
	private String fileBase64;
	/** 签署人印章及证书信息 */
	private List<SignerSimpleSealCert> signerSimpleSealCerts;
	/** 签名验证响应参数 */
	private Signature signature;


	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * Prints the ids, action, seals and signature; fileId, fileName and the base64 document are
	 * not included.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ElecCfcaTrustSignSignResult [channel=");
		builder.append(channel);
		builder.append(", taskWsid=");
		builder.append(taskWsid);
		builder.append(", signerWsid=");
		builder.append(signerWsid);
		builder.append(", action=");
		builder.append(action);
		builder.append(", signerSimpleSealCerts=");
		builder.append(signerSimpleSealCerts);
		builder.append(", signature=");
		builder.append(signature);
		builder.append("]");
		return builder.toString();
	}

	public List<SignerSimpleSealCert> getSignerSimpleSealCerts() {
		return signerSimpleSealCerts;
	}


	public void setSignerSimpleSealCerts(List<SignerSimpleSealCert> signerSimpleSealCerts) {
		this.signerSimpleSealCerts = signerSimpleSealCerts;
	}

	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * One seal used by the signer. Under ACCESS, validate requires sealBase64 and signerCertSN in
	 * every entry; appearanceType is not checked.
	 */
	public static class SignerSimpleSealCert implements IReqBody,IRespBody{

		private static final long serialVersionUID = 1L;

		/** 印章BASE64 */
		private String sealBase64;
		/** 签名人证书序列号 */
		private String signerCertSN;
		/** 外观模式 0：图章(默认); 1：骑缝章（骑缝靠右） ; 2：骑缝章（骑缝左右）; 3：骑缝章（骑缝靠左） */
		private String appearanceType;

		public String getSealBase64() {
			return sealBase64;
		}

		public void setSealBase64(String sealBase64) {
			this.sealBase64 = sealBase64;
		}

		public String getSignerCertSN() {
			return signerCertSN;
		}
		public void setSignerCertSN(String signerCertSN) {
			this.signerCertSN = signerCertSN;
		}

		public String getAppearanceType() {
			return appearanceType;
		}
		public void setAppearanceType(String appearanceType) {
			this.appearanceType = appearanceType;
		}

		/**
		 * sealBase64 is not printed, only the serial and appearance code.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("SignerSimpleSealCert [signerCertSN=");
			builder.append(signerCertSN);
			builder.append(", appearanceType=");
			builder.append(appearanceType);
			builder.append("]");
			return builder.toString();
		}


	}

	public String getFileBase64() {
		return fileBase64;
	}

	public void setFileBase64(String fileBase64) {
		this.fileBase64 = fileBase64;
	}

	public String getTaskWsid() {
		return taskWsid;
	}

	public void setTaskWsid(String taskWsid) {
		this.taskWsid = taskWsid;
	}

	public String getSignerWsid() {
		return signerWsid;
	}

	public void setSignerWsid(String signerWsid) {
		this.signerWsid = signerWsid;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Signature getSignature() {
		return signature;
	}

	public void setSignature(Signature signature) {
		this.signature = signature;
	}

	/**
	 * Verification summary: a signature count and the details for each certificate found.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Signature implements IReqBody,IRespBody{

		private static final long serialVersionUID = 1L;

		/**
		 * Integer, so an absent value stays null, which validate rejects under ACCESS. It is
		 * compared only against zero; nothing here ties it to the size of signCertInfos.
		 */
		private Integer count;
		private List<SignCertInfo> signCertInfos;


		public Integer getCount() {
			return count;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		public List<SignCertInfo> getSignCertInfos() {
			return signCertInfos;
		}

		public void setSignCertInfos(List<SignCertInfo> signCertInfos) {
			this.signCertInfos = signCertInfos;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Signature [count=");
			builder.append(count);
			builder.append(", signCertInfos=");
			builder.append(signCertInfos);
			builder.append("]");
			return builder.toString();
		}


	    /**
	     * Every field, including the statuses and the validity and signing times, is kept as the
	     * string received, with no parsing.
	     */
	    @JsonInclude(JsonInclude.Include.NON_NULL)
	    @JsonIgnoreProperties(ignoreUnknown = true)
		public static class SignCertInfo implements IReqBody {

			private static final long serialVersionUID = 1L;

			/** 证书主体CN */
			private String subjectCN;
			/** 证书主体DN */
			private String subjectDN;
			/** 证书颁发者DN */
			private String issuerDN;
			/** 证书序列号 */
			private String serialNumber;
			/** 证书算法 */
			private String certAlgorithm;
			/** 证书内容 */
			private String certContent;
			/** 证书验证状态 */
			private String certStatus;
			/** 签名验证状态 */
			private String signStatus;
			/** 时间戳验证状态 */
			private String timestampStatus;
			/** 证书开始时间 */
			private String certValidFrom;
			/** 证书结束时间 */
			private String certValidTo;
			/** 证书签名时间 */
			private String signTime;
			public String getSubjectCN() {
				return subjectCN;
			}
			public void setSubjectCN(String subjectCN) {
				this.subjectCN = subjectCN;
			}
			public String getSubjectDN() {
				return subjectDN;
			}
			public void setSubjectDN(String subjectDN) {
				this.subjectDN = subjectDN;
			}
			public String getIssuerDN() {
				return issuerDN;
			}
			public void setIssuerDN(String issuerDN) {
				this.issuerDN = issuerDN;
			}
			public String getSerialNumber() {
				return serialNumber;
			}
			public void setSerialNumber(String serialNumber) {
				this.serialNumber = serialNumber;
			}
			public String getCertStatus() {
				return certStatus;
			}
			public void setCertStatus(String certStatus) {
				this.certStatus = certStatus;
			}
			public String getCertAlgorithm() {
				return certAlgorithm;
			}
			public void setCertAlgorithm(String certAlgorithm) {
				this.certAlgorithm = certAlgorithm;
			}
			public String getCertContent() {
				return certContent;
			}
			public void setCertContent(String certContent) {
				this.certContent = certContent;
			}
			public String getSignStatus() {
				return signStatus;
			}
			public void setSignStatus(String signStatus) {
				this.signStatus = signStatus;
			}
			public String getTimestampStatus() {
				return timestampStatus;
			}
			public void setTimestampStatus(String timestampStatus) {
				this.timestampStatus = timestampStatus;
			}
			public String getCertValidFrom() {
				return certValidFrom;
			}
			public void setCertValidFrom(String certValidFrom) {
				this.certValidFrom = certValidFrom;
			}
			public String getCertValidTo() {
				return certValidTo;
			}
			public void setCertValidTo(String certValidTo) {
				this.certValidTo = certValidTo;
			}
			public String getSignTime() {
				return signTime;
			}
			public void setSignTime(String signTime) {
				this.signTime = signTime;
			}
			/**
			 * Prints every field, including the full certContent.
			 */
			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				builder.append("SignCertInfo [subjectCN=");
				builder.append(subjectCN);
				builder.append(", subjectDN=");
				builder.append(subjectDN);
				builder.append(", issuerDN=");
				builder.append(issuerDN);
				builder.append(", serialNumber=");
				builder.append(serialNumber);
				builder.append(", certAlgorithm=");
				builder.append(certAlgorithm);
				builder.append(", certStatus=");
				builder.append(certStatus);
				builder.append(", signStatus=");
				builder.append(signStatus);
				builder.append(", timestampStatus=");
				builder.append(timestampStatus);
				builder.append(", certValidFrom=");
				builder.append(certValidFrom);
				builder.append(", certValidTo=");
				builder.append(certValidTo);
				builder.append(", signTime=");
				builder.append(signTime);
				builder.append("]");
				return builder.toString();
			}

		}



	}

	/**
	 * Checks run in order: required ids and action, then the action value, then the ACCESS-only
	 * checks. The first failure throws IllegalArgumentException with its message.
	 */
	public void validate() {
		Assert.notNull(this.taskWsid, "签署任务ID缺失！");
		Assert.notNull(this.signerWsid, "签署人ID缺失！");
		// A null action gets its own message here before the value test below. That test is
		// case-sensitive, so "access" fails.
		Assert.notNull(this.action, "签署动作缺失！");
		// 合作方签署行为
		Assert.isTrue("ACCESS".equals(this.action) || "REJECT".equals(this.action) || "SUSPEND".equals(this.action) || "FINISH".equals(this.action), "签署动作参数非法！");
        // 只有同意签署时才校验证书信息和印模图片
		if ("ACCESS".equals(action)) {
			// Runs only for ACCESS. For example, FINISH with no seals and no signature passes.
			// ACCESS with one seal entry holding an image and a serial, and a signature count of
			// 2, passes; a count of 0 fails.
			Assert.notEmpty(this.signerSimpleSealCerts, "当前签署证书及印模信息缺失！");
			for (SignerSimpleSealCert signerSimpleSealCert : signerSimpleSealCerts) {
				Assert.notNull(signerSimpleSealCert.getSealBase64(), "印模图片缺失！");
				Assert.notNull(signerSimpleSealCert.getSignerCertSN(), "签署人证书序号缺失！");
			}
			// signature must be checked before getCount is called below, or a missing one would
			// throw NullPointerException instead of this message.
			Assert.notNull(this.signature, "签署信息缺失！");
			Assert.notNull(this.signature.getCount(), "未见到任何签章！");
			// intValue is safe here because the previous line has already rejected a null count.
			Assert.isTrue(this.signature.getCount().intValue() != 0, "签章数量为零！");
		}
	}

}
