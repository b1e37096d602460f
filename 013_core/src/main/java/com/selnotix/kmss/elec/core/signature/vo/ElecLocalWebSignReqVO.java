/*
 * Request body for a signing done through a local web plugin. It holds the task, signer and
 * channel ids, the files to sign, a seal detail per placement and an optional return URL.
 * SignDetail links a SimpleSealCert (seal image and certificate) and a SignerInfo (signer
 * identity), and SignFileInfo describes one file. Setters return the object so a whole request can
 * be built in one chain. validate() checks the ids and each file entry; signDetails and returnUrl
 * are not checked.
 */
package com.selnotix.kmss.elec.core.signature.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnotix.kmss.elec.core.signature.IReqBody;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

/**
 * NON_NULL leaves unset fields, such as a missing returnUrl, out of the written JSON;
 * ignoreUnknown drops extra incoming properties instead of failing.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ElecLocalWebSignReqVO implements IReqBody {

	private static final long serialVersionUID = 1L;

	/** 渠道标识 */
	private String channel;
	/** 签署任务ID */
	private String taskWsid;
	/** 签署人ID */
	private String signerWsid;
	/** 待签署文件 */
	private List<SignFileInfo> signFileInfos;
    /** 签章明细 */
    private List<SignDetail> signDetails;
    /** 后续动作回调地址（可为空） */
    private String returnUrl;


	public List<SignDetail> getSignDetails() {
		return signDetails;
	}

	/**
	 * Replaces the list reference; a later addSignDetail appends to this same list object.
	 */
	public ElecLocalWebSignReqVO setSignDetails(List<SignDetail> signDetails) {
		this.signDetails = signDetails;
		return this;
	}

	/**
	 * Creates the list on first use, so a request built only through add calls never holds a null
	 * list; null elements are stored as given.
	 */
	public ElecLocalWebSignReqVO addSignDetail(SignDetail signDetail) {
		if (this.signDetails == null) {
			this.signDetails = new ArrayList<>();
		}
		this.signDetails.add(signDetail);
		return this;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public ElecLocalWebSignReqVO setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
		return this;
	}

	public String getChannel() {
		return channel;
	}
	public ElecLocalWebSignReqVO setChannel(String channel) {
		this.channel = channel;
		return this;
	}
	public List<SignFileInfo> getSignFileInfos() {
		return signFileInfos;
	}
	public ElecLocalWebSignReqVO setSignFileInfos(List<SignFileInfo> signFileInfos) {
		this.signFileInfos = signFileInfos;
		return this;
	}

	/**
	 * Lazy creation as in addSignDetail; validate later rejects an empty list, so at least one
	 * file must be added before validation.
	 */
	public ElecLocalWebSignReqVO addSignFileInfo(SignFileInfo signFileInfo) {
		if (this.signFileInfos == null) {
			this.signFileInfos = new ArrayList<>();
		}
		this.signFileInfos.add(signFileInfo);
		return this;
	}

	/**
	 * Identity of one signer, attached to a SignDetail through setSigner.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SignerInfo implements IReqBody{

		private static final long serialVersionUID = 1L;

		/** 真实姓名 */
		private String realName;
		/** 证件类型 */
		private String identType;
		/** 证件号码 */
		private String identNo;
		/** 电话号码 */
		private String phone;

		public String getPhone() {
			return phone;
		}
		public SignerInfo setPhone(String phone) {
			this.phone = phone;
			return this;
		}
		public String getRealName() {
			return realName;
		}
		public SignerInfo setRealName(String realName) {
			this.realName = realName;
			return this;
		}
		public String getIdentType() {
			return identType;
		}
		public SignerInfo setIdentType(String identType) {
			this.identType = identType;
			return this;
		}
		public String getIdentNo() {
			return identNo;
		}
		public SignerInfo setIdentNo(String identNo) {
			this.identNo = identNo;
			return this;
		}
		/**
		 * Prints all four fields, including identNo and phone.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("SignerInfo [realName=");
			builder.append(realName);
			builder.append(", identType=");
			builder.append(identType);
			builder.append(", identNo=");
			builder.append(identNo);
			builder.append(", phone=");
			builder.append(phone);
			builder.append("]");
			return builder.toString();
		}


	}

	/**
	 * One file to sign; validate requires fileId, fileUrl and fileName to be non-null for every
	 * entry.
	 */
	public static class SignFileInfo implements IReqBody {

		private static final long serialVersionUID = 1L;

		private String fileId;
		private String fileName;
		private String fileUrl;
		public String getFileId() {
			return fileId;
		}
		public SignFileInfo setFileId(String fileId) {
			this.fileId = fileId;
			return this;
		}
		public String getFileName() {
			return fileName;
		}
		public SignFileInfo setFileName(String fileName) {
			this.fileName = fileName;
			return this;
		}
		public String getFileUrl() {
			return fileUrl;
		}
		public SignFileInfo setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
			return this;
		}
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("SignFileInfo [fileId=");
			builder.append(fileId);
			builder.append(", fileName=");
			builder.append(fileName);
			builder.append(", fileUrl=");
			builder.append(fileUrl);
			builder.append("]");
			return builder.toString();
		}

	}

	/**
	 * One seal placement: which seal and certificate to use, the appearance code, optional
	 * keywords for positioning and the signer.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class SignDetail implements IReqBody {

		private static final long serialVersionUID = 1L;

		/** 盖章外形-图章 */
		public static final String APPEARANCE_TYPE_IMAGE = "0";//图章(默认)
		/** 盖章外形-骑缝章（骑缝靠右） */
		public static final String APPEARANCE_TYPE_CROSSPAGESEAL_RIGHT = "1";
		/** 盖章外形-骑缝章（骑缝左右） */
		public static final String APPEARANCE_TYPE_CROSSPAGESEAL_LEFT_RIGHT = "2";
		/** 盖章外形-骑缝章（骑缝靠左） */
		public static final String APPEARANCE_TYPE_CROSSPAGESEAL_LEFT = "3";
		/** 盖章外形-骑缝章（骑缝上下） */
		public static final String APPEARANCE_TYPE_CROSSPAGESEAL_TOP_BOTTOM = "4";
		/** 盖章外形-书写签名 */
		public static final String APPEARANCE_TYPE_HANDWRITING = "5";

	    /** 图章信息 */
	    private SimpleSealCert simpleSealCert;

	    /** 盖章外形 0：图章(默认); 1：骑缝章（骑缝靠右） ; 2：骑缝章（骑缝左右）; 3：骑缝章（骑缝靠左）;4：骑缝章（骑缝上下）;5：书写签名 */
	    private String appearanceType;

	    /** 关键字图章定位,选填 */
	    private List<String> keywords;

		/** 签署人 */
	    private SignerInfo signer;

		public SignerInfo getSigner() {
			return signer;
		}

		public SignDetail setSigner(SignerInfo signer) {
			this.signer = signer;
			return this;
		}

		/**
		 * Seal image as a base64 string with its content type, plus the identity of the
		 * certificate that goes with it.
		 */
		@JsonInclude(JsonInclude.Include.NON_NULL)
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class SimpleSealCert implements IReqBody{

			private static final long serialVersionUID = 1L;

			/** 图片 */
			private String sealBase64;
			/** 图片类型 */
			private String contentType;
			/** 证书DN */
			private String subjectDN;
			/** 颁发者DN */
			private String issuerDN;
			/** 证书序列号 */
			private String certSN;


			public String getSealBase64() {
				return sealBase64;
			}
			public SimpleSealCert setSealBase64(String sealBase64) {
				this.sealBase64 = sealBase64;
				return this;
			}
			public String getSubjectDN() {
				return subjectDN;
			}
			public SimpleSealCert setSubjectDN(String subjectDN) {
				this.subjectDN = subjectDN;
				return this;
			}
			public String getIssuerDN() {
				return issuerDN;
			}
			public SimpleSealCert setIssuerDN(String issuerDN) {
				this.issuerDN = issuerDN;
				return this;
			}
			public String getCertSN() {
				return certSN;
			}
			public SimpleSealCert setCertSN(String certSN) {
				this.certSN = certSN;
				return this;
			}
			public String getContentType() {
				return contentType;
			}
			public SimpleSealCert setContentType(String contentType) {
				this.contentType = contentType;
				return this;
			}
			/**
			 * Only the DN and serial fields are printed; sealBase64 and contentType are left out,
			 * so a large base64 image does not end up in the text.
			 */
			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				builder.append("ElecSealCert [subjectDN=");
				builder.append(subjectDN);
				builder.append(", issuerDN=");
				builder.append(issuerDN);
				builder.append(", certSN=");
				builder.append(certSN);
				builder.append("]");
				return builder.toString();
			}

		}

		public SimpleSealCert getSimpleSealCert() {
			return simpleSealCert;
		}
		public SignDetail setSimpleSealCert(SimpleSealCert simpleSealCert) {
			this.simpleSealCert = simpleSealCert;
			return this;
		}
		public String getAppearanceType() {
			return appearanceType;
		}
		/**
		 * Takes any string; the expected codes are "0" to "5" as in the APPEARANCE_TYPE_*
		 * constants, for example "1" for a cross-page seal on the right.
		 */
		public SignDetail setAppearanceType(String appearanceType) {
			this.appearanceType = appearanceType;
			return this;
		}


		public List<String> getKeywords() {
			return keywords;
		}

		/**
		 * Replaces the whole keyword list.
		 */
		public SignDetail setKeywords(List<String> keywords) {
			this.keywords = keywords;
			return this;
		}

		/**
		 * This overload appends one keyword rather than replacing: calling it with "A" then "B"
		 * leaves [A, B]. It adds to whatever list is held, including one passed to the list
		 * overload, so that list must accept additions.
		 */
		public SignDetail setKeywords(String keyword) {
			if (this.keywords == null) {
				this.keywords = new ArrayList<>();
			}
			this.keywords.add(keyword);
			return this;
		}

		/**
		 * Nested seal and signer objects are printed through their own toString, and null ones as
		 * "null".
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("SignDetail [simpleSealCert=");
			builder.append(simpleSealCert);
			builder.append(", appearanceType=");
			builder.append(appearanceType);
			builder.append(", keywords=");
			builder.append(keywords);
			builder.append(", signer=");
			builder.append(signer);
			builder.append("]");
			return builder.toString();
		}

	}

	public String getTaskWsid() {
		return taskWsid;
	}

	public ElecLocalWebSignReqVO setTaskWsid(String taskWsid) {
		this.taskWsid = taskWsid;
		return this;
	}

	public String getSignerWsid() {
		return signerWsid;
	}

	public ElecLocalWebSignReqVO setSignerWsid(String signerWsid) {
		this.signerWsid = signerWsid;
		return this;
	}

	/**
	 * Prints ids, channel and return URL, and the file and detail lists through each element's
	 * toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ElecCfcaTrustSignVO [channel=");
		builder.append(channel);
		builder.append(", taskWsid=");
		builder.append(taskWsid);
		builder.append(", signerWsid=");
		builder.append(signerWsid);
		builder.append(", signFileInfos=");
		builder.append(signFileInfos);
		builder.append(", signDetails=");
		builder.append(signDetails);
		builder.append(", returnUrl=");
		builder.append(returnUrl);
		builder.append("]");
		return builder.toString();
	}
	/**
	 * Spring Assert throws IllegalArgumentException with the given message at the first failing
	 * check, in the order task id, signer id, channel, files. Only null is rejected, so empty
	 * strings pass.
	 */
	public void validate() {
		Assert.notNull(this.taskWsid, "签署任务ID不能为空！");
		Assert.notNull(this.signerWsid, "签署人ID不能为空！");
		Assert.notNull(this.channel, "签署来源标识不能为空！");
		// notEmpty fails on a null list as well as an empty one, so the loop below never iterates
		// a null list.
		Assert.notEmpty(this.signFileInfos, "签署文件信息不能为空！");
		// A null element in the list causes a NullPointerException here instead of an assertion
		// message.
		for (SignFileInfo signFileInfo : signFileInfos) {
			Assert.notNull(signFileInfo.fileId, "签署文件ID不能为空！");
			Assert.notNull(signFileInfo.fileUrl, "签署文件URL不能为空！");
			Assert.notNull(signFileInfo.fileName, "签署文件名称不能为空！");
		}
	}
}
