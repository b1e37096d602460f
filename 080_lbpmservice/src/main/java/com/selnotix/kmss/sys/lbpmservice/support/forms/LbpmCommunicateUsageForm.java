/*
 * Holds, as plain strings, the settings for customizable usage content, with one block of members
 * per action such as pass, sign, refuse, commission, communicate, jump, suspend and resume. In the
 * first half of the class, each action has a content value, a companion _lang value and a required
 * flag. The second half mirrors this with a Validated content value, its _lang value, an exclude
 * flag and an is...ContentValidated switch, while the repeat jump and time out blocks carry extra
 * value fields instead of a flag. Members do no parsing, checking or defaulting: a field stays
 * null until its setter is called, nothing here reads one field to compute another, and no call
 * order is needed. getModelClass returns null, so the form reports no model type.
 */
package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.forms.ExtendForm;

/**
 * Each property follows the JavaBeans accessor pattern, so its name comes from the getter and
 * setter rather than from the field. For example, getCustomizeUsageContent_lang and
 * setCustomizeUsageContent_lang form the property customizeUsageContent_lang. Likewise,
 * getIsPassContentRequired forms isPassContentRequired, keeping the is prefix because the type is
 * String rather than boolean. Renaming an accessor therefore renames the property that any
 * name-based binding sees.
 */
public class LbpmCommunicateUsageForm extends ExtendForm {

	/**
	 * Content value of the first block, grouped by position with customizeUsageContent_lang and
	 * the isPassContentRequired flag below. It is the only content field in the first half with no
	 * action word after customizeUsageContent, so a search for Pass finds the flag but not this
	 * field.
	 */
	private String customizeUsageContent;

	/**
	 * Companion value kept in its own field: setting customizeUsageContent leaves this one as it
	 * was, so code that fills both must call both setters, and a null here never falls back to the
	 * content value.
	 */
	private String customizeUsageContent_lang;

	public String getCustomizeUsageContent_lang() {
		return customizeUsageContent_lang;
	}

	public void setCustomizeUsageContent_lang(String customizeUsageContent_lang) {
		this.customizeUsageContent_lang = customizeUsageContent_lang;
	}

	public String getCustomizeUsageContent() {
		return customizeUsageContent;
	}

	/**
	 * Writes only customizeUsageContent; the required flag and the _lang value are neither touched
	 * nor checked, so the required flag can be set while this field stays null.
	 */
	public void setCustomizeUsageContent(String customizeUsageContent) {
		this.customizeUsageContent = customizeUsageContent;
	}

	// 是否必填
	private String isPassContentRequired;

	/**
	 * The required flag is a String, not a boolean, so this returns exactly the text that was set,
	 * or null if the setter was never called. No comparison or default happens here, so deciding
	 * which text means required is left to the caller.
	 */
	public String getIsPassContentRequired() {
		return isPassContentRequired;
	}

	/**
	 * Stores the argument as given, including null or an empty string, with no trimming and no
	 * check against the content fields.
	 */
	public void setIsPassContentRequired(String isPassContentRequired) {
		this.isPassContentRequired = isPassContentRequired;
	}

	/**
	 * Sign block: content, its _lang value and the isSignContentRequired flag. This is the same
	 * three-member shape used by each action block from here through NodeResume, and the
	 * AdditionSign block further down is a separate set of fields.
	 */
	private String customizeUsageContentSign;

	public String getCustomizeUsageContentSign() {
		return customizeUsageContentSign;
	}

	public void setCustomizeUsageContentSign(String customizeUsageContentSign) {
		this.customizeUsageContentSign = customizeUsageContentSign;
	}

	/**
	 * Holds only the _lang value of the sign block; reading it never consults
	 * customizeUsageContentSign, and writing it never changes that field.
	 */
	private String customizeUsageContentSign_lang;

	public String getCustomizeUsageContentSign_lang() {
		return customizeUsageContentSign_lang;
	}

	public void setCustomizeUsageContentSign_lang(String customizeUsageContentSign_lang) {
		this.customizeUsageContentSign_lang = customizeUsageContentSign_lang;
	}

	// 是否必填
	private String isSignContentRequired;

	/**
	 * An unset flag shows as null rather than any default text, because the field gets a value
	 * only through setIsSignContentRequired.
	 */
	public String getIsSignContentRequired() {
		return isSignContentRequired;
	}

	public void setIsSignContentRequired(String isSignContentRequired) {
		this.isSignContentRequired = isSignContentRequired;
	}

	/**
	 * Refuse content is stored apart from the SuperRefuse, AssignRefuse and RefuseValidated fields
	 * later in the class. Setting one of them never changes another, even though their names share
	 * the word Refuse.
	 */
	private String customizeUsageContentRefuse;

	public String getCustomizeUsageContentRefuse() {
		return customizeUsageContentRefuse;
	}

	public void setCustomizeUsageContentRefuse(String customizeUsageContentRefuse) {
		this.customizeUsageContentRefuse = customizeUsageContentRefuse;
	}

	private String customizeUsageContentRefuse_lang;

	public String getCustomizeUsageContentRefuse_lang() {
		return customizeUsageContentRefuse_lang;
	}

	public void setCustomizeUsageContentRefuse_lang(String customizeUsageContentRefuse_lang) {
		this.customizeUsageContentRefuse_lang = customizeUsageContentRefuse_lang;
	}

	// 是否必填
	private String isRefuseContentRequired;

	/**
	 * Same contract as the other required flags: it returns the raw string set for the refuse
	 * block, or null when unset, with no conversion.
	 */
	public String getIsRefuseContentRequired() {
		return isRefuseContentRequired;
	}

	public void setIsRefuseContentRequired(String isRefuseContentRequired) {
		this.isRefuseContentRequired = isRefuseContentRequired;
	}

	/**
	 * Commission block, shaped like the others; its counterpart in the Validated half has its own
	 * members and shares no storage with these three.
	 */
	private String customizeUsageContentCommission;

	public String getCustomizeUsageContentCommission() {
		return customizeUsageContentCommission;
	}

