/*
 * Data-init hook for common form templates: updates pass straight to the default interceptor
 * unless the model is a SysFormCommonTemplate with display type 2. In that case the incoming
 * model's designer HTML, metadata XML and multi-language content are copied onto the stored
 * template loaded by the same id. That stored template is then flagged as a new edition, run
 * through the generate service and given a new edition, and it is returned in place of the
 * incoming model. Saves go to the default interceptor unchanged.
 */
package com.selnotix.kmss.sys.xform.interceptor;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.datainit.service.spring.SysDatainitDefaultInterceptor;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.service.spring.SysFormGenerateService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysDatainitSysXFormCommonTemplateInterceptor extends
        SysDatainitDefaultInterceptor {

    private static Log logger = LogFactory
            .getLog(SysDatainitSysXFormCommonTemplateInterceptor.class);

    /**
     * Saves need no merging, so they are handed to the default interceptor as they are.
     */
    @Override
    public IBaseModel beforeSave(IBaseDao baseDao, IBaseModel baseModel) {
        return super.beforeSave(baseDao, baseModel);
    }

    @Override
    public IBaseModel beforeUpdate(IBaseDao baseDao, IBaseModel baseModel) {
        SysFormGenerateService generate = (SysFormGenerateService) SpringBeanUtil
                .getBean("sysFormGenerateService");
        // A null or non-template model skips the merge; instanceof already rejects null, so the
        // null check only spells that case out.
        if (baseModel == null || !(baseModel instanceof SysFormCommonTemplate)) {
            return super.beforeUpdate(baseDao, baseModel);
        }
        try {
            SysFormCommonTemplate sysFormTemplate = (SysFormCommonTemplate) baseModel;
            // Only display type 2 is merged; any other value leaves the try block and reaches the
            // default update at the end.
            if (sysFormTemplate.getFdDisplayType().intValue() == 2) {
                String designerHtml = sysFormTemplate.getFdDesignerHtml();
                String fdMetadataXml = sysFormTemplate.getFdMetadataXml();
                String fdMultiLangContent = sysFormTemplate.getFdMultiLangContent();
                //暂存系统中的修改者
                SysOrgElement fdAlteror = sysFormTemplate.getFdAlteror();
                // The stored template, not the incoming model, is the object changed and returned;
                // the incoming content fields were read into locals beforehand.
                SysFormCommonTemplate template = (SysFormCommonTemplate) baseDao
                        .findByPrimaryKey(sysFormTemplate.getFdId(),
                                SysFormCommonTemplate.class, true);
                // With no stored row for this id there is nothing to merge into, so the incoming
                // model takes the default path.
                if(template == null){
                    return super.beforeUpdate(baseDao, baseModel);
                }
                template.setFdDesignerHtml(designerHtml);
                template.setFdMetadataXml(fdMetadataXml);
                template.setFdMultiLangContent(fdMultiLangContent);

                // The new-edition flag and alter time are set before execGenerate and
                // calculateEdition run on the template.
                template.setFdSaveAsNewEdition(true);
                template.setFdAlterTime(new Date());
                generate.execGenerate(template);
                template.calculateEdition();
                //还原当前SysFormTemplate的修改者
                template.setFdAlteror(fdAlteror);
                //还原历史版本的修改者
                BaseFormTemplateHistory hist = EditionManager.getLastHistory(template.getHbmHistries());
                // The current template and its newest history entry both end up with the alteror
                // read from the incoming model, whatever the edition steps set.
                hist.setFdAlteror(fdAlteror);
                // Returned in place of the incoming model, so the update goes on with the stored,
                // merged template.
                return template;
            }
        } catch (Exception e) {
            // A failed display type 2 merge is rethrown so the update is aborted. Other failures are
            // only logged, and the incoming model then goes through the default update.
            logger.error(e);
            Integer displayType = ((SysFormCommonTemplate) baseModel).getFdDisplayType();
            if (displayType != null && displayType.intValue() == 2) {
                throw new RuntimeException(e);
            }
        }
        return super.beforeUpdate(baseDao, baseModel);
    }
}
