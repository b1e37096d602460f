/*
 * Handles web requests for supplier records and supplies the supplier and category services that
 * the inherited keydata category-node action works with. A new form is cleared first. It then gets
 * the current user as creator and the user's auth area. When a category id is passed, it also gets
 * that category and its form settings. showUsed2 loads one supplier and pairs it with per-supplier
 * copies of the keydata plugin links for the showUsed page. List queries get extra filters built
 * from the request's criteria.
 */
package com.selnotix.kmss.km.keydata.supplier.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.keydata.base.actions.KmKeydataCategoryNodeAction;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginShowData;
import com.selnotix.kmss.km.keydata.plugin.KeydataPluginUtil;
import com.selnotix.kmss.km.keydata.supplier.forms.KmSupplierMainForm;
import com.selnotix.kmss.km.keydata.supplier.model.KmSupplierCategory;
import com.selnotix.kmss.km.keydata.supplier.model.KmSupplierMain;
import com.selnotix.kmss.km.keydata.supplier.service.IKmSupplierMainService;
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

public class KmSupplierMainAction extends KmKeydataCategoryNodeAction {
	protected IKmSupplierMainService kmSupplierMainService;
	protected ISysSimpleCategoryService kmSupplierCategoryService;
	/**
	 * Read this only through getDispatchCoreService, because the field stays null until that
	 * method's first call.
	 */
	private ICoreOuterService dispatchCoreService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is looked up once and then cached on this action instance.
		if (kmSupplierMainService == null) {
            kmSupplierMainService = (IKmSupplierMainService) getBean("kmSupplierMainService");
        }
        return kmSupplierMainService;
	}

	@Override
	protected String getParentProperty() {
		// Names the model property that links a supplier to its category. KmSupplierMainForm maps
		// fdSupplierCategoryId to this same property.
		return "kmSupplierCategory";
	}

	@Override
	public ISysSimpleCategoryService getSysSimpleCategoryService() {
		// Uses the same bean name as the category action, but cast here to the general
		// simple-category service type.
		if (kmSupplierCategoryService == null) {
            kmSupplierCategoryService = (ISysSimpleCategoryService) getBean("kmSupplierCategoryService");
        }
        return kmSupplierCategoryService;
    }

    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
	    HttpServletRequest request, HttpServletResponse response)
	    throws Exception {
	KmSupplierMainForm kmSupplierMainForm = (KmSupplierMainForm) form;
	// Reset runs first so that values left from an earlier use of the form are cleared before the
	// creator and category are filled in.
	kmSupplierMainForm.reset(mapping, request);
	SysOrgPerson currentUser = UserUtil.getUser();
	// When there is no current user, the creator fields stay unset.
	if (currentUser != null) {
	    kmSupplierMainForm.setDocCreatorId(currentUser.getFdId());
        kmSupplierMainForm.setDocCreatorName(currentUser.getFdName());
	}
	//同步权限机制中的创建者所在部门和场所
	if (form instanceof ISysAuthAreaForm){
		ISysAuthAreaForm sysAuthAreaForm = (ISysAuthAreaForm)form;
		KMSSUser user = UserUtil.getKMSSUser();
		sysAuthAreaForm.setAuthAreaId(user.getAuthAreaId());
		sysAuthAreaForm.setAuthAreaName(user.getAuthAreaName());
	}

	//从分类默认布局界面新建
	String templateId = request.getParameter("fdTemplateId");
	// fdTemplateId is a supplier category id. A null or empty value skips all category setup.
	if(StringUtil.isNotNull(templateId)){
		KmSupplierCategory template = (((IKmSupplierMainService)getServiceImp(request)).getCategory(templateId));
		// An unmatched id leaves the category id and name unset. Otherwise the name is the path
		// name that SimpleCategoryUtil builds. initFormSetting below still runs for any non-empty
		// id and receives a null category when none matched.
		if(template!=null){
			kmSupplierMainForm.setFdSupplierCategoryId(templateId);
			kmSupplierMainForm.setFdSupplierCategoryName(SimpleCategoryUtil.getCategoryPathName(template));
		}
		//form初始化
		getDispatchCoreService().initFormSetting(kmSupplierMainForm, "mainDoc",
				template, "mainDoc", new RequestContext(request));
	}
	return kmSupplierMainForm;
    }
    
    protected ICoreOuterService getDispatchCoreService() {
    	if (dispatchCoreService == null) {
    		dispatchCoreService = (ICoreOuterService) getBean("dispatchCoreService");		
    	}
    	return dispatchCoreService;
    }
    
    /**
     * Shows the supplier together with the keydata plugin links that use it.
     */
    public ActionForward showUsed2(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-showUsed", true, getClass());
        KmssMessages messages = new KmssMessages();
        ExtendForm extendFrom = (ExtendForm) form;
        // 主文档
        String keydataId = request.getParameter("keydataId");
        // keydataId comes straight from the request. The loaded supplier is logged as read through
        // UserOperHelper.
        KmSupplierMain kmSupplierMain = (KmSupplierMain) getServiceImp(request).findByPrimaryKey(keydataId);
        UserOperHelper.logFind(kmSupplierMain);

    	// New show-data objects are built rather than changing the entries from
    	// getShowExtensionList, so those entries keep their ${keydataId} placeholder.
    	List<KeydataPluginShowData> keydataPluginShowDatas = KeydataPluginUtil.getShowExtensionList();
    	List<KeydataPluginShowData> keydataPluginShowDatas_this = new ArrayList<KeydataPluginShowData>();
		for (KeydataPluginShowData data : keydataPluginShowDatas) {
			KeydataPluginShowData cur = new KeydataPluginShowData();
			// Example: "/p.do?id=${keydataId}" with keydataId abc becomes "/p.do?id=abc", which is
			// then UTF-8 URL-encoded to "%2Fp.do%3Fid%3Dabc".
			cur.setActionUrl(URLEncoder.encode(data.getActionUrl().replace("${keydataId}", keydataId), "UTF-8"));
			cur.setName(data.getName());
			keydataPluginShowDatas_this.add(cur);
		}
		request.setAttribute("keydataPluginShowDatas", keydataPluginShowDatas_this);
        request.setAttribute("kmSupplierMain", kmSupplierMain);

    	TimeCounter.logCurrentTime("Action-showKeydataUsed", false, getClass());
        // With errors, the messages are saved to the return page and the edit forward is used.
        // Otherwise showUsed renders the attributes set above.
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
	protected void changeFindPageHQLInfo(HttpServletRequest request,HQLInfo hqlInfo) throws Exception {
		// The parent's adjustments run first. CriteriaUtil then adds filters read from the request
		// criteria, matched against KmSupplierMain properties.
		super.changeFindPageHQLInfo(request, hqlInfo);
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, KmSupplierMain.class);
	}
}
