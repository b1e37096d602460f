/*
 * Saves help catalog entries and keeps their link to a help config record correct on both sides.
 * The form-based update first detaches the config the stored entry pointed at when the form names
 * a different one: it marks that config inactive and clears its catalog id. It then converts the
 * form and passes the model to the model-based update. That update stores any text content as a
 * .txt attachment, marks the linked config active, points it back at this entry, and saves the
 * entry.
 */
package com.selnotix.kmss.sys.help.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.help.forms.SysHelpCatelogForm;
import com.selnotix.kmss.sys.help.model.SysHelpCatelog;
import com.selnotix.kmss.sys.help.model.SysHelpConfig;
import com.selnotix.kmss.sys.help.service.ISysHelpCatelogService;
import com.selnotix.kmss.sys.help.service.ISysHelpConfigService;
import com.selnotix.kmss.sys.help.util.SysHelpConvertUtil;
import com.selnotix.kmss.sys.help.util.SysHelpUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

/**
 * 帮助目录业务接口实现
 *
 */
public class SysHelpCatelogServiceImp extends ExtendDataServiceImp implements
        ISysHelpCatelogService {

    /**
     * Set through setSysHelpConfigService; every config change this class makes is saved through
     * it.
     */
    public ISysHelpConfigService sysHelpConfigService;

    @Override
    public void update(IExtendForm form, RequestContext requestContext)
            throws Exception {
        // The stored entry, read before convertFormToModel runs, is what tells which config was
        // linked before this edit.
        SysHelpCatelog sysHelpCatelog = (SysHelpCatelog) this
                .findByPrimaryKey(form.getFdId());
        if (sysHelpCatelog.getSysHelpConfig() != null) {
            String fdConfigId = sysHelpCatelog.getSysHelpConfig().getFdId();
            if (StringUtil.isNotNull(fdConfigId)) {
                SysHelpCatelogForm sysHelpCatelogForm = (SysHelpCatelogForm) form;
                // When the config id is unchanged nothing happens here, and the model update below
                // saves that config again as active.
                if (!fdConfigId.equals(sysHelpCatelogForm.getFdConfigId())) {
                    SysHelpConfig sysHelpConfig = sysHelpCatelog
                            .getSysHelpConfig();
                    sysHelpConfig.setSysHelpCatelogId(null);
                    sysHelpConfig.setFdStatus(false);
                    sysHelpConfigService.update(sysHelpConfig);
                }
            }
        }
        // Falls back to the service's own model name when the form's model class name is empty.
        String modelName = form.getModelClass().getName();
        modelName = StringUtil.isNotNull(modelName) ? modelName
                : this.getModelName();
        UserOperHelper.logUpdate(modelName);
        IBaseModel model = this.convertFormToModel(form, null, requestContext);
        // Goes to the update(IBaseModel) override below, so the new config link and the content
        // attachment are handled there.
        this.update(model);
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        SysHelpCatelog sysHelpCatelog = (SysHelpCatelog) modelObj;
        // For example, subject "Guide" gives an attachment named "Guide.txt". The id that
        // stringToAtt returns replaces fdAttId, and an empty content leaves fdAttId unchanged.
        if (StringUtil.isNotNull(sysHelpCatelog.getDocContent())) {
            SysHelpConvertUtil sysHelpConvertUtil = new SysHelpConvertUtil();
            String fdAttId = sysHelpConvertUtil.stringToAtt(
                    sysHelpCatelog.getFdId(), ModelUtil
                            .getModelClassName(sysHelpCatelog),
                    sysHelpCatelog.getDocContent(),
                    sysHelpCatelog.getDocSubject() + ".txt");
            sysHelpCatelog.setFdAttId(fdAttId);
        }
        // Runs on every save, so a linked config is marked active again even when the link did not
        // change.
        SysHelpConfig sysHelpConfig = sysHelpCatelog.getSysHelpConfig();
        if (sysHelpConfig != null) {
            sysHelpConfig.setFdStatus(true);
            sysHelpConfig.setSysHelpCatelogId(sysHelpCatelog.getFdId());
            sysHelpConfigService.update(sysHelpConfig);
        }
        super.update(sysHelpCatelog);
    }

    @Override
    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        // The creation time is set before request values are applied through
        // SysHelpUtil.initModelFromRequest.
        SysHelpCatelog sysHelpCatelog = new SysHelpCatelog();
        sysHelpCatelog.setDocCreateTime(new Date());
        SysHelpUtil.initModelFromRequest(sysHelpCatelog, requestContext);
        return sysHelpCatelog;
    }

    public void setSysHelpConfigService(
            ISysHelpConfigService sysHelpConfigService) {
        this.sysHelpConfigService = sysHelpConfigService;
    }
}
