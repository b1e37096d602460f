/*
 * Persistent model extending BaseModel that stores a corp id and secret together with the access
 * token obtained for them. It also keeps the token's expiry, a creation stamp, storage settings
 * (id, key, bucket, directory, DNS), and a separate storage token with its own expiry. Version
 * text, a time offset, a system id and a platform type complete the record. It names
 * YworkTokenForm as its form class and reuses BaseModel's conversion map unchanged, and its
 * getters and setters perform no checks.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.third.ywork.forms.YworkTokenForm;

import java.util.Date;

public class YworkToken extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdCorpid; // 公司id

	protected String fdSecret; // 秘钥

	protected String fdAccessToken; // accessToken

	/**
	 * This is a primitive long, so an unset expiry reads as 0 rather than null, which compares as
	 * earlier than any positive time value.
	 */
	protected long fdTokenExpire; // accessToken过期时间

	/**
	 * This is also primitive and 0 when unset, unlike docCreateTime, which is a Date and null when
	 * unset.
	 */
	protected long fdCreateTime; // 时间戳

	protected String fdOssid;

	protected String fdOsskey;

	protected String fdBucket;

	protected String fdDir;

	protected String fdDns;

	protected Date docCreateTime; // 创建时间

	protected String fdYworkVerison;// ywork版本

	/**
	 * A boxed Long that is null when unset, so unboxing it without a check throws
	 * NullPointerException.
	 */
	private Long fdTimeOffset;
	
	/**
	 * Kept apart from fdAccessToken, with its own expiry in fdOSSTokenExpire. That expiry is a
	 * boxed Long, so it may be null where fdTokenExpire cannot be.
	 */
	private String fdOSSAccessToken;
	
	private Long fdOSSTokenExpire;
	
	/**
	 * An Integer here, while YworkSystemTemplateModule holds its system id as a String, so moving
	 * the value between the two needs a conversion.
	 */
	private Integer fdSystemId;
	
	private Integer fdPlatformType;
	
	public String getFdCorpid() {
		return fdCorpid;
	}

	public void setFdCorpid(String fdCorpid) {
		this.fdCorpid = fdCorpid;
	}

	public String getFdSecret() {
		return fdSecret;
	}

	public void setFdSecret(String fdSecret) {
		this.fdSecret = fdSecret;
	}

	public String getFdAccessToken() {
		return fdAccessToken;
	}

	public void setFdAccessToken(String fdAccessToken) {
		this.fdAccessToken = fdAccessToken;
	}

	public long getFdTokenExpire() {
		return fdTokenExpire;
	}

	public void setFdTokenExpire(long fdTokenExpire) {
		this.fdTokenExpire = fdTokenExpire;
	}

	public String getFdOssid() {
		return fdOssid;
	}

	public void setFdOssid(String fdOssid) {
		this.fdOssid = fdOssid;
	}

	public String getFdOsskey() {
		return fdOsskey;
	}

	public void setFdOsskey(String fdOsskey) {
		this.fdOsskey = fdOsskey;
	}

	public String getFdBucket() {
		return fdBucket;
	}

	public void setFdBucket(String fdBucket) {
		this.fdBucket = fdBucket;
	}

	public long getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(long fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdDir() {
		return fdDir;
	}

	public void setFdDir(String fdDir) {
		this.fdDir = fdDir;
	}

	public String getFdDns() {
		return fdDns;
	}

	public void setFdDns(String fdDns) {
		this.fdDns = fdDns;
	}

	public Class getFormClass() {
		return YworkTokenForm.class;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public String getFdYworkVerison() {
		return fdYworkVerison;
	}

	public void setFdYworkVerison(String fdYworkVerison) {
		this.fdYworkVerison = fdYworkVerison;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Long getFdTimeOffset() {
		return fdTimeOffset;
	}

	public void setFdTimeOffset(Long fdTimeOffset) {
		this.fdTimeOffset = fdTimeOffset;
	}

	/**
	 * One static map shared across all YworkToken instances. It is filled from BaseModel's map on
	 * the first call to getToFormPropertyMap and returned as the same object afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

	public String getFdOSSAccessToken() {
		return fdOSSAccessToken;
	}

	public void setFdOSSAccessToken(String fdOSSAccessToken) {
		this.fdOSSAccessToken = fdOSSAccessToken;
	}

	public Long getFdOSSTokenExpire() {
		return fdOSSTokenExpire;
	}

	public void setFdOSSTokenExpire(Long fdOSSTokenExpire) {
		this.fdOSSTokenExpire = fdOSSTokenExpire;
	}

	public Integer getFdSystemId() {
		return fdSystemId;
	}

	public void setFdSystemId(Integer fdSystemId) {
		this.fdSystemId = fdSystemId;
	}

	public Integer getFdPlatformType() {
		return fdPlatformType;
	}

	public void setFdPlatformType(Integer fdPlatformType) {
		this.fdPlatformType = fdPlatformType;
	}

}
