/*
 * Data-init hook for form templates: updates pass to the default interceptor unless the model is a
 * SysFormTemplate that uses XForm and has mode 3. Such a template has its designer HTML, metadata
 * XML and multi-language content copied onto the stored template with the same id. The stored copy
 * is flagged as a new edition, run through the generate service and given a new edition, and it is
 * returned instead of the incoming model. Saves are delegated unchanged.
 */
package com.selnotix.kmss.sys.xform.interceptor;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.datainit.service.spring.SysDatainitDefaultInterceptor;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.spring.SysFormGenerateService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysDatainitSysXFormTemplateInterceptor extends
        SysDatainitDefaultInterceptor {

    private static Log logger = LogFactory
            .getLog(SysDatainitSysXFormTemplateInterceptor.class);

    /**
     * Saves are not merged and go to the default interceptor as they are.
     */
    @Override
    public IBaseModel beforeSave(IBaseDao baseDao, IBaseModel baseModel) {
        return super.beforeSave(baseDao, baseModel);
    }

    @Override
    public IBaseModel beforeUpdate(IBaseDao baseDao, IBaseModel baseModel) {
        SysFormGenerateService generate = (SysFormGenerateService) SpringBeanUtil
                .getBean("sysFormGenerateService");
        // A null or non-template model skips the merge and is updated the default way.
        if (baseModel == null || !(baseModel instanceof SysFormTemplate)) {
            return super.beforeUpdate(baseDao, baseModel);
        }
        try {
            SysFormTemplate sysFormTemplate = (SysFormTemplate) baseModel;
            // Both conditions must hold; a template without XForm or with another mode falls out
            // of the try block to the default update.
            if (sysFormTemplate.isUseXForm()
                    && sysFormTemplate.getFdMode().intValue() == 3) {
                String designerHtml = sysFormTemplate.getFdDesignerHtml();
                String fdMetadataXml = sysFormTemplate.getFdMetadataXml();
                String fdMultiLangContent = sysFormTemplate.getFdMultiLangContent();
                //暂存系统中的修改者
                SysOrgElement fdAlteror = sysFormTemplate.getFdAlteror();
                // The stored template is the object that gets changed and returned; the incoming
                // model only supplies the copied fields.
                SysFormTemplate template = (SysFormTemplate) baseDao
                        .findByPrimaryKey(sysFormTemplate.getFdId(),
                                SysFormTemplate.class, true);
                // No stored row for this id means there is nothing to merge into, so the default
                // update handles the incoming model.
                if (template == null) {
                    return super.beforeUpdate(baseDao, baseModel);
                }
                template.setFdDesignerHtml(designerHtml);
                template.setFdMetadataXml(fdMetadataXml);
                template.setFdMultiLangContent(fdMultiLangContent);

                // The new-edition flag and alter time are in place before execGenerate and
                // calculateEdition are called.
                template.setFdSaveAsNewEdition(true);
                template.setFdAlterTime(new Date());
                generate.execGenerate(template);
                template.calculateEdition();
                //还原当前SysFormTemplate的修改者
                template.setFdAlteror(fdAlteror);
                //还原历史版本的修改者
                BaseFormTemplateHistory hist = EditionManager.getLastHistory(template.getHbmHistries());
                // The alteror from the incoming model is written onto both the template and its
                // newest history entry after the edition is calculated.
                hist.setFdAlteror(fdAlteror);
                // The merged stored template replaces the incoming model for the rest of the
                // update.
                return template;
            }
        } catch (Exception e) {
            // A failed mode 3 merge is rethrown so the update is aborted. Other failures are only
            // logged, and the incoming model then goes through the default update.
            logger.error(e);
            Integer mode = ((SysFormTemplate) baseModel).getFdMode();
            if (mode != null && mode.intValue() == 3) {
                throw new RuntimeException(e);
            }
        }
        return super.beforeUpdate(baseDao, baseModel);
    }
}