	public void setCustomizeUsageContentCommission(String customizeUsageContentCommission) {
		this.customizeUsageContentCommission = customizeUsageContentCommission;
	}

	private String customizeUsageContentCommission_lang;

	public String getCustomizeUsageContentCommission_lang() {
		return customizeUsageContentCommission_lang;
	}

	public void setCustomizeUsageContentCommission_lang(
			String customizeUsageContentCommission_lang) {
		this.customizeUsageContentCommission_lang = customizeUsageContentCommission_lang;
	}

	// 是否必填
	private String isCommissionContentRequired;

	public String getIsCommissionContentRequired() {
		return isCommissionContentRequired;
	}

	public void setIsCommissionContentRequired(String isCommissionContentRequired) {
		this.isCommissionContentRequired = isCommissionContentRequired;
	}

	/**
	 * Communicate block; like each block in this half, its members are read and written
	 * independently, and nothing keeps the content and _lang values consistent with each other.
	 */
	private String customizeUsageContentCommunicate;

	public String getCustomizeUsageContentCommunicate() {
		return customizeUsageContentCommunicate;
	}

	public void setCustomizeUsageContentCommunicate(
			String customizeUsageContentCommunicate) {
		this.customizeUsageContentCommunicate = customizeUsageContentCommunicate;
	}

	private String customizeUsageContentCommunicate_lang;

	public String getCustomizeUsageContentCommunicate_lang() {
		return customizeUsageContentCommunicate_lang;
	}

	public void setCustomizeUsageContentCommunicate_lang(
			String customizeUsageContentCommunicate_lang) {
		this.customizeUsageContentCommunicate_lang = customizeUsageContentCommunicate_lang;
	}

	// 是否必填
	private String isCommunicateContentRequired;

	public String getIsCommunicateContentRequired() {
		return isCommunicateContentRequired;
	}

	public void setIsCommunicateContentRequired(
			String isCommunicateContentRequired) {
		this.isCommunicateContentRequired = isCommunicateContentRequired;
	}

	/**
	 * The content and _lang fields of this block spell the action Aandon, while its required flag
	 * below spells it Abandon, and the same split repeats in the Validated half. The members go
	 * together only by position, so a name search for one spelling misses the others.
	 */
	private String customizeUsageContentAandon;

	public String getCustomizeUsageContentAandon() {
		return customizeUsageContentAandon;
	}

	public void setCustomizeUsageContentAandon(String customizeUsageContentAandon) {
		this.customizeUsageContentAandon = customizeUsageContentAandon;
	}

	/**
	 * Its property name is customizeUsageContentAandon_lang, taken from the accessor pair below,
	 * so the Aandon spelling is part of the name any binding has to use.
	 */
	private String customizeUsageContentAandon_lang;

	public String getCustomizeUsageContentAandon_lang() {
		return customizeUsageContentAandon_lang;
	}

	public void setCustomizeUsageContentAandon_lang(
			String customizeUsageContentAandon_lang) {
		this.customizeUsageContentAandon_lang = customizeUsageContentAandon_lang;
	}

	// 是否必填
	private String isAbandonContentRequired;

	/**
	 * Flag for the Aandon block above, named with the Abandon spelling; it returns the raw text
	 * set, or null when unset.
	 */
	public String getIsAbandonContentRequired() {
		return isAbandonContentRequired;
	}

	public void setIsAbandonContentRequired(String isAbandonContentRequired) {
		this.isAbandonContentRequired = isAbandonContentRequired;
	}

	/**
	 * SuperRefuse block, separate from the plain refuse block: the two can hold different content
	 * and different required flags at the same time.
	 */
	private String customizeUsageContentSuperRefuse;

	public String getCustomizeUsageContentSuperRefuse() {
		return customizeUsageContentSuperRefuse;
	}

	public void setCustomizeUsageContentSuperRefuse(
			String customizeUsageContentSuperRefuse) {
		this.customizeUsageContentSuperRefuse = customizeUsageContentSuperRefuse;
	}

	private String customizeUsageContentSuperRefuse_lang;

	public String getCustomizeUsageContentSuperRefuse_lang() {
		return customizeUsageContentSuperRefuse_lang;
	}

	public void setCustomizeUsageContentSuperRefuse_lang(
			String customizeUsageContentSuperRefuse_lang) {
		this.customizeUsageContentSuperRefuse_lang = customizeUsageContentSuperRefuse_lang;
	}

	// 是否必填
	private String isSuperRefuseContentRequired;

	public String getIsSuperRefuseContentRequired() {
		return isSuperRefuseContentRequired;
	}

	public void setIsSuperRefuseContentRequired(
			String isSuperRefuseContentRequired) {
		this.isSuperRefuseContentRequired = isSuperRefuseContentRequired;
	}

	/**
	 * AdditionSign block; it shares the word Sign with the sign block but none of its fields, so
	 * each keeps its own content, _lang value and required flag.
	 */
	private String customizeUsageContentAdditionSign;

	public String getCustomizeUsageContentAdditionSign() {
		return customizeUsageContentAdditionSign;
	}

	public void setCustomizeUsageContentAdditionSign(
			String customizeUsageContentAdditionSign) {
		this.customizeUsageContentAdditionSign = customizeUsageContentAdditionSign;
	}

	private String customizeUsageContentAdditionSign_lang;

	public String getCustomizeUsageContentAdditionSign_lang() {
		return customizeUsageContentAdditionSign_lang;
	}

	public void setCustomizeUsageContentAdditionSign_lang(
			String customizeUsageContentAdditionSign_lang) {
		this.customizeUsageContentAdditionSign_lang = customizeUsageContentAdditionSign_lang;
	}

	// 是否必填
	private String isAdditionSignContentRequired;

	public String getIsAdditionSignContentRequired() {
		return isAdditionSignContentRequired;
	}

	public void setIsAdditionSignContentRequired(
			String isAdditionSignContentRequired) {
		this.isAdditionSignContentRequired = isAdditionSignContentRequired;
	}

