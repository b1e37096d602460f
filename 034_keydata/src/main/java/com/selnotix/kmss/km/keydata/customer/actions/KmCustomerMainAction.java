/*
 * Web action for customer master records. It builds new forms filled in with the current user,
 * their authorization area and the category given by fdTemplateId. It lists the plugin views that
 * can show a record by putting the record id into each extension URL, and narrows list queries
 * using criteria from the request. Services are fetched by bean name on first use and cached in
 * fields.
 */
package com.selnotix.kmss.km.keydata.customer.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.keydata.base.actions.KmKeydataCategoryNodeAction;
import com.selnotix.kmss.km.keydata.customer.forms.KmCustomerMainForm;
import com.selnotix.kmss.km.keydata.customer.model.KmCustomerCategory;
import com.selnotix.kmss.km.keydata.customer.model.KmCustomerMain;
import com.selnotix.kmss.km.keydata.customer.service.IKmCustomerMainService;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginShowData;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginUtil;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 档案资料维护信息Action
 */
public class KmCustomerMainAction extends KmKeydataCategoryNodeAction {
	protected IKmCustomerMainService kmCustomerMainService;

	/**
	 * Typed as the generic simple-category service and filled by getSysSimpleCategoryService from
	 * the same bean that KmCustomerCategoryAction uses.
	 */
	protected ISysSimpleCategoryService kmCustomerCategoryService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmCustomerMainService == null) {
			kmCustomerMainService = (IKmCustomerMainService) getBean(
					"kmCustomerMainService");
		}
		return kmCustomerMainService;
	}

	@Override
	protected String getParentProperty() {
		// Name of the parent category property, handed to the inherited category-node logic.
		return "kmCustomerCategory";
	}

	public ISysSimpleCategoryService getSysSimpleCategoryService() {
		if (this.kmCustomerCategoryService == null) {
			this.kmCustomerCategoryService = (ISysSimpleCategoryService) getBean(
					"kmCustomerCategoryService");
		}
		return this.kmCustomerCategoryService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmCustomerMainForm kmCustomerMainForm = (KmCustomerMainForm) form;
		// The form is reset first so values from an earlier request do not carry over. The creator
		// is filled in only when a current user exists.
		kmCustomerMainForm.reset(mapping, request);
		SysOrgPerson currentUser = UserUtil.getUser();
		if (currentUser != null) {
			kmCustomerMainForm.setDocCreatorId(currentUser.getFdId());
			kmCustomerMainForm.setDocCreatorName(currentUser.getFdName());
		}

		// Only forms that carry an authorization area get the current user's area id and name.
		if (form instanceof ISysAuthAreaForm) {
			ISysAuthAreaForm sysAuthAreaForm = (ISysAuthAreaForm) form;
			KMSSUser user = UserUtil.getKMSSUser();
			sysAuthAreaForm.setAuthAreaId(user.getAuthAreaId());
			sysAuthAreaForm.setAuthAreaName(user.getAuthAreaName());
		}

		// 根据目录初始化表单
		String templateId = request.getParameter("fdTemplateId");
		// The category id and path name are set only when the category is found. initFormSetting
		// still runs for any non-blank fdTemplateId, and gets a null category when none is found.
		if (StringUtil.isNotNull(templateId)) {
			IKmCustomerMainService imp = (IKmCustomerMainService) getServiceImp(
					request);
			KmCustomerCategory category = imp.getCategory(templateId);

			if (category != null) {
				kmCustomerMainForm.setFdCustomerCategoryId(templateId);
				kmCustomerMainForm.setFdCustomerCategoryName(
						SimpleCategoryUtil.getCategoryPathName(category));
			}
			getDispatchCoreService().initFormSetting(kmCustomerMainForm,
					"mainDoc", category, "mainDoc",
					new RequestContext(request));
		}
		return kmCustomerMainForm;
	}

	private ICoreOuterService dispatchCoreService;

	/**
	 * Fetches and caches the dispatchCoreService bean on first use, the same way as the other
	 * services.
	 */
	protected ICoreOuterService getDispatchCoreService() {
		if (dispatchCoreService == null) {
			dispatchCoreService = (ICoreOuterService) getBean(
					"dispatchCoreService");
		}
		return dispatchCoreService;
	}

	/**
	 * 显示页面被引用
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public ActionForward showUsed2(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 记录controller日志
		TimeCounter.logCurrentTime("Action-showUsed", true, getClass());
		KmssMessages messages = new KmssMessages();
	
		// 获取要引用的数据id
		String keydataId = request.getParameter("keydataId");
		KmCustomerMain kmCustomerMain = (KmCustomerMain) getServiceImp(request).findByPrimaryKey(keydataId);
		UserOperHelper.logFind(kmCustomerMain);
		List<KeydataPluginShowData> keydataPluginShowDatas = KeydataPluginUtil.getShowExtensionList();
		List<KeydataPluginShowData> keydataPluginShowDatas_this = new ArrayList<KeydataPluginShowData>();
		// Each extension is copied into a new object, so the list from KeydataPluginUtil is not
		// changed. The ${keydataId} placeholder is replaced and then the whole URL is encoded as
		// UTF-8, e.g. "/a/b.do?id=${keydataId}" with id 123 becomes "%2Fa%2Fb.do%3Fid%3D123", so
		// it can travel as a single parameter.
		for(KeydataPluginShowData data :keydataPluginShowDatas){
			KeydataPluginShowData cur = new KeydataPluginShowData();
			cur.setActionUrl(URLEncoder.encode(data.getActionUrl().replace("${keydataId}", keydataId), "UTF-8"));
			cur.setName(data.getName());
			keydataPluginShowDatas_this.add(cur);
		}	
		// The showUsed page reads the per-record extension list and the record from these request
		// attributes.
		request.setAttribute("keydataPluginShowDatas", keydataPluginShowDatas_this);
		request.setAttribute("kmCustomerMain", kmCustomerMain);
		TimeCounter.logCurrentTime("Action-showKeydataUsed", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			return getActionForward("showUsed", mapping, form, request,
					response);
		}
	}
	
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The inherited conditions are applied first; the criteria parsed from the request are
		// then added for KmCustomerMain.
		super.changeFindPageHQLInfo(request, hqlInfo);
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, KmCustomerMain.class);
	}
}
