/*
 * Abstract form base for the PC-and-mobile view forms, keeping all values as strings. It holds the
 * owning model's id and name, a name, and ids, names and config strings for a PC view and a mobile
 * view. It also holds reader ids and names and the creator fields. getToModelPropertyMap builds,
 * once per instance, the mapping that turns the form into a model. Subclasses supply the model
 * class, call this mapping and add their own entries to it.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public abstract class ModelingPcAndMobileForm
		extends ExtendForm {
	protected String modelMainId;
	protected String modelMainName;
	protected String fdName;
	protected String pcViewId;
	protected String pcViewName;
	protected String mobileViewId;
	protected String mobileViewName;
	/**
	 * Reader ids kept as one string, which the mapping converts into a readers list of
	 * SysOrgElement; readerNames is the matching display text.
	 */
	protected String readerIds = null;

	public String getReaderIds() {
		return readerIds;
	}

	public void setReaderIds(String readerIds) {
		this.readerIds = readerIds;
	}

	protected String readerNames = null;
	protected String docCreatorId;
	protected String docCreatorName;
	protected String docCreateTime;

	/**
	 * Cached mapping, built on the first getToModelPropertyMap call and then reused. It is
	 * private, so each subclass keeps its own separate cache.
	 */
	private FormToModelPropertyMap toModelPropertyMap;
	protected String pcViewCfg;
	protected String mobileViewCfg;

	public String getReaderNames() {
		return readerNames;
	}

	public void setReaderNames(String readerNames) {
		this.readerNames = readerNames;
	}

	/**
	 * Only the model id and the two reader fields are cleared here, before the inherited reset
	 * runs. Other fields keep whatever they held unless the parent reset clears them.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		modelMainId = null;
		readerIds = null;
		readerNames = null;
		super.reset(mapping, request);
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from a copy of the parent's entries, then adds this class's own entries.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The form holds the creation time as a String, and it is marked no-convert here
			// instead of getting a convertor like the id fields below.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// modelMainId resolves as a single id into a ModelingAppModel on the modelMain
			// property. readerIds below resolves as a list of ids into SysOrgElement objects on
			// readers.
			toModelPropertyMap.put("modelMainId",
					new FormConvertor_IDToModel("modelMain",
							ModelingAppModel.class));
			toModelPropertyMap.put("readerIds",
					new FormConvertor_IDsToModelList("readers",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
	}

	public String getModelMainId() {
		return modelMainId;
	}

	public void setModelMainId(String modelMainId) {
		this.modelMainId = modelMainId;
	}

	public String getModelMainName() {
		return modelMainName;
	}

	public void setModelMainName(String modelMainName) {
		this.modelMainName = modelMainName;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getPcViewId() {
		return pcViewId;
	}

	public void setPcViewId(String pcViewId) {
		this.pcViewId = pcViewId;
	}

	public String getPcViewName() {
		return pcViewName;
	}

	public void setPcViewName(String pcViewName) {
		this.pcViewName = pcViewName;
	}

	public String getMobileViewId() {
		return mobileViewId;
	}

	public void setMobileViewId(String mobileViewId) {
		this.mobileViewId = mobileViewId;
	}

	public String getMobileViewName() {
		return mobileViewName;
	}

	public void setMobileViewName(String mobileViewName) {
		this.mobileViewName = mobileViewName;
	}

	public String getPcViewCfg() {
		return pcViewCfg;
	}

	public void setPcViewCfg(String pcViewCfg) {
		this.pcViewCfg = pcViewCfg;
	}

	public String getMobileViewCfg() {
		return mobileViewCfg;
	}

	public void setMobileViewCfg(String mobileViewCfg) {
		this.mobileViewCfg = mobileViewCfg;
	}

}
