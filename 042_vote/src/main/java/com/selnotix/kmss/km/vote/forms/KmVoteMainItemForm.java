/*
 * Holds one vote option's fields as submitted strings, plus any uploaded option image files, and
 * describes how they convert into a KmVoteMainItem model. The framework calls reset to clear the
 * fields before request values are bound. It then reads getToModelPropertyMap to copy the form
 * into the model. In that map the string fdVoteId is turned into the owning KmVoteMain and set on
 * the model's fdVote property. KmVoteMainItem.getToFormPropertyMap performs the reverse step, from
 * fdVote.fdId back to fdVoteId.
 */
package com.selnotix.kmss.km.vote.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.vote.model.KmVoteMain;
import com.selnotix.kmss.km.vote.model.KmVoteMainItem;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 选项 Form
 * 
 */
public class KmVoteMainItemForm extends ExtendForm {
	private static final long serialVersionUID = 1L;
	private String fdName = null;

	private String fdVoteItemNum = null;

	private String fdVoteId = null;

	private String fdVoteItemRate = null;

	private String fdColor = null;
	
	private String fdUrl = null;

    /**
     * Uploaded image files for the option, held in an AutoArrayList built with FormFile as its
     * element type; reset does not clear this list.
     */
    protected AutoArrayList optionImageFiles = new AutoArrayList(
            FormFile.class);

	public AutoArrayList getOptionImageFiles() {
        return optionImageFiles;
    }

    public void setOptionImageFiles(AutoArrayList optionImageFiles) {
        this.optionImageFiles = optionImageFiles;
    }
    
    protected String fdAttId;

    public String getFdAttId() {
        return fdAttId;
    }

    public void setFdAttId(String fdAttId) {
        this.fdAttId = fdAttId;
    }

	public String getFdName() {
		// Each double quote is swapped for a single quote, and the result is written back into the
		// field, so the change persists after the first read. For example, a"b becomes a'b. Values
		// that StringUtil.isNotNull rejects are returned unchanged.
		if(StringUtil.isNotNull(fdName)){
			fdName = fdName.replaceAll("\"", "'");
		}
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdVoteItemNum() {
		return fdVoteItemNum;
	}

	public void setFdVoteItemNum(String fdVoteItemNum) {
		this.fdVoteItemNum = fdVoteItemNum;
	}

	public String getFdVoteId() {
		return fdVoteId;
	}
    public void setFdUrl(String fdUrl) {
    	this.fdUrl = fdUrl;
    }
    public String getFdUrl() { 
			return fdUrl;
    }
	public void setFdVoteId(String fdVoteId) {
		this.fdVoteId = fdVoteId;
	}

	public String getFdVoteItemRate() {
		return fdVoteItemRate;
	}

	public void setFdVoteItemRate(String fdVoteItemRate) {
		this.fdVoteItemRate = fdVoteItemRate;
	}

	public String getFdColor() {
		return fdColor;
	}

	public void setFdColor(String fdColor) {
		this.fdColor = fdColor;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdVoteItemNum = null;
		fdVoteId = null;
		// Unlike the other fields, the rate is reset to the text "0.00%" instead of null, so a
		// freshly reset form shows a zero percentage.
		fdVoteItemRate = "0.00%";
		fdColor = null;
		fdUrl = null;
		fdAttId = null;
		// The subclass fields are cleared first, and then the parent resets its own state.
		super.reset(mapping, request);
	}

	public Class<KmVoteMainItem > getModelClass() {
		return KmVoteMainItem .class;
	}

	/**
	 * Cached per instance, not static, so each form object builds its own map on first use.
	 */
	private FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built once: the parent's entries are copied first, and then fdVoteId is added. Its
		// converter looks up a KmVoteMain by the id string and stores it in the model property
		// fdVote.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdVoteId", new FormConvertor_IDToModel(
					"fdVote", KmVoteMain.class));
		}
		return toModelPropertyMap;
	}

}
