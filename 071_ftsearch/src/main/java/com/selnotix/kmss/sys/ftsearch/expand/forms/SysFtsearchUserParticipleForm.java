/*
 * Form for one user-defined word and its part of speech, plus creator name and creation time.
 * reset clears all four fields before the base reset. Its property map is the base map with
 * docCreateTime added as a no-convert property.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchUserParticiple;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 用户自定义分词表单；创建者与创建时间只作显示
 */
public class SysFtsearchUserParticipleForm extends ExtendForm {

	protected String fdParticiple = null;

	protected String fdPartOfSpeech = null;

	protected String docCreatorName = null;

	protected String docCreateTime = null;

	public String getFdParticiple() {
		return fdParticiple;
	}

	public void setFdParticiple(String fdParticiple) {
		this.fdParticiple = fdParticiple;
	}

	public String getFdPartOfSpeech() {
		return fdPartOfSpeech;
	}

	public void setFdPartOfSpeech(String fdPartOfSpeech) {
		this.fdPartOfSpeech = fdPartOfSpeech;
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

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdParticiple = null;
		fdPartOfSpeech = null;
		docCreatorName = null;
		docCreateTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysFtsearchUserParticiple.class;
	}

	/**
	 * Static and built lazily on first call, so all instances share one map; the unsynchronized
	 * check may build it twice, with the same content.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Matches the display-only creation time: docCreateTime is marked no-convert on top of
			// the base mappings.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
		}
		return toModelPropertyMap;
	}
}
