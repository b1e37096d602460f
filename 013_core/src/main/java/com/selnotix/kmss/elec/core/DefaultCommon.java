/*
 * Base value object behind ICommonVO. Each new instance gets a generated process number and its
 * creation time as the send timestamp, and carries a free-form extra-info map plus a list of
 * attachment forms. For JSON, null fields are left out, unknown properties are ignored on read,
 * and the attachment list is kept out of both Jackson and fastjson output.
 */
package com.selnotix.kmss.elec.core;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnotix.kmss.util.IDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultCommon implements ICommonVO {

	private static final long serialVersionUID = 234723876258765L;

	/**
	 * Creating the map here lets put and getFdAdditionalInfo work at once. Both still rebuild it
	 * lazily if a setter or a deserializer leaves it null.
	 */
	public DefaultCommon() {
		fdAdditionalInfo = new HashMap<String, Object>();
	}

	/**
	 * 印章唯一标识
	 */
	private String fdId;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	/**
	 * 流程号
	 */
	private String fdSn = IDGenerator.generateID();

	/**
	 * fdSn starts as IDGenerator.generateID() when the object is built, so a caller that never
	 * sets it still has a value; setFdSn or deserialization replaces it.
	 */
	public String getFdSn() {
		return fdSn;
	}

	public void setFdSn(String fdSn) {
		this.fdSn = fdSn;
	}

	/**
	 * 预留一个存储扩展信息的字段，方便印章在各个接口直接根据需要传递额外信息
	 */
	private Map<String, Object> fdAdditionalInfo;

	@Override
	public Map<String, Object> getFdAdditionalInfo() {
		if (fdAdditionalInfo == null) {
			fdAdditionalInfo = new HashMap<String, Object>();
		}
		return fdAdditionalInfo;
	}

	public void setFdAdditionalInfo(Map<String, Object> fdAdditionalInfo) {
		this.fdAdditionalInfo = fdAdditionalInfo;
	}
	/**
	 * Creates the map on first use when it was set to null, so put never fails on a missing map.
	 * An existing key is overwritten.
	 */
	public void put(String key, Object value) {
		if (fdAdditionalInfo == null) {
			fdAdditionalInfo = new HashMap<String, Object>();
		}
		fdAdditionalInfo.put(key, value);
	}

	/**
	 * Reads without creating the map, so both a missing map and a missing key return null.
	 */
	public Object get(String key) {
		if (fdAdditionalInfo == null) {
			return null;
		}
		return fdAdditionalInfo.get(key);
	}

	/**
	 * 唯一凭证，一段时间内本系统对于同一个印章必须保证唯一。
	 *
	 */
	private String msgToken;

	@Override
	public String getMsgToken() {
		return msgToken;
	}

	public void setMsgToken(String msgToken) {
		this.msgToken = msgToken;
	}

	/**
	 * 提交时间戳
	 *
	 */
	private Long sendTimestamp = System.currentTimeMillis();

	/**
	 * sendTimestamp defaults to System.currentTimeMillis() taken when the object was created, not
	 * when it is sent, unless it is set later.
	 */
	@Override
	public Long getSendTimestamp() {
		return sendTimestamp;
	}

	public void setSendTimestamp(Long sendTimestamp) {
		this.sendTimestamp = sendTimestamp;
	}

	/**
	 * 附件列表
	 */
	@JsonIgnore
	@JSONField(serialize=false)
	private List<ExtendAttachmentForm> attachmentForms = new ArrayList<ExtendAttachmentForm>();

	/**
	 * The field is ignored by Jackson and fastjson, so attachments are not written to JSON by
	 * either library, and Jackson also skips them on read. Callers fill this list directly.
	 */
	public List<ExtendAttachmentForm> getAttachmentForms() {
		return attachmentForms;
	}

	public void setAttachmentForms(List<ExtendAttachmentForm> attachmentForms) {
		this.attachmentForms = attachmentForms;
	}

	/**
	 * 三方流水号
	 */
	private String fdThirdNum;

	public String getFdThirdNum() {
		return fdThirdNum;
	}

	public void setFdThirdNum(String fdThirdNum) {
		this.fdThirdNum = fdThirdNum;
	}

	/**
	 * Prints every field, including each attachment form's own toString.
	 */
	@Override
	public String toString() {
		return "DefaultCommon{" +
				"fdId='" + fdId + '\'' +
				", fdSn='" + fdSn + '\'' +
				", fdAdditionalInfo=" + fdAdditionalInfo +
				", msgToken='" + msgToken + '\'' +
				", sendTimestamp=" + sendTimestamp +
				", attachmentForms=" + attachmentForms +
				", fdThirdNum='" + fdThirdNum + '\'' +
				'}';
	}
}
