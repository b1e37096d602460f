/*
 * Holds one model-backed replacement registered by NotifyReplace.addReplaceModel: the placeholder
 * key, the model object and the property name to read. Because toJson reads the property only when
 * it runs, the entry reflects the model's state at that moment.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

public class NotifyReplaceModel {

	private String replaceKey;

	private IBaseModel model;

	private String langPropName;

	public NotifyReplaceModel(String replaceKey, IBaseModel model, String langPropName) {
		this.replaceKey = replaceKey;
		this.model = model;
		this.langPropName = langPropName;

	}

	public String getReplaceKey() {
		return replaceKey;
	}

	public void setReplaceKey(String replaceKey) {
		this.replaceKey = replaceKey;
	}

	public IBaseModel getModel() {
		return model;
	}

	public void setModel(IBaseModel model) {
		this.model = model;
	}

	public String getLangPropName() {
		return langPropName;
	}

	public void setLangPropName(String langPropName) {
		this.langPropName = langPropName;
	}
}
