/*
 * Gives empty implementations of the ISysFormMainControlService callbacks for form-to-model
 * conversion, save and delete, so a subclass overrides only the ones it needs. Each callback
 * receives a map entry whose value is a list of SysFormMainControlCommonProperty objects, along
 * with the form or model being processed.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.xform.base.service.ISysFormMainControlService;
import com.selnotix.kmss.sys.xform.base.service.bean.SysFormMainControlCommonProperty;

import java.util.List;
import java.util.Map;

public abstract class AbstractSysFormMainControlService implements ISysFormMainControlService {

    @Override
    public void convertFormToModel(Map.Entry<String, List<SysFormMainControlCommonProperty>> entry, IExtendForm form, IExtendDataModel extendDataModel) {
    }

    @Override
    public void onSave(Map.Entry<String, List<SysFormMainControlCommonProperty>> entry, IBaseModel model) throws Exception {
    }

    @Override
    public void delete(Map.Entry<String, List<SysFormMainControlCommonProperty>> entry, IBaseModel model) throws Exception {
    }
}
