/*
 * Base model that gives a pair of views one name, one owning modeling model (modelMain) and one
 * reader list, and builds the map used to copy these into a form. The map is made on first use and
 * reused for every instance and every subclass.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataAbstract;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A view shared by PC and mobile: one name and reader list for a pair of views of a modeling model. Subclasses hold the pair.
 */
public abstract class ModelingPcAndMobile extends ModelingFieldMappingDataAbstract {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private ModelingAppModel modelMain;

	/**
	 * Starts as an empty list, so getReaders returns null only after setReaders(null).
	 */
	private List<SysOrgElement> readers = new ArrayList<SysOrgElement>();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public ModelingAppModel getModelMain() {
		return modelMain;
	}

	public void setModelMain(ModelingAppModel modelMain) {
		this.modelMain = modelMain;
	}

	public List<SysOrgElement> getReaders() {
		return readers;
	}

	public void setReaders(List<SysOrgElement> readers) {
		this.readers = readers;
	}

	/**
	 * Static and private, so one map serves this class and all its subclasses.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call, then returned as is; the map is filled completely before being
		// stored, so the field only ever holds a finished map.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Base entries are copied first, so the puts below replace any base entry with the
			// same key.
			map.putAll(super.getToFormPropertyMap());
			// Turns the reader list into the readerIds and readerNames form values, taken from
			// each reader's fdId and deptLevelNames.
			map.put("readers", new ModelConvertor_ModelListToString("readerIds:readerNames", "fdId:deptLevelNames"));
			map.put("modelMain.fdId", "modelMainId");
			map.put("modelMain.fdName", "modelMainName");
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			// The creation time goes to the form in datetime format, not as a bare date.
			map.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
