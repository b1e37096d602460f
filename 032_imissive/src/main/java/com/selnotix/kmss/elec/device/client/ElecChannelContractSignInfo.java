/*
 * Describes a contract handed to a signing channel: one BasicInfo, ordered lists of ContentInfo
 * files and ParticipantInfo parties, and a customTag. The three nested classes are inner, not
 * static, so each instance needs an enclosing contract, as in info.new BasicInfo(), and their
 * setters return this so calls can be chained, while the outer setters return nothing. Nothing
 * here checks fields or their combinations.
 */
package com.selnotix.kmss.elec.device.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交给签署渠道的电子合同：基本信息、签署文件和参与方，customTag 在回调时带回以找到业务单据。
 */
public class ElecChannelContractSignInfo {

	/**
	 * Null until setBasicInfo is called; no default BasicInfo is created.
	 */
	private BasicInfo basicInfo;

	/**
	 * Both lists start empty, so the add methods work on a new contract; they append to whatever
	 * list is currently held, including one passed to the setter, keeping insertion order.
	 */
	private List<ContentInfo> contentInfos = new ArrayList<ContentInfo>();

	private List<ParticipantInfo> participantInfos = new ArrayList<ParticipantInfo>();

	/**
	 * Stored as given; this class only carries it and never builds or reads it.
	 */
	private String customTag;

	public BasicInfo getBasicInfo() {
		return basicInfo;
	}

	public void setBasicInfo(BasicInfo basicInfo) {
		this.basicInfo = basicInfo;
	}

	public List<ContentInfo> getContentInfos() {
		return contentInfos;
	}

	public void setContentInfos(List<ContentInfo> contentInfos) {
		this.contentInfos = contentInfos;
	}

	public void addContentInfo(ContentInfo contentInfo) {
		contentInfos.add(contentInfo);
	}

	public List<ParticipantInfo> getParticipantInfos() {
		return participantInfos;
	}

	public void setParticipantInfos(List<ParticipantInfo> participantInfos) {
		this.participantInfos = participantInfos;
	}

	public void addParticipantInfo(ParticipantInfo participantInfo) {
		participantInfos.add(participantInfo);
	}

	public String getCustomTag() {
		return customTag;
	}

	public void setCustomTag(String customTag) {
		this.customTag = customTag;
	}

	/**
	 * 合同基本信息
	 */
	public class BasicInfo {

		/**
		 * 合同编号
		 */
		private String contractNo;

		public String getContractNo() {
			return contractNo;
		}

		/**
		 * Returns this, e.g. info.new BasicInfo().setContractNo(no).setContractName(name) builds
		 * it in one expression; because these setters do not return void, java.beans introspection
		 * does not count them as property setters.
		 */
		public BasicInfo setContractNo(String contractNo) {
			this.contractNo = contractNo;
			return this;
		}

		/**
		 * 合同名称
		 */
		private String contractName;

		public String getContractName() {
			return contractName;
		}

		public BasicInfo setContractName(String contractName) {
			this.contractName = contractName;
			return this;
		}

		/**
		 * 业务标识，回调时原样带回
		 */
		private Map<String, Object> metadata;

		public Map<String, Object> getMetadata() {
			return metadata;
		}

		/**
		 * Keeps the map passed in, not a copy, so later changes to that map show in the contract.
		 */
		public BasicInfo setMetadata(Map<String, Object> metadata) {
			this.metadata = metadata;
			return this;
		}
	}

	/**
	 * 签署文件：本地路径、下载地址或 base64 内容之一
	 */
	public class ContentInfo {

		/**
		 * 文件标识
		 */
		private String fileId;

		public String getFileId() {
			return fileId;
		}

		public ContentInfo setFileId(String fileId) {
			this.fileId = fileId;
			return this;
		}

		/**
		 * 文件名
		 */
		private String fileName;

		public String getFileName() {
			return fileName;
		}

		public ContentInfo setFileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		/**
		 * 本地文件路径
		 */
		private String filePath;

		public String getFilePath() {
			return filePath;
		}

		/**
		 * Which of filePath, fileUrl and fileBase64 is set is left to the caller; nothing here
		 * enforces that just one is.
		 */
		public ContentInfo setFilePath(String filePath) {
			this.filePath = filePath;
			return this;
		}

		/**
		 * 文件存储位置
		 */
		private String attLocation;

		public String getAttLocation() {
			return attLocation;
		}

		public ContentInfo setAttLocation(String attLocation) {
			this.attLocation = attLocation;
			return this;
		}

		/**
		 * 文件下载地址
		 */
		private String fileUrl;

		public String getFileUrl() {
			return fileUrl;
		}

		public ContentInfo setFileUrl(String fileUrl) {
			this.fileUrl = fileUrl;
			return this;
		}

		/**
		 * 文件内容（base64）
		 */
		private String fileBase64;

		public String getFileBase64() {
			return fileBase64;
		}

		public ContentInfo setFileBase64(String fileBase64) {
			this.fileBase64 = fileBase64;
			return this;
		}

		/**
		 * 是否附件（否则为签署正文）
		 */
		private Boolean isAttached;

		/**
		 * A Boolean, so besides true and false it is null when never set.
		 */
		public Boolean getIsAttached() {
			return isAttached;
		}

		public ContentInfo setIsAttached(Boolean isAttached) {
			this.isAttached = isAttached;
			return this;
		}

		/**
		 * 文件顺序
		 */
		private Integer sequence;

