/*
 * Carries one vote record between request and model: the creation time, the chosen option ids and
 * names, the creator, the vote and a comment, all as strings. reset sets every one of these fields
 * to null before binding and then defers to the parent reset. getToModelPropertyMap extends the
 * parent's mapping with two id-to-entity converters. docCreatorId becomes a SysOrgElement on
 * docCreator, and kmVoteMainId becomes a KmVoteMain on kmVoteMain. All other fields fall through
 * to whatever the parent map does with them.
 */
package com.selnotix.kmss.km.vote.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.vote.model.KmVoteMain;
import com.selnotix.kmss.km.vote.model.KmVoteRecord;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 投票记录 Form
 */
public class KmVoteRecordForm extends ExtendForm {
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

    /**
     * Option ids and names are each kept as one string; this class adds no converter for either,
     * so neither is turned into entities here.
     */
    protected String fdMainItemIds = null;
    
	protected String fdMainItemNames;

	public String getFdMainItemIds() {
        return fdMainItemIds;
    }

    public void setFdMainItemIds(String fdMainItemIds) {
        this.fdMainItemIds = fdMainItemIds;
    }

    public String getFdMainItemNames() {
		return fdMainItemNames;
	}

	public void setFdMainItemNames(String fdMainItemNames) {
		this.fdMainItemNames = fdMainItemNames;
	}

	protected String docCreatorId = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	protected String docCreatorName = null;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	protected String kmVoteMainId = null;

	public String getKmVoteMainId() {
		return kmVoteMainId;
	}

	public void setKmVoteMainId(String kmVoteMainId) {
		this.kmVoteMainId = kmVoteMainId;
	}

	protected String kmVoteMainName = null;

	public String getKmVoteMainName() {
		return kmVoteMainName;
	}

	public void setKmVoteMainName(String kmVoteMainName) {
		this.kmVoteMainName = kmVoteMainName;
	}
	
	
	/**
	 * No converter is added for the comment id, unlike the creator and vote ids below.
	 */
	protected String kmVoteCommentId = null;

	public String getKmVoteCommentId() {
		return kmVoteCommentId;
	}

	public void setKmVoteCommentId(String kmVoteCommentId) {
		this.kmVoteCommentId = kmVoteCommentId;
	}

	protected String kmVoteCommentName = null;

	public String getKmVoteCommentName() {
		return kmVoteCommentName;
	}

	public void setKmVoteCommentName(String kmVoteCommentName) {
		this.kmVoteCommentName = kmVoteCommentName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docCreateTime = null;
        fdMainItemIds = null;
		fdMainItemNames = null;
		docCreatorId = null;
		docCreatorName = null;
		kmVoteMainId = null;
		kmVoteMainName = null;
		kmVoteCommentId = null;
		kmVoteCommentName = null;
		super.reset(mapping, request);
	}

	/**
	 * Tells the conversion framework which model type this form maps to, using a raw Class return
	 * type.
	 */
	public Class getModelClass() {
		return KmVoteRecord.class;
	}

	/**
	 * Static, so one map is built and then shared by every instance of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// On the first call, the parent's entries are copied and then two id converters are added.
		// Later calls return the same map object.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel(
					"docCreator", SysOrgElement.class));
			toModelPropertyMap.put("kmVoteMainId", new FormConvertor_IDToModel(
					"kmVoteMain", KmVoteMain.class));
		}
		return toModelPropertyMap;
	}

}
