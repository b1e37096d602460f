/*
 * Holds a comment as strings for KmsCommentMain: target model id and name, content, commentator,
 * creation time, parent comment and that comment's replyer. The property map copies the parent's
 * mappings and adds converters for the commentator and parent replyer ids to SysOrgElement. The
 * name fields get no converter. reset clears every field, including hasParentReply, before the
 * parent reset.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.kms.common.model.KmsCommentMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmsCommentMainForm extends BaseCoreInnerForm {
	private static final long serialVersionUID = -4511567675985179854L;
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected String fdModelId = null;

	/**
	 * Overrides the parent's accessors so the value lives in this class's own field.
	 */
	@Override
	public String getFdModelId() {
		return fdModelId;
	}

	@Override
	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	protected String fdModelName = null;

	@Override
	public String getFdModelName() {
		return fdModelName;
	}

	@Override
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	protected String fdCommentContent = null;

	public String getFdCommentContent() {
		return fdCommentContent;
	}

	public void setFdCommentContent(String fdCommentContent) {
		this.fdCommentContent = fdCommentContent;
	}

	protected String docCommentatorId = null;

	public String getDocCommentatorId() {
		return docCommentatorId;
	}

	public void setDocCommentatorId(String docCommentatorId) {
		this.docCommentatorId = docCommentatorId;
	}

	protected String docCommentatorName = null;

	public String getDocCommentatorName() {
		return docCommentatorName;
	}

	public void setDocCommentatorName(String docCommentatorName) {
		this.docCommentatorName = docCommentatorName;
	}

	protected String fdParentId = null;

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	/**
	 * The replyer of the parent comment, mapped onto docParentReplyer by the property map.
	 */
	protected String docParentReplyerId = null;

	public String getDocParentReplyerId() {
		return docParentReplyerId;
	}

	public void setDocParentReplyerId(String docParentReplyerId) {
		this.docParentReplyerId = docParentReplyerId;
	}

	protected String docParentReplyerName = null;

	public String getDocParentReplyerName() {
		return docParentReplyerName;
	}

	public void setDocParentReplyerName(String docParentReplyerName) {
		this.docParentReplyerName = docParentReplyerName;
	}

	/**
	 * Starts as false, but reset sets it to null, so a reader after a reset sees null rather than
	 * false.
	 */
	private Boolean hasParentReply = false;
	public Boolean getHasParentReply() {
		return hasParentReply;
	}
	public void setHasParentReply(Boolean hasParentReply) {
		this.hasParentReply = hasParentReply;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docCreateTime = null;
		fdModelId = null;
		fdModelName = null;
		fdCommentContent = null;
		docCommentatorId = null;
		docCommentatorName = null;
		docParentReplyerId = null;
		docParentReplyerName = null;
		fdParentId = null;
		hasParentReply = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return KmsCommentMain.class;
	}

	/**
	 * Static, so it is built once on first use and reused by every instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Converted by FormConvertor_IDToModel into a SysOrgElement set on the docCommentator
			// property.
			toModelPropertyMap.put("docCommentatorId",
					new FormConvertor_IDToModel("docCommentator",
							SysOrgElement.class));
			// Same conversion for the parent replyer, onto docParentReplyer.
			toModelPropertyMap.put("docParentReplyerId",
					new FormConvertor_IDToModel("docParentReplyer",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
