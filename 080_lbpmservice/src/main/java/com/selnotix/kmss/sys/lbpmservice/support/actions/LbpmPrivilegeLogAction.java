/*
 * Backs the workflow privilege-log screens: a paged, filtered list, a detail view, and two JSON
 * lookups that fill the action and module drop-downs. The list request runs data, then
 * changeFindPageHQLInfo, then changeSearchInfoFindPageHQLInfo, each adding where clauses and named
 * parameters to the same HQLInfo before the service runs the page query. The detail view loads one
 * log by fdId and adds a category path, template name, module name, template URL and a
 * document-view permission flag. The service is looked up lazily into one shared field, so every
 * helper can call getServiceImp, even with a null request.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmPrivilegeLogForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPrivilegeLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPrivilegeLogService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmPrivilegeLogUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request entry points return either a named forward or null after writing JSON to the response
 * themselves.
 */
public class LbpmPrivilegeLogAction extends ExtendAction {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is fetched on first use and cached; the request argument is never read, so
		// helpers pass null.
		if (lbpmPrivilegeLogService == null) {
			lbpmPrivilegeLogService = (ILbpmPrivilegeLogService) getBean(
					"lbpmPrivilegeLogService");
		}
		return lbpmPrivilegeLogService;
	}

	@Override
    public ActionForward data(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
		// Start marker for timing; the matching end marker below runs whether or not the query
		// failed.
		TimeCounter.logCurrentTime("Action-list", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            String orderby = request.getParameter("orderby");
            String ordertype = request.getParameter("ordertype");
            boolean isReserve = false;
            // Only the value "down" (any case) reverses the sort; any other value, or none, keeps
            // ascending order.
            if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
                isReserve = true;
            }
            int pageno = 0;
            int rowsize = SysConfigParameters.getRowSize();
            // A non-numeric pageno or rowsize makes parseInt throw, which the catch turns into the
            // failure page; zero or negative values keep the defaults (page 0, configured row
            // size).
            if (s_pageno != null && s_pageno.length() > 0) {
                if (Integer.parseInt(s_pageno) > 0) {
                    pageno = Integer.parseInt(s_pageno);
                }
            }
            if (s_rowsize != null && s_rowsize.length() > 0) {
                if (Integer.parseInt(s_rowsize) > 0) {
                    rowsize = Integer.parseInt(s_rowsize);
                }
            }
            // A sort property that fails the property-list check is dropped, so
            // changeFindPageHQLInfo falls back to its default order.
            if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
                orderby = null;
            }
            // For example, orderby=fdCreateTime with ordertype=down becomes "fdCreateTime desc".
            if (isReserve && orderby != null) {
                orderby = orderby + " desc";
            }
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setOrderBy(orderby);
            hqlInfo.setPageNo(pageno);
            hqlInfo.setRowSize(rowsize);
            changeFindPageHQLInfo(request, hqlInfo);
            Page page = getServiceImp(request).findPage(hqlInfo);
            // Records the returned rows in the user operation log before the page is handed to the
            // view as queryPage.
            UserOperHelper.logFindAll(page.getList(), getServiceImp(request).getModelName());
            request.setAttribute("queryPage", page);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-list", false, getClass());
        // On any error the collected messages are saved to the return page with one button, and
        // the "failure" forward is used.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("data", mapping, form, request, response);
        }
    }

	@Override
    public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) {
        KmssMessages messages = new KmssMessages();
        try {
            // The base filters run first; the model name is then forced to the privilege-log
            // entity, whatever the base set.
            super.changeFindPageHQLInfo(request, hqlInfo);
            hqlInfo.setModelName("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPrivilegeLog");
            String parentId = request.getParameter("categoryId");
            String nodeType = request.getParameter("nodeType");
            String fdModelName = request.getParameter("fdModelName");
            String fdTemplateModelName = request.getParameter("fdTemplateModelName");
            // A TEMPLATE node filters on its own id directly; a CATEGORY node is first expanded
            // into the ids of all templates under it.
            if (StringUtil.isNotNull(parentId) && "TEMPLATE".equalsIgnoreCase(nodeType)) {
                    hqlInfo.setWhereBlock(
                            StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " fdTemplateModelId  = :fdTemplateModelId"));
                    hqlInfo.setParameter("fdTemplateModelId", parentId);
            } else if (StringUtil.isNotNull(parentId) && "CATEGORY".equalsIgnoreCase(nodeType)) {
                    List<String> templateIds = getTemplateIds(fdTemplateModelName, parentId);
                    // With no templates found, an in-list holding a literal is used instead of
                    // binding an empty collection, so the category filter still applies.
                    if (templateIds.size() > 0) {
                        hqlInfo.setWhereBlock(
                                StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " fdTemplateModelId in (:fdTemplateModelIds)"));
                        hqlInfo.setParameter("fdTemplateModelIds", templateIds);
                    } else {
                        hqlInfo.setWhereBlock(
                                StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " fdTemplateModelId in ('')"));

                    }
            }
            // The fdModelName filter is independent of the tree node and is ANDed with whatever
            // node filter was added.
            if (StringUtil.isNotNull(fdModelName)) {
                hqlInfo.setWhereBlock(
                        StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " fdModelName  = :fdModelName"));
                hqlInfo.setParameter("fdModelName", fdModelName);
            }
            // Search-form criteria are added after the tree filters, so their clauses come after
            // those in the where block.
            changeSearchInfoFindPageHQLInfo(request, hqlInfo);
            String orderBy = hqlInfo.getOrderBy();
            // Default ordering is newest first when neither the request nor the base set one.
            if (StringUtil.isNull(orderBy)) {
                hqlInfo.setOrderBy("fdCreateTime desc");
            }
        } catch (Exception e) {
            messages.addError(e);
            // Failures are rethrown unchecked, so data's catch sees them and shows the failure
            // page.
            throw new RuntimeException(e);
        }
    }

    /**
     * Instantiates the template class only to test its type, so the class needs a public
     * no-argument constructor; simple-category models link through fdParent, others through
     * docCategory.
     */
    private List<String> getTemplateIds(String fdTemplateModelName, String categoryId) throws Exception {
        Object model = Class.forName(fdTemplateModelName).newInstance();
        String categoryProperty = "docCategory";
        if (model instanceof ISysSimpleCategoryModel) {
            categoryProperty = "fdParent";
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(fdTemplateModelName);
        String tableName = ModelUtil.getModelTableName(fdTemplateModelName);
        // The LIKE on the hierarchy id matches templates whose category path contains the given
        // id, so templates in subcategories are included too; for categoryId "abc" the parameter
        // is "%abc%".
        String whereBlock = tableName + "." + categoryProperty + ".fdHierarchyId like :_treeHierarchyId";
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("_treeHierarchyId", "%" + categoryId + "%");
        List templates = getServiceImp(null).findList(hqlInfo);
        List<String> ids = new ArrayList<String>();
        if (!ArrayUtil.isEmpty(templates)) {
            for (int i = 0; i < templates.size(); i++) {
                Object obj = templates.get(i);
                // Only results that are IBaseModel contribute ids; others are skipped silently,
                // and an empty result yields an empty list.
                if (obj instanceof IBaseModel) {
                    IBaseModel baseModel = (IBaseModel) obj;
                    ids.add(baseModel.getFdId());
                }
            }
            return ids;
        } else {
            return ids;
        }
    }

	/**
	 * 搜索功能
	 * 
	 * @param request
	 * @param hqlInfo
	 * @throws Exception
	 */
	public void changeSearchInfoFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {

		// The handler id is read here and removed from the generic criteria, so CriteriaUtil does
		// not build its own clause for it; it is matched against fdHandler.fdId below.
		String docCreator = request.getParameter("q.docCreator");// 处理人

		CriteriaValue cv = new CriteriaValue(request);
		cv.remove("docCreator");
		// 主题
		String fdSubject = request.getParameter("q.docSubject");
		// 模块名称
		String fdModuleName = request.getParameter("q.fdModelName");
		// 操作项
		String fdActionKey = request.getParameter("q.fdActionKey");
		// Generic q.* criteria are turned into clauses first; the local whereBlock then carries
		// that text forward as each explicit clause is appended.
		CriteriaUtil.buildHql(cv, hqlInfo, LbpmPrivilegeLog.class);
		String whereBlock = hqlInfo.getWhereBlock();

		// Subject matching is a substring match: "abc" is bound as "%abc%".
		if (StringUtil.isNotNull(fdSubject)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"fdSubject like :fdSubject ");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdSubject", "%" + fdSubject + "%");
		}
        if (StringUtil.isNotNull(docCreator)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ", "fdHandler.fdId =:docCreator ");
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("docCreator", docCreator);
        }
		// Module and action filters are exact matches on fdModelName and fdActionKey.
		if (StringUtil.isNotNull(fdModuleName)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"fdModelName =:fdModuleName ");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdModuleName", fdModuleName);
		}

		if (StringUtil.isNotNull(fdActionKey)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"fdActionKey =:fdActionKey ");
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdActionKey", fdActionKey);
		}
	}

    /**
     * Looks the template up from the log's stored id and class name; if either is empty or the
     * lookup throws, a null model is passed on with the class name.
     */
    private String getFdTemplateName(LbpmPrivilegeLog lbpmPrivilegeLog) {
        String fdModelId = lbpmPrivilegeLog.getFdTemplateModelId();
        // 模版名称 eg:com.selnotix.kmss.km.imeeting.model.KmImeetingTopicTemplate
        String fdModelName = lbpmPrivilegeLog.getFdTemplateModelName();
        IBaseModel baseModel = null;
        if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
            try {
                baseModel = getServiceImp(null).findByPrimaryKey(fdModelId, fdModelName, true);
            } catch (Exception e) {
                logger.error(
                "根据fdModelId："+fdModelId+",fdModelName: "+fdModelName+"获取不到对象",e);
            }
        }
        return LbpmPrivilegeLogUtil.getTemplateName(baseModel, fdModelName);
    }

	/**
	 * Throws NoRecordException when fdId is absent or no log exists for it; otherwise stores the
	 * filled form under the form name.
	 */
	@Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		// The form is reset first so values left from an earlier request do not leak into this
		// detail view.
		form.reset(mapping, request);
		LbpmPrivilegeLogForm rtnForm = null;
		String id = request.getParameter("fdId");
        if (!StringUtil.isNull(id)) {
			LbpmPrivilegeLog model = (LbpmPrivilegeLog) getServiceImp(request)
					.findByPrimaryKey(id, null, true);
			if (model != null) {
				rtnForm = (LbpmPrivilegeLogForm) getServiceImp(request)
						.convertModelToForm((IExtendForm) form, model,
								new RequestContext(request));
				// Records the viewed log in the user operation log.
				UserOperHelper.logFind(model);
				// 处理分类名称
                String fdModelId = model.getFdTemplateModelId();
                String fdModelName = model.getFdTemplateModelName();
                IBaseModel baseModel = null;
                if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
                	baseModel = getBaseModelType(fdModelId, fdModelName);
                }
                // The display name falls back to the template class name when no category path can
                // be built; for a template model with a category path such as "A/B" it becomes
                // "A/B/" plus the template name.
                String cagegoryName = getCagegoryName(model, baseModel);
                // 如果拿不到分类信息则取这个值
                if (StringUtil.isNull(cagegoryName)) {
                    cagegoryName = model.getFdTemplateModelName();
                } else if (baseModel instanceof IBaseTemplateModel) {
                    cagegoryName = cagegoryName + "/" + getFdTemplateName(model);
                }
				rtnForm.setFdName(cagegoryName);
				rtnForm.setFdModuleName(getFdModuleName(model));

				request.setAttribute("fdSubject", model.getFdSubject());
				// The document URL is built from the process model, and viewDoc is true only if
				// the current user may GET that URL.
				String modelViewPageUrl = ModelUtil.getModelUrl(model.getFdProcess_2(), model.getFdProcess_2().getFdModelName());
				request.setAttribute("modelViewPageUrl", modelViewPageUrl);
				boolean checkAuthentication = UserUtil.checkAuthentication(modelViewPageUrl, "GET");
				request.setAttribute("viewDoc", checkAuthentication);
				rtnForm.setFdUrl(getTemplateUrl(model));
				rtnForm.setFdIpAddr(model.getFdIpAddr());
				rtnForm.setFdActionInfo(model.getFdActionInfo());
                // Department and handler name come from the handler object, so the log must have a
                // handler.
                rtnForm.setFdCurrDept(model.getFdHandler().getFdParentsName());
                rtnForm.setFdHandlerName(model.getFdHandler().getFdName());
			}
		}
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(rtnForm, request), rtnForm);
	}

    /**
     * Returns an empty string when no module config matches the model name, and also when the
     * config has no message key, logging only in that second case.
     */
    private String getFdModuleName(LbpmPrivilegeLog lbpmPrivilegeLog) {
        String fdModuleName = "";
        String fdModelName = lbpmPrivilegeLog.getFdModelName();
        SysCfgModule sysConfigModule = LbpmPrivilegeLogUtil.getSysConfigModule(fdModelName);
        if (sysConfigModule != null) {
            String messageKey = sysConfigModule.getMessageKey();
            if (StringUtil.isNotNull(messageKey)) {
                fdModuleName = ResourceUtil.getString(messageKey);
            } else {
                logger.error("无法获取fdModelName: " + fdModelName + "messageKey");
            }
        }
        return fdModuleName;
    }

	/**
	 * Shared service reference, filled lazily by getServiceImp.
	 */
	protected ILbpmPrivilegeLogService lbpmPrivilegeLogService;

    /**
     * Writes a JSON array of {text, value} pairs for the action-type filter and returns null so no
     * forward is rendered.
     */
    public ActionForward getFdActionName(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        JSONArray jsonArr = new JSONArray();
        JSONObject jsonObj = null;

        List<Map.Entry<String, String>> fdActionNameList = new ArrayList<Map.Entry<String, String>>();
        Map<String, String> fdActionNameMap = new HashMap<String, String>();
        // Each key is an fdActionKey value stored on logs; its display name comes from
        // LbpmPrivilegeLogUtil.getActionName applied to the pattern and message keys given.
        fdActionNameMap.put("admin_pass",
                LbpmPrivilegeLogUtil.getActionName(
                        "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.finishpass"));
        fdActionNameMap.put("admin_jump",
                LbpmPrivilegeLogUtil.getActionName(
                        "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.jump"));
        fdActionNameMap.put("admin_abandon",
                LbpmPrivilegeLogUtil.getActionName(
                        "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.dirctabandon"));
        fdActionNameMap.put("admin_changeCurHandler",
                LbpmPrivilegeLogUtil.getActionName(
                        "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.modifyhandler"));
        fdActionNameMap.put("admin_press",
                LbpmPrivilegeLogUtil.getActionName(
                        "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.press"));

        //流程暂停
        fdActionNameMap.put("admin_processSuspend", LbpmPrivilegeLogUtil
                .getActionName("{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.authority;sys-lbpmservice:lbpmOperations.fdOperType.admin.suspend"));

        //节点暂停
        fdActionNameMap.put("admin_nodeSuspend", LbpmPrivilegeLogUtil
                .getActionName("{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.authority;sys-lbpmservice:lbpmOperations.fdOperType.processor.suspend"));

        //节点恢复
        fdActionNameMap.put("admin_nodeResume", LbpmPrivilegeLogUtil
                .getActionName("{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.authority;sys-lbpmservice:lbpmOperations.fdOperType.processor.resume"));

        fdActionNameMap.put("admin_modifyProcess",
                LbpmPrivilegeLogUtil.getActionName(
                        "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.modifyflow"));

        // Entries are ordered by the pinyin order of their display names, not by key.
        List<Map.Entry<String, String>> sortedFdActionNameList = new ArrayList<>(fdActionNameMap.entrySet());
        Collections.sort(sortedFdActionNameList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return ChinesePinyinComparator.compare(o1.getValue(), o2.getValue());
            }
        });

        fdActionNameList.addAll(sortedFdActionNameList);
        for (Map.Entry<String, String> entry : fdActionNameList) {
            String text = entry.getValue();
            // Only the text after the first "-" is shown, so "X-Y" becomes "Y"; with no "-",
            // indexOf gives -1 and the whole text is kept.
            text = text.substring(text.indexOf("-") + 1);
            jsonObj = new JSONObject();
            jsonObj.put("text", text);
            jsonObj.put("value", entry.getKey());
            jsonArr.add(jsonObj);
        }
        // 设置response返回json类型数据
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonArr.toString());
        return null;
    }

    /**
     * Same JSON shape as the action list, with the model class name as value and the localized
     * module name as text.
     */
    public ActionForward getModule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        JSONArray jsonArr = new JSONArray();
        JSONObject jsonObj = null;

        List<Map.Entry<String, String>> moduleList = getSortedModule();
        for (Map.Entry<String, String> entry : moduleList) {
            jsonObj = new JSONObject();
            jsonObj.put("text", entry.getValue());
            jsonObj.put("value", entry.getKey());
            jsonArr.add(jsonObj);
        }
        // 设置response返回json类型数据
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonArr.toString());
        return null;
    }

    /**
     * Public so other code can reuse the pinyin-sorted module list.
     */
    public List<Map.Entry<String, String>> getSortedModule() {
        List<Map.Entry<String, String>> sortedModuleList = new ArrayList<>(getModuleMap().entrySet());
        Collections.sort(sortedModuleList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return ChinesePinyinComparator.compare(o1.getValue(), o2.getValue());
            }
        });
        return sortedModuleList;
    }

    private Map<String, String> getModuleMap() {
        Map<String, String> moduleMap = new HashMap<>();
        List<SysCfgFlowDef> sysCfgFlowDefs = SysConfigs.getInstance().getAllFlowDef();
        for (SysCfgFlowDef sysCfgFlowDef : sysCfgFlowDefs) {
            // The first flow definition whose message resolves to a non-empty name claims a model
            // name; later definitions for the same model are ignored, but one whose name resolved
            // empty leaves the slot open for the next.
            if (moduleMap.get(sysCfgFlowDef.getModelName()) == null
                    && StringUtil.isNotNull(sysCfgFlowDef.getModuleMessageKey())) {
                String moduleName = ResourceUtil.getString(sysCfgFlowDef.getModuleMessageKey());
                if (StringUtil.isNotNull(moduleName))
                    moduleMap.put(sysCfgFlowDef.getModelName(), moduleName);
            }
        }
        return moduleMap;
    }

    /**
     * Builds a root-first path joined by "/"; for a category B under A the result is "A/B".
     * Returns an empty string when the model is null, of neither type, or a template without a
     * category.
     */
    private String getCagegoryName(LbpmPrivilegeLog lbpmPrivilegeLog, IBaseModel baseModel) {
        String fdModelId = lbpmPrivilegeLog.getFdTemplateModelId();
        String fdModelName = lbpmPrivilegeLog.getFdTemplateModelName();
        String fdCategoryName = "";
        if (baseModel instanceof IBaseTemplateModel) {
            IBaseTemplateModel baseTemplateModel = (IBaseTemplateModel) baseModel;
            SysCategoryMain categoryMain = baseTemplateModel.getDocCategory();
            if (categoryMain != null) {
                SysCategoryMain parent;// 父分类
                List list = new ArrayList();
                parent = categoryMain;
                // Walking up collects leaf-first, so the loop below reads the list backwards to
                // print the root first.
                while (parent != null) {
                    list.add(parent);
                    parent = (SysCategoryMain) parent.getFdParent();
                }
                for (int i = list.size() - 1; i >= 0; i--) {
                    fdCategoryName += ((SysCategoryMain) list.get(i)).getFdName();
                    if (i > 0) {
                        fdCategoryName += "/";
                    }
                }
                return fdCategoryName;
            }
        } else if (baseModel instanceof ISysSimpleCategoryModel) {
            ISysSimpleCategoryModel baseTemplateModel = (ISysSimpleCategoryModel) baseModel;
            if (baseTemplateModel != null) {
                ISysSimpleCategoryModel parent;// 父分类
                List list = new ArrayList();
                // For simple categories the readable name property is configured per template
                // class, and the walk starts at the model itself rather than at a separate
                // category.
                String dispField = LbpmPrivilegeLogUtil.getTemplateDisplayName(fdModelName);
                parent = baseTemplateModel;
                while (parent != null) {
                    list.add(parent);
                    parent = (ISysSimpleCategoryModel) parent.getFdParent();
                }
                for (int i = list.size() - 1; i >= 0; i--) {
                    // Nodes lacking that property, or holding null in it, add neither a name nor a
                    // separator; read errors are logged and skipped.
                    if (PropertyUtils.isReadable(list.get(i), dispField)) {
                        try {
                            Object cateTemplateObj = PropertyUtils.getProperty(list.get(i), dispField);
                            if (cateTemplateObj != null) {
                                fdCategoryName += cateTemplateObj.toString();
                                if (i > 0) {
                                    fdCategoryName += "/";
                                }
                            }
                        } catch (Exception e) {
                            logger.error("无法获取fdModelName: " + fdModelName + ";displayProperty: " + dispField);
                        }
                    }
                }
                return fdCategoryName;
            }
        }
        return fdCategoryName;
    }
    
    /**
     * Returns null when the lookup throws, after logging the id and class name, so callers must
     * handle a null model.
     */
    private IBaseModel getBaseModelType(String fdModelId, String fdModelName) {
    	IBaseModel baseModel = null;
    	try {
            baseModel = getServiceImp(null).findByPrimaryKey(fdModelId, fdModelName, true);
        } catch (Exception e) {
            logger.error(
                    "根据fdModelId："+fdModelId+",fdModelName: "+fdModelName+"获取不到对象",e);
        }
    	return baseModel;
    }

    /**
     * The configured URL pattern for the template class gets its "${fdId}" placeholder replaced
     * with the stored template id; an empty pattern is logged and returned unchanged, as is a
     * pattern when no id is stored.
     */
    private String getTemplateUrl(LbpmPrivilegeLog lbpmPrivilegeLog) {
        String fdUrl = "";
        String fdModelName = lbpmPrivilegeLog.getFdTemplateModelName();
        String fdModelId = lbpmPrivilegeLog.getFdTemplateModelId();
        fdUrl = LbpmPrivilegeLogUtil.getTemplateUrl(fdModelName);
        if (StringUtil.isNull(fdUrl)) {
            logger.error("获取到fdModelName: " + fdModelName + "的url为空");
        } else if (StringUtil.isNotNull(fdModelId)) {
            fdUrl = fdUrl.replace("${fdId}", fdModelId);
        }
        return fdUrl;
    }

}