	/**
	 * Assign block, followed by the AssignPass and AssignRefuse blocks. Each of the three holds
	 * its own content, _lang value and required flag, and setting an Assign member does not carry
	 * over to the other two.
	 */
	private String customizeUsageContentAssign;

	public String getCustomizeUsageContentAssign() {
		return customizeUsageContentAssign;
	}

	public void setCustomizeUsageContentAssign(
			String customizeUsageContentAssign) {
		this.customizeUsageContentAssign = customizeUsageContentAssign;
	}

	private String customizeUsageContentAssign_lang;

	public String getCustomizeUsageContentAssign_lang() {
		return customizeUsageContentAssign_lang;
	}

	public void setCustomizeUsageContentAssign_lang(
			String customizeUsageContentAssign_lang) {
		this.customizeUsageContentAssign_lang = customizeUsageContentAssign_lang;
	}

	// 是否必填
	private String isAssignContentRequired;

	public String getIsAssignContentRequired() {
		return isAssignContentRequired;
	}

	public void setIsAssignContentRequired(String isAssignContentRequired) {
		this.isAssignContentRequired = isAssignContentRequired;
	}

	/**
	 * AssignPass content, independent of both customizeUsageContent and
	 * customizeUsageContentAssign, with no fallback to either when this field is null.
	 */
	private String customizeUsageContentAssignPass;

	public String getCustomizeUsageContentAssignPass() {
		return customizeUsageContentAssignPass;
	}

	public void setCustomizeUsageContentAssignPass(
			String customizeUsageContentAssignPass) {
		this.customizeUsageContentAssignPass = customizeUsageContentAssignPass;
	}

	private String customizeUsageContentAssignPass_lang;

	public String getCustomizeUsageContentAssignPass_lang() {
		return customizeUsageContentAssignPass_lang;
	}

	public void setCustomizeUsageContentAssignPass_lang(
			String customizeUsageContentAssignPass_lang) {
		this.customizeUsageContentAssignPass_lang = customizeUsageContentAssignPass_lang;
	}

	// 是否必填
	private String isAssignPassContentRequired;

	public String getIsAssignPassContentRequired() {
		return isAssignPassContentRequired;
	}

	public void setIsAssignPassContentRequired(
			String isAssignPassContentRequired) {
		this.isAssignPassContentRequired = isAssignPassContentRequired;
	}

	/**
	 * AssignRefuse content; it is independent in the same way as AssignPass and distinct from the
	 * Refuse and SuperRefuse blocks.
	 */
	private String customizeUsageContentAssignRefuse;

	public String getCustomizeUsageContentAssignRefuse() {
		return customizeUsageContentAssignRefuse;
	}

	public void setCustomizeUsageContentAssignRefuse(
			String customizeUsageContentAssignRefuse) {
		this.customizeUsageContentAssignRefuse = customizeUsageContentAssignRefuse;
	}

	private String customizeUsageContentAssignRefuse_lang;

	public String getCustomizeUsageContentAssignRefuse_lang() {
		return customizeUsageContentAssignRefuse_lang;
	}

	public void setCustomizeUsageContentAssignRefuse_lang(
			String customizeUsageContentAssignRefuse_lang) {
		this.customizeUsageContentAssignRefuse_lang = customizeUsageContentAssignRefuse_lang;
	}

	// 是否必填
	private String isAssignRefuseContentRequired;

	public String getIsAssignRefuseContentRequired() {
		return isAssignRefuseContentRequired;
	}

	public void setIsAssignRefuseContentRequired(
			String isAssignRefuseContentRequired) {
		this.isAssignRefuseContentRequired = isAssignRefuseContentRequired;
	}

	/**
	 * NodeSuspend block, followed by the NodeResume block; the two are stored separately, and
	 * nothing here ties a suspend value to a resume value.
	 */
	private String customizeUsageContentNodeSuspend;

	public String getCustomizeUsageContentNodeSuspend() {
		return customizeUsageContentNodeSuspend;
	}

	public void setCustomizeUsageContentNodeSuspend(
			String customizeUsageContentNodeSuspend) {
		this.customizeUsageContentNodeSuspend = customizeUsageContentNodeSuspend;
	}

	private String customizeUsageContentNodeSuspend_lang;

	public String getCustomizeUsageContentNodeSuspend_lang() {
		return customizeUsageContentNodeSuspend_lang;
	}

	public void setCustomizeUsageContentNodeSuspend_lang(
			String customizeUsageContentNodeSuspend_lang) {
		this.customizeUsageContentNodeSuspend_lang = customizeUsageContentNodeSuspend_lang;
	}

	// 是否必填
	private String isNodeSuspendContentRequired;

	public String getIsNodeSuspendContentRequired() {
		return isNodeSuspendContentRequired;
	}

	public void setIsNodeSuspendContentRequired(
			String isNodeSuspendContentRequired) {
		this.isNodeSuspendContentRequired = isNodeSuspendContentRequired;
	}

	/**
	 * NodeResume block; the repeat jump and time out blocks that follow drop the required flag and
	 * add separate value fields instead.
	 */
	private String customizeUsageContentNodeResume;

	public String getCustomizeUsageContentNodeResume() {
		return customizeUsageContentNodeResume;
	}

	public void setCustomizeUsageContentNodeResume(
			String customizeUsageContentNodeResume) {
		this.customizeUsageContentNodeResume = customizeUsageContentNodeResume;
	}

	private String customizeUsageContentNodeResume_lang;

	public String getCustomizeUsageContentNodeResume_lang() {
		return customizeUsageContentNodeResume_lang;
	}

	public void setCustomizeUsageContentNodeResume_lang(
			String customizeUsageContentNodeResume_lang) {
		this.customizeUsageContentNodeResume_lang = customizeUsageContentNodeResume_lang;
	}

	// 是否必填
	private String isNodeResumeContentRequired;

	public String getIsNodeResumeContentRequired() {
		return isNodeResumeContentRequired;
	}

	public void setIsNodeResumeContentRequired(
			String isNodeResumeContentRequired) {
		this.isNodeResumeContentRequired = isNodeResumeContentRequired;
	}

