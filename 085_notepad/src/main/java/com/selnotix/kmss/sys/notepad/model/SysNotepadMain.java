package com.selnotix.kmss.sys.notepad.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.notepad.forms.SysNotepadMainForm;

/**
 * A personal note: its subject and text, with its creator and creation time (set by
 * SysNotepadMainDaoImp on add). The lists and the time tree show a user only his own notes.
 */
public class SysNotepadMain extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private static ModelToFormPropertyMap toFormPropertyMap;

	private String docSubject;

	private String docContent;

	@Override
	public Class<SysNotepadMainForm> getFormClass() {
		return SysNotepadMainForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("docCreateTime", new ModelConvertor_Common("docCreateTime")
					.setDateTimeType("datetime"));
			map.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}
}