		/**
		 * An Integer, null until set; nothing here orders contentInfos by it, and the list keeps
		 * insertion order.
		 */
		public Integer getSequence() {
			return sequence;
		}

		public ContentInfo setSequence(Integer sequence) {
			this.sequence = sequence;
			return this;
		}
	}

	/**
	 * 参与方（发送方或签署方）
	 */
	public class ParticipantInfo {

		/**
		 * 参与对象
		 */
		private ElecParticipantTargetEnum participantTarget;

		public ElecParticipantTargetEnum getParticipantTarget() {
			return participantTarget;
		}

		/**
		 * Each participant field is set on its own; nothing here requires a target, classify, type
		 * or role to be set together.
		 */
		public ParticipantInfo setParticipantTarget(ElecParticipantTargetEnum participantTarget) {
			this.participantTarget = participantTarget;
			return this;
		}

		/**
		 * 参与人分类
		 */
		private ElecParticipantClassifyEnum participantClassify;

		public ElecParticipantClassifyEnum getParticipantClassify() {
			return participantClassify;
		}

		public ParticipantInfo setParticipantClassify(ElecParticipantClassifyEnum participantClassify) {
			this.participantClassify = participantClassify;
			return this;
		}

		/**
		 * 参与方类型
		 */
		private ElecParticipantTypeEnum participantType;

		public ElecParticipantTypeEnum getParticipantType() {
			return participantType;
		}

		public ParticipantInfo setParticipantType(ElecParticipantTypeEnum participantType) {
			this.participantType = participantType;
			return this;
		}

		/**
		 * 签署方角色
		 */
		private ElecParticipantRoleEnum participantRole;

		public ElecParticipantRoleEnum getParticipantRole() {
			return participantRole;
		}

		public ParticipantInfo setParticipantRole(ElecParticipantRoleEnum participantRole) {
			this.participantRole = participantRole;
			return this;
		}

		/**
		 * 签署模式
		 */
		private ElecSignModeEnum signMode;

		public ElecSignModeEnum getSignMode() {
			return signMode;
		}

		public ParticipantInfo setSignMode(ElecSignModeEnum signMode) {
			this.signMode = signMode;
			return this;
		}

		/**
		 * 认证方式
		 */
		private List<ElecSignAuthTypeEnum> signAuthTypeEnum;

		/**
		 * Holds the list passed in, not a copy, and is null until set; unlike the outer lists
		 * there is no empty default.
		 */
		public List<ElecSignAuthTypeEnum> getSignAuthTypeEnum() {
			return signAuthTypeEnum;
		}

		public ParticipantInfo setSignAuthTypeEnum(List<ElecSignAuthTypeEnum> signAuthTypeEnum) {
			this.signAuthTypeEnum = signAuthTypeEnum;
			return this;
		}

		/**
		 * 签署顺序
		 */
		private Integer assignedSequence;

		public Integer getAssignedSequence() {
			return assignedSequence;
		}

		/**
		 * An Integer, so it may stay null; the participant list itself keeps insertion order
		 * whatever the sequence.
		 */
		public ParticipantInfo setAssignedSequence(Integer assignedSequence) {
			this.assignedSequence = assignedSequence;
			return this;
		}

		/**
		 * 用户标识
		 */
		private String userId;

		public String getUserId() {
			return userId;
		}

		public ParticipantInfo setUserId(String userId) {
			this.userId = userId;
			return this;
		}

		/**
		 * 用户名
		 */
		private String userName;

		public String getUserName() {
			return userName;
		}

		public ParticipantInfo setUserName(String userName) {
			this.userName = userName;
			return this;
		}

		/**
		 * 手机号
		 */
		private String phone;

		public String getPhone() {
			return phone;
		}

		public ParticipantInfo setPhone(String phone) {
			this.phone = phone;
			return this;
		}

		/**
		 * 证件类型
		 */
		private ElecIdentityTypeEnum identType;

		public ElecIdentityTypeEnum getIdentType() {
			return identType;
		}

		/**
		 * identType and identNo are set separately; nothing pairs or checks them.
		 */
		public ParticipantInfo setIdentType(ElecIdentityTypeEnum identType) {
			this.identType = identType;
			return this;
		}

		/**
		 * 证件号码
		 */
		private String identNo;

		public String getIdentNo() {
			return identNo;
		}

		public ParticipantInfo setIdentNo(String identNo) {
			this.identNo = identNo;
			return this;
		}

		/**
		 * 企业标识
		 */
		private String enterpriseId;

		public String getEnterpriseId() {
			return enterpriseId;
		}

		public ParticipantInfo setEnterpriseId(String enterpriseId) {
			this.enterpriseId = enterpriseId;
			return this;
		}

		/**
		 * 企业名称
		 */
		private String enterpriseName;

		public String getEnterpriseName() {
			return enterpriseName;
		}

		public ParticipantInfo setEnterpriseName(String enterpriseName) {
			this.enterpriseName = enterpriseName;
			return this;
		}

		/**
		 * 企业证件号码
		 */
		private String enterpriseIdentNO;

		public String getEnterpriseIdentNO() {
			return enterpriseIdentNO;
		}

		/**
		 * Spelled with a capital NO in both getter and setter, so the name must match exactly
		 * wherever it is looked up by name.
		 */
		public ParticipantInfo setEnterpriseIdentNO(String enterpriseIdentNO) {
			this.enterpriseIdentNO = enterpriseIdentNO;
			return this;
		}
	}
}