	/**
	 * Repeat jump block: an underscore precedes the action word, so the property is
	 * customizeUsageContent_repeatJump. This block has content and _lang members but no required
	 * flag.
	 */
	private String customizeUsageContent_repeatJump;
	
	public String getCustomizeUsageContent_repeatJump() {
		return customizeUsageContent_repeatJump;
	}
	
	public void setCustomizeUsageContent_repeatJump(String customizeUsageContent_repeatJump) {
		this.customizeUsageContent_repeatJump = customizeUsageContent_repeatJump;
	}
	
	/**
	 * Its property name is customizeUsageContent_repeatJump_lang, with two underscores, taken
	 * verbatim from the accessor pair.
	 */
	private String customizeUsageContent_repeatJump_lang;

	public String getCustomizeUsageContent_repeatJump_lang() {
		return customizeUsageContent_repeatJump_lang;
	}

	public void setCustomizeUsageContent_repeatJump_lang(
			String customizeUsageContent_repeatJump_lang) {
		this.customizeUsageContent_repeatJump_lang = customizeUsageContent_repeatJump_lang;
	}
	
	/**
	 * First of three repeat jump value strings; each is set and read on its own, and no code here
	 * checks one against another or against the content field.
	 */
	private String customizeRepeatJumpValue;
	
	public String getCustomizeRepeatJumpValue() {
		return customizeRepeatJumpValue;
	}

	public void setCustomizeRepeatJumpValue(String customizeRepeatJumpValue) {
		this.customizeRepeatJumpValue = customizeRepeatJumpValue;
	}
	
	//循环跳转节点
	private String customizeBeforeRepeatJumpValue;

	public String getCustomizeBeforeRepeatJumpValue() {
		return customizeBeforeRepeatJumpValue;
	}

	public void setCustomizeBeforeRepeatJumpValue(
			String customizeBeforeRepeatJumpValue) {
		this.customizeBeforeRepeatJumpValue = customizeBeforeRepeatJumpValue;
	}
	
	/**
	 * Third repeat jump value, held separately from customizeRepeatJumpValue and
	 * customizeBeforeRepeatJumpValue; a null here only means that this setter was not called.
	 */
	private String customizeSystemRepeatJumpValue;
 
	public String getCustomizeSystemRepeatJumpValue() {
		return customizeSystemRepeatJumpValue;
	}

	public void setCustomizeSystemRepeatJumpValue(
			String customizeSystemRepeatJumpValue) {
		this.customizeSystemRepeatJumpValue = customizeSystemRepeatJumpValue;
	}

	/**
	 * Time out block, shaped like the repeat jump block: content and _lang members, no required
	 * flag, and two value fields below.
	 */
	private String customizeUsageContent_timeOut;
	
	public String getCustomizeUsageContent_timeOut() {
		return customizeUsageContent_timeOut;
	}
	
	public void setCustomizeUsageContent_timeOut(String customizeUsageContent_timeOut) {
		this.customizeUsageContent_timeOut = customizeUsageContent_timeOut;
	}
	
	private String customizeUsageContent_timeOut_lang;

	public String getCustomizeUsageContent_timeOut_lang() {
		return customizeUsageContent_timeOut_lang;
	}

	public void setCustomizeUsageContent_timeOut_lang(
			String customizeUsageContent_timeOut_lang) {
		this.customizeUsageContent_timeOut_lang = customizeUsageContent_timeOut_lang;
	}
	
	/**
	 * The value is kept as text without a format check: a caller that stores 30 reads back the
	 * string 30 and must parse it for any numeric use.
	 */
	private String customizeTimeOutValue;
 
	public String getCustomizeTimeOutValue() {
		return customizeTimeOutValue;
	}
 
	public void setCustomizeTimeOutValue(String customizeTimeOutValue) {
		this.customizeTimeOutValue = customizeTimeOutValue;
	}
	
	//超时跳转节点
	private  String customizeSystemTimeOutValue;
 
	/**
	 * Returns the second time out value; it is not derived from customizeTimeOutValue and changes
	 * only through its own setter.
	 */
	public String getCustomizeSystemTimeOutValue() {
		return customizeSystemTimeOutValue;
	}

	public void setCustomizeSystemTimeOutValue(String customizeSystemTimeOutValue) {
		this.customizeSystemTimeOutValue = customizeSystemTimeOutValue;
	}
	
	// 通过
	private String customizeUsageContentValidated_lang ;
	
	/**
	 * Start of the Validated half. The first block here has only this _lang member and the exclude
	 * flag below, and it shares no storage with customizeUsageContent_lang from the first half.
	 */
	public String getCustomizeUsageContentValidated_lang() {
		return customizeUsageContentValidated_lang;
	}

	public void setCustomizeUsageContentValidated_lang(
			String customizeUsageContentValidated_lang) {
		this.customizeUsageContentValidated_lang = customizeUsageContentValidated_lang;
	}

	// 排除是否已验证
	private String isPassContentExcludeValidated;
	/**
	 * The exclude flag is stored as raw text, like the required flags: null until set, with no
	 * default and no conversion.
	 */
	public String getIsPassContentExcludeValidated() {
		return isPassContentExcludeValidated;
	}

	public void setIsPassContentExcludeValidated(
			String isPassContentExcludeValidated) {
		this.isPassContentExcludeValidated = isPassContentExcludeValidated;
	}

	// 签批

	private String customizeUsageContentSignValidated;

	/**
	 * Sign entry of the Validated half: content, _lang value and exclude flag. These three fields
	 * are separate from customizeUsageContentSign and its companions in the first half.
	 */
	public String getCustomizeUsageContentSignValidated() {
		return customizeUsageContentSignValidated;
	}

	public void setCustomizeUsageContentSignValidated(
			String customizeUsageContentSignValidated) {
		this.customizeUsageContentSignValidated = customizeUsageContentSignValidated;
	}

	private String customizeUsageContentSignValidated_lang;

	public String getCustomizeUsageContentSignValidated_lang() {
		return customizeUsageContentSignValidated_lang;
	}

