/*
 * Sign template service built on KmImissiveTemplateServiceImp. It stamps the editor and time on
 * update, gives copied forms a name suffix, and limits value lookups to available templates.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSignTemplateForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignTemplateService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class KmImissiveSignTemplateServiceImp extends KmImissiveTemplateServiceImp
        implements IKmImissiveSignTemplateService {

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        // The alteror and alter time are set only when a current user is known; otherwise the
        // model is saved without them.
        if(UserUtil.getUser() != null) {
            KmImissiveSignTemplate kmImissiveSignTemplate = (KmImissiveSignTemplate) modelObj;
            kmImissiveSignTemplate.setDocAlteror(UserUtil.getUser());
            kmImissiveSignTemplate.setDocAlterTime(new Date());
        }
        super.update(modelObj);
    }

    @Override
    public IExtendForm cloneModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
        // The copy's name is the source name followed by the suffix.
        KmImissiveSignTemplateForm newForm = (KmImissiveSignTemplateForm)super.cloneModelToForm(form, model, requestContext);
        String fdName = newForm.getFdName();
        newForm.setFdName(fdName + "的拷贝");
        return newForm;
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // Adds nothing beyond the parent.
        return super.add(modelObj);
    }

    @Override
    public List findValue(HQLInfo hqlInfo) throws Exception {
        // The filter applies only when no model name is set or the name contains this template
        // model, so lookups on other models pass through unchanged.
        if(StringUtil.isNull(hqlInfo.getModelName()) || hqlInfo.getModelName().contains("KmImissiveSignTemplate")){
            String whereBlock = hqlInfo.getWhereBlock();
            if (StringUtil.isNotNull(whereBlock)) {
                // Templates whose fdIsAvailable is true or unset are kept; only those marked false
                // are left out.
                whereBlock += " and (kmImissiveSignTemplate.fdIsAvailable = :fdIsAvailable or kmImissiveSignTemplate.fdIsAvailable is null)";
                hqlInfo.setWhereBlock(whereBlock);
            } else {
                hqlInfo.setWhereBlock(
                        "kmImissiveSignTemplate.fdIsAvailable = :fdIsAvailable or kmImissiveSignTemplate.fdIsAvailable is null");
            }
            // The parameter is bound for both branches, since either where block uses
            // :fdIsAvailable.
            hqlInfo.setParameter("fdIsAvailable", true);
        }
        return super.findValue(hqlInfo);
    }
}
