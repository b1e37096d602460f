/*
 * Hooks the mass-data form control into form saving and deleting. It claims controls whose type is
 * exactly "massData" and, for each simple property of such a control, passes the work to the
 * service bean named sysFormMassDataService, looked up on every call. On save, the value kept in
 * the extend model data under the control id goes into a separate record, and the entry is
 * replaced by that record's id, so the main form keeps only a reference. On delete, the record for
 * each control id is removed.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.massdata.spring;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlCommonProperty;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlSimpleProperty;
import com.selnotix.kmss.sys.xform.base.service.controls.massdata.ISysFormMassDataService;
import com.selnotix.kmss.sys.xform.base.service.spring.AbstractSysFormMainControlService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormMainMassDataService extends AbstractSysFormMainControlService {

	private static final Log logger = LogFactory
			.getLog(SysFormMainMassDataService.class);

	@Override
	public boolean isType(String type) {
		if (type.equals("massData"))
			return true;
		return false;
	}

	@Override
	public void convertFormToModel(
			Map.Entry<String, List<SysFormMainControlCommonProperty>> entry,
			IExtendForm form, IExtendDataModel extendDataModel) {
		ISysFormMassDataService sysFormMassDataService = (ISysFormMassDataService) SpringBeanUtil
				.getBean("sysFormMassDataService");
		ExtendDataModelInfo extendDataInfo = extendDataModel
				.getExtendDataModelInfo();
		try {
			Map<String, Object> modelData = extendDataInfo
					.getModelData();
			List<SysFormMainControlCommonProperty> pros = entry.getValue();
			for (SysFormMainControlCommonProperty conPro : pros) {
				// Properties of other kinds are skipped and keep their value in the model data.
				if (conPro instanceof SysFormMainControlSimpleProperty) {
					SysFormMainControlSimpleProperty simPro = (SysFormMainControlSimpleProperty) conPro;
					String controldId = simPro.getControlId();
					Object val = modelData.get(controldId);
					String fdId = sysFormMassDataService.update(extendDataModel,
							controldId, val);
					// Overwrites the entry in place, so after the loop the model data maps each
					// control id to a record id rather than to the raw value.
					modelData.put(controldId, fdId);
				}
			}
		} catch (Exception e) {
			logger.error("【表单机制】大数据呈现控件把记录存储到另外一张表时出错!");
			e.printStackTrace();
			// A failure on any property aborts the whole conversion as an unchecked exception
			// after logging; entries already handled still hold record ids.
			throw new RuntimeException(e);
		}

	}

	@Override
	public void delete(
			Map.Entry<String, List<SysFormMainControlCommonProperty>> entry,
			IBaseModel model) throws Exception {
		ISysFormMassDataService sysFormMassDataService = (ISysFormMassDataService) SpringBeanUtil
				.getBean("sysFormMassDataService");
		List<SysFormMainControlCommonProperty> pros = entry.getValue();
		for (SysFormMainControlCommonProperty conPro : pros) {
			if (conPro instanceof SysFormMainControlSimpleProperty) {
				SysFormMainControlSimpleProperty simPro = (SysFormMainControlSimpleProperty) conPro;
				String controldId = simPro.getControlId();
				sysFormMassDataService.delete(model, controldId);
			}
		}
	}

}
