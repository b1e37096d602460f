/*
 * Persistent model of one vote option: its name, link, attachment id, vote count, position and the
 * vote that owns it. For model-to-form conversion it adds one mapping to the parent's. That
 * mapping copies the owning vote's id into the form field fdVoteId, the reverse of the converter
 * in KmVoteMainItemForm.
 */
package com.selnotix.kmss.km.vote.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.vote.forms.KmVoteMainItemForm;

public class KmVoteMainItem extends BaseModel {

    private static final long serialVersionUID = 1L;
    protected String fdAttId;

    public String getFdAttId() {
        return fdAttId;
    }

    public void setFdAttId(String fdAttId) {
        this.fdAttId = fdAttId;
    }

    protected String fdName = null;
	
	protected String fdUrl = null;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	/**
	 * A Long here starting at zero, while the matching form field holds the count as a string.
	 */
	protected Long fdVoteItemNum = new Long(0);

	protected KmVoteMain fdVote = null;

	protected Integer fdIndex = null;

	public Integer getFdIndex() {
		return fdIndex;
	}

	public void setFdIndex(Integer fdIndex) {
		this.fdIndex = fdIndex;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Long getFdVoteItemNum() {
		return fdVoteItemNum;
	}

	public void setFdVoteItemNum(Long fdVoteItemNum) {
		this.fdVoteItemNum = fdVoteItemNum;
	}

	public KmVoteMain getFdVote() {
		return fdVote;
	}

	public void setFdVote(KmVoteMain fdVote) {
		this.fdVote = fdVote;
	}

	public Class<KmVoteMainItemForm> getFormClass() {
		return KmVoteMainItemForm.class;
	}

	/**
	 * Static, so the map is built once and shared by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// This mapping follows the fdVote reference to read its id, so the form receives only
			// the vote's id string and not the vote itself.
			toFormPropertyMap.put("fdVote.fdId", "fdVoteId");
		}
		return toFormPropertyMap;
	}

}
