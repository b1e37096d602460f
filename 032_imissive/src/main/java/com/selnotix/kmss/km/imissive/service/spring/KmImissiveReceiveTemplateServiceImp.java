/*
 * Receive-template service on top of the shared template service. It stamps the editing user and
 * time on update, adds a copy suffix to cloned names, and limits findValue results to available
 * templates.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveReceiveTemplateForm;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveTemplateService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 接收模板 服务接口实现
 * 
 */
public class KmImissiveReceiveTemplateServiceImp extends KmImissiveTemplateServiceImp implements IKmImissiveReceiveTemplateService {

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// The alteror and alter time are set only when a current user exists; otherwise the model
		// is updated unchanged.
		if (UserUtil.getUser() != null) {
			KmImissiveReceiveTemplate kmImissiveTemplate = (KmImissiveReceiveTemplate) modelObj;
			kmImissiveTemplate.setDocAlteror(UserUtil.getUser());
			kmImissiveTemplate.setDocAlterTime(new Date());
		}
		super.update(modelObj);
	}

	@Override
	public IExtendForm cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
        KmImissiveReceiveTemplateForm newform = (KmImissiveReceiveTemplateForm) super
                .cloneModelToForm(form, model, requestContext);
        // The cloned form's name gets the suffix 的拷贝, so a template named X becomes X的拷贝.
        newform.setFdName(newform.getFdName() + "的拷贝");
        return newform;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		return super.add(modelObj);
	}

	/**
	 * 这里对查询条件进行了修改，只查询可用的模板
	 */
	@Override
	public List findValue(HQLInfo hqlInfo) throws Exception {
		// The filter applies when the model name is blank or contains KmImissiveReceiveTemplate;
		// queries for other models pass through untouched.
		if (StringUtil.isNull(hqlInfo.getModelName())
				|| hqlInfo.getModelName().contains("KmImissiveReceiveTemplate")) {
			String whereBlock = hqlInfo.getWhereBlock();
			if (StringUtil.isNotNull(whereBlock)) {
				// The existing block is ANDed with a parenthesised availability test, and a null
				// fdIsAvailable counts as available.
				hqlInfo
						.setWhereBlock(whereBlock
								+ " and (kmImissiveReceiveTemplate.fdIsAvailable = :fdIsAvailable or kmImissiveReceiveTemplate.fdIsAvailable is null)");
			} else {
				hqlInfo
						.setWhereBlock("kmImissiveReceiveTemplate.fdIsAvailable = :fdIsAvailable or kmImissiveReceiveTemplate.fdIsAvailable is null");
			}
			hqlInfo.setParameter("fdIsAvailable", true);
		}
		return super.findValue(hqlInfo);
	}

}
