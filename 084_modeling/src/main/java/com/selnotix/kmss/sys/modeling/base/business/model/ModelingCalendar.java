/*
 * Calendar business scenario: adds separate PC and mobile reader lists to the base scenario,
 * extends the parent's property map with both lists, and gets its field mappings from
 * MappingCalendarUtil.
 */
package com.selnotix.kmss.sys.modeling.base.business.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingCalendarForm;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.util.MappingCalendarUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

public class ModelingCalendar extends ModelingBusinessAbstract{
	
	/**
     * PC端企业检索机制 搜索范围
     */
    private List<SysOrgElement> pcAuthReaders = new ArrayList<SysOrgElement>();

	/**
     * 移动端企业检索机制 搜索范围
     */
    private List<SysOrgElement> mobileAuthReaders = new ArrayList<SysOrgElement>();
    
	@Override
	public Class getFormClass() {
		return ModelingCalendarForm.class;
	}

	/**
	 * This static field is separate from the parent's map. It is created on the first call and
	 * then shared by every calendar instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are copied first and the two reader entries are added after
			// them, so the calendar's entry would win on any shared key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Both reader lists follow the same pattern as authSearchReaders: ids come from fdId
			// and names from deptLevelNames, written to paired id and name form fields.
			toFormPropertyMap.put("pcAuthReaders", new ModelConvertor_ModelListToString(
	                "pcAuthReaderIds:pcAuthReaderNames", "fdId:deptLevelNames"));
			toFormPropertyMap.put("mobileAuthReaders", new ModelConvertor_ModelListToString(
                    "mobileAuthReaderIds:mobileAuthReaderNames", "fdId:deptLevelNames"));
		}
		return toFormPropertyMap;
	}

	@Override
	public List<ModelingFieldMapping> createFieldMapping() {
		// A new MappingCalendarUtil is built around this calendar on every call, so no mapping
		// list is cached here.
		MappingCalendarUtil mappingCalendarUtil = new MappingCalendarUtil(this);
		return mappingCalendarUtil.fieldMappings();
	}

	public List<SysOrgElement> getPcAuthReaders() {
		return pcAuthReaders;
	}

	public void setPcAuthReaders(List<SysOrgElement> pcAuthReaders) {
		this.pcAuthReaders = pcAuthReaders;
	}

	public List<SysOrgElement> getMobileAuthReaders() {
		return mobileAuthReaders;
	}

	public void setMobileAuthReaders(List<SysOrgElement> mobileAuthReaders) {
		this.mobileAuthReaders = mobileAuthReaders;
	}

}