	public void setCustomizeUsageContentSignValidated_lang(
			String customizeUsageContentSignValidated_lang) {
		this.customizeUsageContentSignValidated_lang = customizeUsageContentSignValidated_lang;
	}

	// 排除是否需要
	private String isSignContentExcludeValidated;

	public String getIsSignContentExcludeValidated() {
		return isSignContentExcludeValidated;
	}

	public void setIsSignContentExcludeValidated(
			String isSignContentExcludeValidated) {
		this.isSignContentExcludeValidated = isSignContentExcludeValidated;
	}

	// 驳回
	private String customizeUsageContentRefuseValidated;
	/**
	 * Refuse entry of the Validated half; it reads only its own field and never
	 * customizeUsageContentRefuse.
	 */
	public String getCustomizeUsageContentRefuseValidated() {
		return customizeUsageContentRefuseValidated;
	}

	public void setCustomizeUsageContentRefuseValidated(
			String customizeUsageContentRefuseValidated) {
		this.customizeUsageContentRefuseValidated = customizeUsageContentRefuseValidated;
	}

	private String customizeUsageContentRefuseValidated_lang;
	public String getCustomizeUsageContentRefuseValidated_lang() {
		return customizeUsageContentRefuseValidated_lang;
	}

	public void setCustomizeUsageContentRefuseValidated_lang(
			String customizeUsageContentRefuseValidated_lang) {
		this.customizeUsageContentRefuseValidated_lang = customizeUsageContentRefuseValidated_lang;
	}

	// 排除是否需要
	private String isRefuseContentExcludeValidated;
	public String getIsRefuseContentExcludeValidated() {
		return isRefuseContentExcludeValidated;
	}

	public void setIsRefuseContentExcludeValidated(
			String isRefuseContentExcludeValidated) {
		this.isRefuseContentExcludeValidated = isRefuseContentExcludeValidated;
	}

	// <!-- 委托 -->
	private String customizeUsageContentCommissionValidated;
	/**
	 * Commission entry of the Validated half, with the same shape as the sign entry: content,
	 * _lang value and an exclude flag.
	 */
	public String getCustomizeUsageContentCommissionValidated() {
		return customizeUsageContentCommissionValidated;
	}

	public void setCustomizeUsageContentCommissionValidated(
			String customizeUsageContentCommissionValidated) {
		this.customizeUsageContentCommissionValidated = customizeUsageContentCommissionValidated;
	}

	private String customizeUsageContentCommissionValidated_lang;
	public String getCustomizeUsageContentCommissionValidated_lang() {
		return customizeUsageContentCommissionValidated_lang;
	}

	public void setCustomizeUsageContentCommissionValidated_lang(
			String customizeUsageContentCommissionValidated_lang) {
		this.customizeUsageContentCommissionValidated_lang = customizeUsageContentCommissionValidated_lang;
	}

	// 排除是否需要
	private String isCommissionContentExcludeValidated;
	public String getIsCommissionContentExcludeValidated() {
		return isCommissionContentExcludeValidated;
	}

	public void setIsCommissionContentExcludeValidated(
			String isCommissionContentExcludeValidated) {
		this.isCommissionContentExcludeValidated = isCommissionContentExcludeValidated;
	}

	// 沟通
	private String customizeUsageContentCommunicateValidated;

	public String getCustomizeUsageContentCommunicateValidated() {
		return customizeUsageContentCommunicateValidated;
	}

	/**
	 * The parameter has the first-half name customizeUsageContentCommunicate, but the value is
	 * written only to the Validated field, leaving the first-half communicate field unchanged. The
	 * later Validated setters use first-half parameter names in the same way.
	 */
	public void setCustomizeUsageContentCommunicateValidated(
			String customizeUsageContentCommunicate) {
		this.customizeUsageContentCommunicateValidated = customizeUsageContentCommunicate;
	}

	private String customizeUsageContentCommunicateValidated_lang;

	public String getCustomizeUsageContentCommunicateValidated_lang() {
		return customizeUsageContentCommunicateValidated_lang;
	}

	/**
	 * Parameter named after the first-half _lang field, yet the value is stored only in
	 * customizeUsageContentCommunicateValidated_lang.
	 */
	public void setCustomizeUsageContentCommunicateValidated_lang(
			String customizeUsageContentCommunicate_lang) {
		this.customizeUsageContentCommunicateValidated_lang = customizeUsageContentCommunicate_lang;
	}

	// 排除是否需要
	private String isCommunicateContentExcludeValidated;

	public String getIsCommunicateContentExcludeValidated() {
		return isCommunicateContentExcludeValidated;
	}

	public void setIsCommunicateContentExcludeValidated(
			String isCommunicateContentExcludeValidated) {
		this.isCommunicateContentExcludeValidated = isCommunicateContentExcludeValidated;
	}

	// 废弃
	private String customizeUsageContentAandonValidated;
	/**
	 * Validated entry with the Aandon spelling; its exclude flag and switch use the Abandon
	 * spelling, as in the first half.
	 */
	public String getCustomizeUsageContentAandonValidated() {
		return customizeUsageContentAandonValidated;
	}

	public void setCustomizeUsageContentAandonValidated(
			String customizeUsageContentAandon) {
		this.customizeUsageContentAandonValidated = customizeUsageContentAandon;
	}

	private String customizeUsageContentAandonValidated_lang;

	public String getCustomizeUsageContentAandonValidated_lang() {
		return customizeUsageContentAandonValidated_lang;
	}

	public void setCustomizeUsageContentAandonValidated_lang(
			String customizeUsageContentAandon_lang) {
		this.customizeUsageContentAandonValidated_lang = customizeUsageContentAandon_lang;
	}

	// 排除是否需要
	private String isAbandonContentExcludeValidated;

	public String getIsAbandonContentExcludeValidated() {
		return isAbandonContentExcludeValidated;
	}

	public void setIsAbandonContentExcludeValidated(
			String isAbandonContentExcludeValidated) {
		this.isAbandonContentExcludeValidated = isAbandonContentExcludeValidated;
	}

