/*
 * Records which main-data entries a saved form document points to through its relation-choose
 * controls, and removes those records when the document is deleted. onSave fetches the
 * sysFormMainDataUseService bean and builds one SysFormMainDataUseData for the document.
 * parseRelationChooseControl then adds a use model for each selected id, from every property, into
 * that shared object, which is passed to addUses in a single call. delete ignores the control
 * entries and removes every use recorded for the document id.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relationchoose;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlCommonProperty;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlSimpleProperty;
import com.selnotix.kmss.sys.xform.base.service.spring.AbstractSysFormMainControlService;
import com.selnotix.kmss.sys.xform.maindata.interfaces.SysFormMainDataUseData;
import com.selnotix.kmss.sys.xform.maindata.interfaces.SysFormMainDataUseModel;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataUseService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

/**
 * 关联选择页面控件处理
 * 
 */
public class SysFormMainRelationChooseService extends AbstractSysFormMainControlService {

	@Override
	public boolean isType(String type) {
		// Matches only the exact type string relationChoose; a null type throws a
		// NullPointerException here.
		if (type.equals("relationChoose")) {
			return true;
		}
		return false;
	}

	@Override
    public void onSave(Map.Entry<String, List<SysFormMainControlCommonProperty>> entry, IBaseModel model) throws Exception {
		List<SysFormMainControlCommonProperty> pros = entry.getValue(); 
		ISysFormMainDataUseService sysFormMainDataUseService = (ISysFormMainDataUseService)SpringBeanUtil.getBean("sysFormMainDataUseService");
		// There is one use record per document, keyed by its id and model class name, and all
		// controls in the entry add to it before it is saved.
		SysFormMainDataUseData useData = new SysFormMainDataUseData(model.getFdId(), model.getClass().getName());
		useData.setRelateWay("xform");
		for(SysFormMainControlCommonProperty pro: pros) {
			parseRelationChooseControl(pro, useData);
		}
		sysFormMainDataUseService.addUses(useData);
	}

	/**
	 * Works by mutating useData: the returned object is the same instance, and the caller ignores
	 * it. Non-simple properties, empty values and controls without a selected id leave useData
	 * unchanged.
	 */
	private SysFormMainDataUseData parseRelationChooseControl(
			SysFormMainControlCommonProperty pro, SysFormMainDataUseData useData) throws Exception {
		if (pro instanceof SysFormMainControlSimpleProperty) {
			SysFormMainControlSimpleProperty simplePro =
					(SysFormMainControlSimpleProperty) pro;
			if (StringUtil.isNull(String.valueOf(simplePro.getValue()))) {
				return useData;
			}
			String controlId = simplePro.getControlId();
			JSONObject multiVal = simplePro.getMultiValue();
			// The id key is checked for presence, but the model name and source id keys below are
			// read without such a check.
			if (!multiVal.containsKey(controlId + "_dataFdId")) {
				return useData;
			}
			String dataFdId = multiVal.getString(controlId + "_dataFdId");
			if (StringUtil.isNull(dataFdId)) {
				return useData;
			}
			// Several selections arrive as one semicolon-joined string. For example, "a;b" with
			// model name M yields two use models, (a, M) and (b, M), both tagged with the same
			// data source id.
			String[] dataFdIdArr = dataFdId.split(";");
			String dataModelName = multiVal.getString(controlId + "_dataModelName");
			String dataSourceId = multiVal.getString(controlId + "_dataSourceId");
            // The set is created once and stored back on useData, so later properties in the loop
            // add to the same set.
            Set<SysFormMainDataUseModel> mainDataModelSet = useData.getMainDataModelSet();
			if (mainDataModelSet == null) {
                mainDataModelSet = new HashSet<>();
				useData.setMainDataModelSet(mainDataModelSet);
			}
			for (int i = 0; i < dataFdIdArr.length; i++) {
			    SysFormMainDataUseModel useModel 
			    	= new SysFormMainDataUseModel(dataFdIdArr[i], dataModelName);
			    useModel.setMainDataDefinitionId(dataSourceId);
				mainDataModelSet.add(useModel);
			}
			return useData;
		} 
		return useData;
	}

	@Override
	public void delete(Map.Entry<String, List<SysFormMainControlCommonProperty>> entry, IBaseModel model) throws Exception {
		ISysFormMainDataUseService sysFormMainDataUseService = (ISysFormMainDataUseService)SpringBeanUtil.getBean("sysFormMainDataUseService");
		sysFormMainDataUseService.deleteByDocId(model.getFdId());
	}
}
