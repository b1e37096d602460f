/*
 * Attachment form that carries its content in one of three ways, chosen by fdTransferType: a
 * Base64 string, a binary DataHandler or a URL. getAttatchmentInputStream turns the first two into
 * a stream. JAXB binds the fields directly, and neither the binary nor the Base64 content is
 * written to JSON.
 */
package com.selnotix.kmss.elec.core;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlMimeType;

import org.apache.commons.codec.binary.Base64;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlAccessorType(XmlAccessType.FIELD)
public class ExtendAttachmentForm extends AttachmentForm {


	/**
	 * These values are compared against fdTransferType ignoring case.
	 */
	public static final String CONTENT_TYPE_BASE64 = "base64", CONTENT_TYPE_STREAM = "stream",CONTENT_TYPE_URL="url";


	/**
	 * Marked for JAXB as octet-stream binary, while Jackson and fastjson skip it.
	 */
	@XmlMimeType("application/octet-stream")
	@JsonIgnore
	@JSONField(serialize=false)
	private DataHandler fdAttachment;

	public DataHandler getFdAttachment() {
		return fdAttachment;
	}

	public void setFdAttachment(DataHandler fdAttachment) {
		this.fdAttachment = fdAttachment;
	}

	/**
	 * 传输类型
	 */
	private String fdTransferType;

	public String getFdTransferType() {
		return fdTransferType;
	}

	public void setFdTransferType(String fdTransferType) {
		this.fdTransferType = fdTransferType;
	}

	/**
	 * 使用Base64后的内容
	 */
	@JsonIgnore
	@JSONField(serialize=false)
	private String fdContentInBase64;

	public String getFdContentInBase64() {
		return fdContentInBase64;
	}

	public void setFdContentInBase64(String fdContentInBase64) {
		this.fdContentInBase64 = fdContentInBase64;
	}

	/**
	 * URL地址
	 */
	private String fdUrl;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	/**
	 * With transfer type base64 in any case, the string is decoded into an in-memory stream. With
	 * url the result is null and the content must come from fdUrl. Any other value, null included,
	 * returns fdAttachment's stream.
	 */
	public InputStream getAttatchmentInputStream() throws IOException {
		InputStream in = null;
		byte[] parseBase64Binary = null;

		if (CONTENT_TYPE_BASE64.equalsIgnoreCase(fdTransferType)) {
			parseBase64Binary = Base64.decodeBase64(fdContentInBase64);
			in = new ByteArrayInputStream(parseBase64Binary);
		} else if (!CONTENT_TYPE_URL.equalsIgnoreCase(this.fdTransferType)) {
			in = fdAttachment.getInputStream();
		}
		return in;
	}

}
