/*
 * Category action for institution templates that lazily looks up the template service and the
 * category-main tree service, names "hbmParent" as the parent property, and presets new template
 * forms so document expiry is off ("0").
 */
package com.selnotix.kmss.km.institution.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.institution.forms.KmInstitutionTemplateForm;
import com.selnotix.kmss.km.institution.service.IKmInstitutionTemplateService;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 制度知识库模板 Action
 *
 */
public class KmInstitutionTemplateAction extends SysSimpleCategoryAction {

	protected IKmInstitutionTemplateService kmInstitutionTemplateService;
	/**
	 * Tree service, looked up on the first getTreeServiceImp call and then reused.
	 */
	private ISysCategoryMainService categoryMainService;

	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmInstitutionTemplateService == null) {
			kmInstitutionTemplateService = (IKmInstitutionTemplateService) getBean(
					"kmInstitutionTemplateService");
		}
		return kmInstitutionTemplateService;
	}

	protected String getParentProperty() {
		return "hbmParent";
	}

	protected IBaseService getTreeServiceImp(HttpServletRequest request) {
		if (categoryMainService == null) {
			categoryMainService = (ISysCategoryMainService) getBean(
					"sysCategoryMainService");
		}
		return categoryMainService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping,
									   ActionForm form, HttpServletRequest request,
									   HttpServletResponse response) throws Exception {
		// The base class builds the form first; the cast assumes it returns a
		// KmInstitutionTemplateForm, and only the expiry default is changed afterwards.
		KmInstitutionTemplateForm kmInstitutionTemplateForm =  (KmInstitutionTemplateForm)super.createNewForm(mapping,form,request,response);
		//默认设置文档失效为否
		kmInstitutionTemplateForm.setDocExpire("0");
		return kmInstitutionTemplateForm;
	}
}