	// 否决
	private String customizeUsageContentSuperRefuseValidated;

	/**
	 * SuperRefuse entry of the Validated half, separate from the Refuse entry, so both can carry
	 * different values.
	 */
	public String getCustomizeUsageContentSuperRefuseValidated() {
		return customizeUsageContentSuperRefuseValidated;
	}

	public void setCustomizeUsageContentSuperRefuseValidated(
			String customizeUsageContentSuperRefuse) {
		this.customizeUsageContentSuperRefuseValidated = customizeUsageContentSuperRefuse;

	}

	private String customizeUsageContentSuperRefuseValidated_lang;

	public String getCustomizeUsageContentSuperRefuseValidated_lang() {
		return customizeUsageContentSuperRefuseValidated_lang;
	}

	public void setCustomizeUsageContentSuperRefuseValidated_lang(
			String customizeUsageContentSuperRefuse_lang) {
		this.customizeUsageContentSuperRefuseValidated_lang = customizeUsageContentSuperRefuse_lang;
	}

	// 排除是否需要
	private String isSuperRefuseContentExcludeValidated;

	public String getIsSuperRefuseContentExcludeValidated() {
		return isSuperRefuseContentExcludeValidated;
	}

	public void setIsSuperRefuseContentExcludeValidated(
			String isSuperRefuseContentExcludeValidated) {
		this.isSuperRefuseContentExcludeValidated = isSuperRefuseContentExcludeValidated;
	}

	// <!-- 加签 -->
	private String customizeUsageContentAdditionSignValidated;

	/**
	 * AdditionSign entry of the Validated half, independent of the Sign entry above it in this
	 * half.
	 */
	public String getCustomizeUsageContentAdditionSignValidated() {
		return customizeUsageContentAdditionSignValidated;
	}

	/**
	 * Writes the argument only to the Validated AdditionSign field, despite the first-half
	 * parameter name.
	 */
	public void setCustomizeUsageContentAdditionSignValidated(
			String customizeUsageContentAdditionSign) {
		this.customizeUsageContentAdditionSignValidated = customizeUsageContentAdditionSign;
	}

	private String customizeUsageContentAdditionSignValidated_lang;

	public String getCustomizeUsageContentAdditionSignValidated_lang() {
		return customizeUsageContentAdditionSignValidated_lang;
	}

	public void setCustomizeUsageContentAdditionSignValidated_lang(
			String customizeUsageContentAdditionSign_lang) {
		this.customizeUsageContentAdditionSignValidated_lang = customizeUsageContentAdditionSign_lang;
	}

	/**
	 * Exclude flag for the AdditionSign entry; raw text and null until set, like the other exclude
	 * flags.
	 */
	private String isAdditionSignContentExcludeValidated;

	public String getIsAdditionSignContentExcludeValidated() {
		return isAdditionSignContentExcludeValidated;
	}

	public void setIsAdditionSignContentExcludeValidated(
			String isAdditionSignContentExcludeValidated) {
		this.isAdditionSignContentExcludeValidated = isAdditionSignContentExcludeValidated;
	}

	// <!-- 指定处理人 -->
	private String customizeUsageContentAssignValidated;

	/**
	 * Assign entry of the Validated half, followed by the AssignPass and AssignRefuse entries,
	 * each of which has its own three fields.
	 */
	public String getCustomizeUsageContentAssignValidated() {
		return customizeUsageContentAssignValidated;
	}

	public void setCustomizeUsageContentAssignValidated(
			String customizeUsageContentAssign) {
		this.customizeUsageContentAssignValidated = customizeUsageContentAssign;
	}

	private String customizeUsageContentAssignValidated_lang;

	public String getCustomizeUsageContentAssignValidated_lang() {
		return customizeUsageContentAssignValidated_lang;
	}

	public void setCustomizeUsageContentAssignValidated_lang(
			String customizeUsageContentAssign_lang) {
		this.customizeUsageContentAssignValidated_lang = customizeUsageContentAssign_lang;
	}

	private String isAssignContentExcludeValidated;

	public String getIsAssignContentExcludeValidated() {
		return isAssignContentExcludeValidated;
	}

	public void setIsAssignContentExcludeValidated(
			String isAssignContentExcludeValidated) {
		this.isAssignContentExcludeValidated = isAssignContentExcludeValidated;
	}

	// <!-- 指定处理人-通过处理人 -->
	private String customizeUsageContentAssignPassValidated;

	public String getCustomizeUsageContentAssignPassValidated() {
		return customizeUsageContentAssignPassValidated;
	}

	public void setCustomizeUsageContentAssignPassValidated(
			String customizeUsageContentAssignPass) {
		this.customizeUsageContentAssignPassValidated = customizeUsageContentAssignPass;
	}

	private String customizeUsageContentAssignPassValidated_lang;

	public String getCustomizeUsageContentAssignPassValidated_lang() {
		return customizeUsageContentAssignPassValidated_lang;
	}

	public void setCustomizeUsageContentAssignPassValidated_lang(
			String customizeUsageContentAssignPass_lang) {
		this.customizeUsageContentAssignPassValidated_lang = customizeUsageContentAssignPass_lang;
	}

	private String isAssignPassContentExcludeValidated;

	public String getIsAssignPassContentExcludeValidated() {
		return isAssignPassContentExcludeValidated;
	}

	public void setIsAssignPassContentExcludeValidated(
			String isAssignPassContentExcludeValidated) {
		this.isAssignPassContentExcludeValidated = isAssignPassContentExcludeValidated;
	}

	// <!-- 指定处理人-驳回处理人 -->
	private String customizeUsageContentAssignRefuseValidated;

	public String getCustomizeUsageContentAssignRefuseValidated() {
		return customizeUsageContentAssignRefuseValidated;
	}

	public void setCustomizeUsageContentAssignRefuseValidated(
			String customizeUsageContentAssignRefuse) {
		this.customizeUsageContentAssignRefuseValidated = customizeUsageContentAssignRefuse;
	}

	private String customizeUsageContentAssignRefuseValidated_lang;

