/*
 * Extend-data service for ElecCoreFaceVerifyLog models. Each new model gets its creation time set
 * to the current moment, and form-to-model conversion is delegated to the base class.
 */
package com.selnotix.kmss.elec.core.authentication.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.elec.core.authentication.model.ElecCoreFaceVerifyLog;
import com.selnotix.kmss.elec.core.authentication.service.IElecCoreFaceVerifyLogService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

import java.util.Date;

/**
 * 人脸识别(日志)业务接口实现
 *
 */
public class ElecCoreFaceVerifyLogServiceImp extends ExtendDataServiceImp implements IElecCoreFaceVerifyLogService {


    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context)
            throws Exception {
        // The base conversion runs first. The model it returns, which may differ from the
        // argument, is what this method returns.
        model = super.convertBizFormToModel(form, model, context);
        if (model instanceof ElecCoreFaceVerifyLog) {
            ElecCoreFaceVerifyLog log = (ElecCoreFaceVerifyLog) model;
        }
        return model;
    }

    @Override
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        // Only the creation time is set here; log models get no alteration time at creation.
        ElecCoreFaceVerifyLog elecCoreFaceVerifyLog = new ElecCoreFaceVerifyLog();
        elecCoreFaceVerifyLog.setDocCreateTime(new Date());
        return elecCoreFaceVerifyLog;
    }

    @Override
    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
            throws Exception {
        ElecCoreFaceVerifyLog elecCoreFaceVerifyLog = (ElecCoreFaceVerifyLog) model;
    }

}
