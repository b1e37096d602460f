/*
 * Manages send-document templates. Updates stamp the current user and time when someone is logged
 * in. Cloning a model into a form appends "的拷贝" to the name. Template queries are narrowed to
 * templates whose fdIsAvailable is true or null.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSendTemplateForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendTemplateService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class KmImissiveSendTemplateServiceImp extends KmImissiveTemplateServiceImp implements IKmImissiveSendTemplateService {

	/**
	 * With no current user, the modifier and time are left as they were before the update.
	 */
	public void update(IBaseModel modelObj) throws Exception {
		if (UserUtil.getUser() != null) {
			KmImissiveSendTemplate template = (KmImissiveSendTemplate) modelObj;
			//模板 最后修改人和时间
			template.setDocAlteror(UserUtil.getUser());
			template.setDocAlterTime(new Date());
		}
		super.update(modelObj);
	}

	@Override
	public IExtendForm cloneModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		KmImissiveSendTemplateForm newForm = (KmImissiveSendTemplateForm) super.cloneModelToForm(form, model, requestContext);
		// For example, "Notice" becomes "Notice的拷贝". A null name becomes "null的拷贝", because
		// StringBuilder appends null as the text "null".
		newForm.setFdName(new StringBuilder().append(newForm.getFdName()).append("的拷贝").toString());
		return newForm;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {

		return super.add(modelObj);
	}

	@SuppressWarnings("rawtypes")
    @Override
	public List findValue(HQLInfo hqlInfo) throws Exception {
		// The filter applies only when the model name is empty or contains
		// "KmImissiveSendTemplate". Queries for other models pass through unchanged.
		if (StringUtil.isNull(hqlInfo.getModelName()) || hqlInfo.getModelName().contains("KmImissiveSendTemplate")) {
			String whereBlock = hqlInfo.getWhereBlock();
			if(StringUtil.isNotNull(whereBlock)){
				// The parentheses keep the OR from binding to the existing conditions. For
				// example, "a = 1" becomes "a = 1 and (… = :fdIsAvailable or … is null)".
				hqlInfo.setWhereBlock(new StringBuilder(whereBlock).append(" and (kmImissiveSendTemplate.fdIsAvailable = :fdIsAvailable or kmImissiveSendTemplate.fdIsAvailable is null)").toString());
			}else{
				hqlInfo.setWhereBlock("kmImissiveSendTemplate.fdIsAvailable = :fdIsAvailable or kmImissiveSendTemplate.fdIsAvailable is null");
			}
			// The parameter is bound in both branches to match the named placeholder.
			hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		}
		return super.findValue(hqlInfo);
	}

}