	public String getCustomizeUsageContentAssignRefuseValidated_lang() {
		return customizeUsageContentAssignRefuseValidated_lang;
	}

	public void setCustomizeUsageContentAssignRefuseValidated_lang(
			String customizeUsageContentAssignRefuse_lang) {
		this.customizeUsageContentAssignRefuseValidated_lang = customizeUsageContentAssignRefuse_lang;
	}

	private String isAssignRefuseContentExcludeValidated;

	public String getIsAssignRefuseContentExcludeValidated() {
		return isAssignRefuseContentExcludeValidated;
	}

	public void setIsAssignRefuseContentExcludeValidated(
			String isAssignRefuseContentExcludeValidated) {
		this.isAssignRefuseContentExcludeValidated = isAssignRefuseContentExcludeValidated;
	}

	/**
	 * NodeSuspend entry of the Validated half, made up of content, _lang value and exclude flag,
	 * independent of the first-half NodeSuspend fields.
	 */
	private String customizeUsageContentNodeSuspendValidated;

	public String getCustomizeUsageContentNodeSuspendValidated() {
		return customizeUsageContentNodeSuspendValidated;
	}

	public void setCustomizeUsageContentNodeSuspendValidated(
			String customizeUsageContentNodeSuspend) {
		this.customizeUsageContentNodeSuspendValidated = customizeUsageContentNodeSuspend;
	}

	private String customizeUsageContentNodeSuspendValidated_lang;

	public String getCustomizeUsageContentNodeSuspendValidated_lang() {
		return customizeUsageContentNodeSuspendValidated_lang;
	}

	public void setCustomizeUsageContentNodeSuspendValidated_lang(
			String customizeUsageContentNodeSuspend_lang) {
		this.customizeUsageContentNodeSuspendValidated_lang = customizeUsageContentNodeSuspend_lang;
	}

	private String isNodeSuspendContentExcludeValidated;

	public String getIsNodeSuspendContentExcludeValidated() {
		return isNodeSuspendContentExcludeValidated;
	}

	public void setIsNodeSuspendContentExcludeValidated(
			String isNodeSuspendContentExcludeValidated) {
		this.isNodeSuspendContentExcludeValidated = isNodeSuspendContentExcludeValidated;
	}

	/**
	 * NodeResume entry of the Validated half, with the same shape as the NodeSuspend entry.
	 */
	private String customizeUsageContentNodeResumeValidated;

	public String getCustomizeUsageContentNodeResumeValidated() {
		return customizeUsageContentNodeResumeValidated;
	}

	public void setCustomizeUsageContentNodeResumeValidated(
			String customizeUsageContentNodeResume) {
		this.customizeUsageContentNodeResumeValidated = customizeUsageContentNodeResume;
	}

	private String customizeUsageContentNodeResumeValidated_lang;

	public String getCustomizeUsageContentNodeResumeValidated_lang() {
		return customizeUsageContentNodeResumeValidated_lang;
	}

	public void setCustomizeUsageContentNodeResumeValidated_lang(
			String customizeUsageContentNodeResume_lang) {
		this.customizeUsageContentNodeResumeValidated_lang = customizeUsageContentNodeResume_lang;
	}

	private String isNodeResumeContentExcludeValidated;

	public String getIsNodeResumeContentExcludeValidated() {
		return isNodeResumeContentExcludeValidated;
	}

	public void setIsNodeResumeContentExcludeValidated(
			String isNodeResumeContentExcludeValidated) {
		this.isNodeResumeContentExcludeValidated = isNodeResumeContentExcludeValidated;
	}

	/**
	 * 通过时是否执行常用意见的validated
	 */
	private String isPassContentValidated;

	/**
	 * In each is...ContentValidated switch from here on, the setter comes before the getter. This
	 * has no effect, because property names come from the accessor names and not from their order
	 * in the file.
	 */
	public void setIsPassContentValidated(String isPassContentValidated) {
		this.isPassContentValidated = isPassContentValidated;
	}

	/**
	 * Returns the raw text set for this switch, or null when unset; nothing here decides which
	 * text turns the check on.
	 */
	public String getIsPassContentValidated() {
		return isPassContentValidated;
	}

	/**
	 * 驳回时是否执行常用意见的validated
	 */
	private String isRefuseContentValidated;

	public void setIsRefuseContentValidated(String isRefuseContentValidated) {
		this.isRefuseContentValidated = isRefuseContentValidated;
	}

	public String getIsRefuseContentValidated() {
		return isRefuseContentValidated;
	}


	/**
	 * 委托时是否执行常用意见的validated
	 */
	private String isCommissionContentValidated;

	public void setIsCommissionContentValidated(
			String isCommissionContentValidated) {
		this.isCommissionContentValidated = isCommissionContentValidated;
	}

	public String getIsCommissionContentValidated() {
		return isCommissionContentValidated;
	}

	/**
	 * 沟通时是否执行常用意见的validated
	 */
	private String isCommunicateContentValidated;

	public void setIsCommunicateContentValidated(
			String isCommunicateContentValidated) {
		this.isCommunicateContentValidated = isCommunicateContentValidated;
	}

	public String getIsCommunicateContentValidated() {
		return isCommunicateContentValidated;
	}

	/**
	 * 废弃时是否执行常用意见的validated
	 */
	private String isAbandonContentValidated;

	/**
	 * Switch for the Aandon block, spelled Abandon like that block's other flags.
	 */
	public void setIsAbandonContentValidated(String isAbandonContentValidated) {
		this.isAbandonContentValidated = isAbandonContentValidated;
	}

	public String getIsAbandonContentValidated() {
		return isAbandonContentValidated;
	}

	/**
	 * 否决时是否执行常用意见的validated
	 */
	private String isSuperRefuseContentValidated;

	public void setIsSuperRefuseContentValidated(
			String isSuperRefuseContentValidated) {
		this.isSuperRefuseContentValidated = isSuperRefuseContentValidated;
	}

	public String getIsSuperRefuseContentValidated() {
		return isSuperRefuseContentValidated;
	}

