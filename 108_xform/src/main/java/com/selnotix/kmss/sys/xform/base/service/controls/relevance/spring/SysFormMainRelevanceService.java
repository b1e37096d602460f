/*
 * Hooks the relevance control into form saving. For controls of type relevance, onSave fetches the
 * sysFormRelevanceService bean and runs its save-time validation on each simple property in the
 * entry.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relevance.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlCommonProperty;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlSimpleProperty;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.ISysFormRelevanceService;
import com.selnotix.kmss.sys.xform.base.service.spring.AbstractSysFormMainControlService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;
import java.util.Map;

public class SysFormMainRelevanceService
		extends AbstractSysFormMainControlService {

	@Override
	public boolean isType(String type) {
		// The match is exact and case-sensitive, and a null type throws a NullPointerException.
		if (type.equals("relevance")) { //Relevance 为控件类型
			return true;
		}
		return false;
	}

	@Override
    public void onSave(Map.Entry<String, List<SysFormMainControlCommonProperty>> entry, IBaseModel model) throws Exception {
		ISysFormRelevanceService sysFormRelevanceService = (ISysFormRelevanceService) SpringBeanUtil
				.getBean("sysFormRelevanceService");
		List<SysFormMainControlCommonProperty> pros = entry.getValue();
		for (SysFormMainControlCommonProperty pro : pros) {
			// Only simple properties are passed to validateDataInSave; any other property type in
			// the list is skipped without a check.
			if (pro instanceof SysFormMainControlSimpleProperty) {
                SysFormMainControlSimpleProperty simPro = (SysFormMainControlSimpleProperty) pro;
				sysFormRelevanceService.validateDataInSave(simPro, model);
			}
		}
	}


}
