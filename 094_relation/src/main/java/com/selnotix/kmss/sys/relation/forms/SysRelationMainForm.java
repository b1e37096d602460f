/*
 * Form for the main relation record, built on BaseCoreInnerForm. It holds free-text extra links, a
 * parameter string, a description subject and content, and a list of entry sub-forms. The extra
 * links arrive as one string in fdOtherUrl. getOtherUrlList parses that string into rows of
 * pipe-separated columns, and getOtherUrlNoPattern returns it with CRLF line breaks turned into
 * <br>. On conversion, the property map sends the entry sub-form list to the model's
 * fdRelationEntries.
 */
package com.selnotix.kmss.sys.relation.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysRelationMainForm extends BaseCoreInnerForm {
	private static final long serialVersionUID = -6558500206828525902L;

	private String fdOtherUrl = null;

	public String getFdOtherUrl() {
		return fdOtherUrl;
	}

	public void setFdOtherUrl(String fdOtherUrl) {
		this.fdOtherUrl = fdOtherUrl;
	}

	private List<String[]> otherUrlList = new ArrayList<String[]>();

	public List<String[]> getOtherUrlList() {
		// When StringUtil.isNull holds for fdOtherUrl, a new empty list is returned and the
		// otherUrlList field is left untouched.
		if (StringUtil.isNull(fdOtherUrl))
			return new ArrayList<String[]>();
		// The value is split on <br> first, and CRLF is tried only when that yields one piece or
		// fewer. So a value containing both separators is split on <br> only. For example,
		// "a|b\r\nc|d" has no <br>, gives one piece, and is re-split into "a|b" and "c|d".
		String[] urlList = fdOtherUrl.split("<br>");
		if (urlList.length <= 1) {
			urlList = fdOtherUrl.split("\r\n");
		}
		// rebuild on every call so repeated reads do not duplicate entries
		otherUrlList = new ArrayList<String[]>();
		for (int i = 0; i < urlList.length; i++) {
			// Each line is split on a literal pipe, escaped because split takes a regex, so "a|b"
			// becomes {"a","b"} and a line without a pipe becomes a one-element array.
			otherUrlList.add(urlList[i].split("\\|"));
		}
		return otherUrlList;
	}

	private String otherUrlNoPattern = null;

	/**
	 * Replaces each CRLF with <br> when fdOtherUrl has text. Otherwise the field keeps whatever it
	 * held before, which is null after reset.
	 */
	public String getOtherUrlNoPattern() {
		if (StringUtil.isNotNull(fdOtherUrl)) {
			otherUrlNoPattern = fdOtherUrl.replaceAll("\r\n", "<br>");
		}
		return otherUrlNoPattern;
	}

	private String fdParameter;

	public String getFdParameter() {
		return fdParameter;
	}

	public void setFdParameter(String fdParameter) {
		this.fdParameter = fdParameter;
	}

	private String fdDesSubject;

	private String fdDesContent;

	public String getFdDesSubject() {
		return fdDesSubject;
	}

	public void setFdDesSubject(String fdDesSubject) {
		this.fdDesSubject = fdDesSubject;
	}

	public String getFdDesContent() {
		return fdDesContent;
	}

	public void setFdDesContent(String fdDesContent) {
		this.fdDesContent = fdDesContent;
	}

	private AutoArrayList sysRelationEntryFormList = new AutoArrayList(
			SysRelationEntryForm.class);

	public AutoArrayList getSysRelationEntryFormList() {
		return sysRelationEntryFormList;
	}

	public void setSysRelationEntryFormList(
			AutoArrayList sysRelationEntryFormList) {
		this.sysRelationEntryFormList = sysRelationEntryFormList;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdOtherUrl = null;
		this.otherUrlList = new ArrayList<String[]>();
		this.otherUrlNoPattern = null;
		// fdParameter is reset to an empty string rather than null.
		this.fdParameter = "";
		this.fdDesSubject = null;
		this.fdDesContent = null;
		this.sysRelationEntryFormList = new AutoArrayList(
				SysRelationEntryForm.class);
		super.reset(mapping, request);
	}

	private static FormToModelPropertyMap formToModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (formToModelPropertyMap == null) {
			// The fdRelationEntries rule is added to the map object that the parent returns, and
			// that object is then kept in this static field for all instances.
			formToModelPropertyMap = super.getToModelPropertyMap();
			formToModelPropertyMap.put("sysRelationEntryFormList",
					new FormConvertor_FormListToModelList("fdRelationEntries",
							"sysRelationMain"));
		}
		return formToModelPropertyMap;
	}

	public Class<?> getModelClass() {
		return SysRelationMain.class;
	}
}