	/**
	 * 签署时是否执行常用意见的validated
	 */
	private String isSignContentValidated;

	public void setIsSignContentValidated(String isSignContentValidated) {
		this.isSignContentValidated = isSignContentValidated;
	}

	public String getIsSignContentValidated() {
		return isSignContentValidated;
	}

	/**
	 * 加签时是否执行常用意见的validated, 直接站位,防止报错
	 */
	private String isAdditionSignContentValidated;

	public void setIsAdditionSignContentValidated(
			String isAdditionSignContentValidated) {
	}

	public String getIsAdditionSignContentValidated() {
		return isAdditionSignContentValidated;
	}

	/**
	 * 指定处理人时是否执行常用意见的validated
	 */
	private String isAssignContentValidated;

	/**
	 * Assign switch; the AssignPass and AssignRefuse switches below are separate fields and are
	 * not set along with this one.
	 */
	public void setIsAssignContentValidated(String isAssignContentValidated) {
		this.isAssignContentValidated = isAssignContentValidated;
	}

	public String getIsAssignContentValidated() {
		return isAssignContentValidated;
	}

	/**
	 * 指定处理人时通过处理人是否执行常用意见的validated
	 */
	private String isAssignPassContentValidated;

	public void setIsAssignPassContentValidated(
			String isAssignPassContentValidated) {
		this.isAssignPassContentValidated = isAssignPassContentValidated;
	}

	public String getIsAssignPassContentValidated() {
		return isAssignPassContentValidated;
	}

	/**
	 * 指定处理人时拒绝处理人是否执行常用意见的validated
	 */
	private String isAssignRefuseContentValidated;

	public void setIsAssignRefuseContentValidated(
			String isAssignRefuseContentValidated) {
		this.isAssignRefuseContentValidated = isAssignRefuseContentValidated;
	}

	public String getIsAssignRefuseContentValidated() {
		return isAssignRefuseContentValidated;
	}

	/**
	 * 流程暂停时是否执行常用意见的validated
	 */
	private String isNodeSuspendContentValidated;

	public void setIsNodeSuspendContentValidated(
			String isNodeSuspendContentValidated) {
		this.isNodeSuspendContentValidated = isNodeSuspendContentValidated;
	}

	public String getIsNodeSuspendContentValidated() {
		return isNodeSuspendContentValidated;
	}

	/**
	 * 流程恢复时是否执行常用意见的validated
	 */
	private String isNodeResumeContentValidated;

	public void setIsNodeResumeContentValidated(
			String isNodeResumeContentValidated) {
		this.isNodeResumeContentValidated = isNodeResumeContentValidated;
	}

	public String getIsNodeResumeContentValidated() {
		return isNodeResumeContentValidated;
	}

	/**
	 * 跳转
	 */
	private String customizeUsageContentJumpValidated;

	/**
	 * Jump entry of the Validated half, placed after the switches; like the other entries, it has
	 * a content value, a _lang value and an exclude flag below.
	 */
	public String getCustomizeUsageContentJumpValidated() {
		return customizeUsageContentJumpValidated;
	}

	/**
	 * The parameter is named customizeUsageContentJump, the same as the first-half field declared
	 * further down, yet the value goes only into customizeUsageContentJumpValidated.
	 */
	public void setCustomizeUsageContentJumpValidated(
			String customizeUsageContentJump) {
		this.customizeUsageContentJumpValidated = customizeUsageContentJump;
	}

	private String customizeUsageContentJumpValidated_lang;

	public String getCustomizeUsageContentJumpValidated_lang() {
		return customizeUsageContentJumpValidated_lang;
	}

	public void setCustomizeUsageContentJumpValidated_lang(
			String customizeUsageContentJump_lang) {
		this.customizeUsageContentJumpValidated_lang = customizeUsageContentJump_lang;
	}

	// 排除是否需要
	private String isJumpContentExcludeValidated;

	public String getIsJumpContentExcludeValidated() {
		return isJumpContentExcludeValidated;
	}

	public void setIsJumpContentExcludeValidated(
			String isJumpContentExcludeValidated) {
		this.isJumpContentExcludeValidated = isJumpContentExcludeValidated;
	}

	/**
	 * 跳转至未经过节点
	 */
	private String customizeUsageContentJump;

	/**
	 * First-half Jump content, declared after its Validated counterpart; its position in the file
	 * makes no difference to the property name customizeUsageContentJump.
	 */
	public String getCustomizeUsageContentJump() {
		return customizeUsageContentJump;
	}

	public void setCustomizeUsageContentJump(String customizeUsageContentJump) {
		this.customizeUsageContentJump = customizeUsageContentJump;
	}

	/**
	 * The _lang companion for the Jump content, independent of
	 * customizeUsageContentJumpValidated_lang.
	 */
	private String customizeUsageContentJump_lang;

	public String getCustomizeUsageContentJump_lang() {
		return customizeUsageContentJump_lang;
	}

	public void setCustomizeUsageContentJump_lang(
			String customizeUsageContentJump_lang) {
		this.customizeUsageContentJump_lang = customizeUsageContentJump_lang;
	}

	// 是否必填
	private String isJumpContentRequired;

	/**
	 * Jump required flag, with the same raw-text, null-until-set contract as the required flags
	 * earlier in the class.
	 */
	public String getIsJumpContentRequired() {
		return isJumpContentRequired;
	}

	public void setIsJumpContentRequired(String isJumpContentRequired) {
		this.isJumpContentRequired = isJumpContentRequired;
	}

	/**
	 * 跳转时是否执行常用意见的validated
	 */
	private String isJumpContentValidated;

	/**
	 * Jump switch of the is...ContentValidated group, stored as given like the other switches.
	 */
	public void setIsJumpContentValidated(String isJumpContentValidated) {
		this.isJumpContentValidated = isJumpContentValidated;
	}

	public String getIsJumpContentValidated() {
		return isJumpContentValidated;
	}

	/**
	 * Returns null rather than a class object, so this form names no model type to any caller that
	 * asks for one.
	 */
	@Override
	public Class getModelClass() {
		return null;
	}

}
