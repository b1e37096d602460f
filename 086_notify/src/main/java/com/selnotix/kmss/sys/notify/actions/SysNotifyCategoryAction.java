/*
 * Backs the admin screens for notify categories: list, create, edit and a picker list. Loading an
 * edit form reads the stored fdModelNames JSON array and turns it into request attributes for the
 * page. Entries typed outer go to others and the rest go to selMNames. setTempValues builds
 * display text and a semicolon-joined list of query-string fragments for the entries that are not
 * outer. New and edit forms also get optMNames, the models offered for selection, and getAppNames
 * and getCategory return JSON option lists under the lui-source attribute.
 */
package com.selnotix.kmss.sys.notify.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.notify.forms.SysNotifyCategoryForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.model.SysNotifyCategory;
import com.selnotix.kmss.sys.notify.service.ISysNotifyCategoryService;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.selnotix.kmss.util.ClassUtils;

/**
 * 待办类型 Action
 */
public class SysNotifyCategoryAction extends ExtendAction {

	/**
	 * Filled lazily by getServiceImp from the sysNotifyCategoryService bean. The other methods
	 * reach the service only through getServiceImp, which ignores its request argument, so
	 * getAppNames and getCategory can pass null.
	 */
	protected ISysNotifyCategoryService sysNotifyCategoryService;

	@Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysNotifyCategoryService == null) {
			sysNotifyCategoryService = (ISysNotifyCategoryService) getBean("sysNotifyCategoryService");
		}
		return sysNotifyCategoryService;
	}

    /**
     * Builds the HQL order clause for the list page; with no current order it falls back to
     * fdOrder descending. Otherwise it takes at most the first two properties of the
     * semicolon-separated orderby request parameter and prefixes each with the sysNotifyCategory
     * alias. If the current order contains desc, desc is added to each property. For example,
     * orderby fdName;fdOrder with a descending current order gives sysNotifyCategory.fdName
     * desc,sysNotifyCategory.fdOrder desc.
     */
    protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		if (curOrderBy == null) {
			curOrderBy = "sysNotifyCategory.fdOrder desc";
		} else {
			String orderby = request.getParameter("orderby");
			String[] ordersProp = orderby.split(";");
			if (curOrderBy.indexOf("desc") != -1) {
				if (ordersProp.length > 0) {
					curOrderBy = "sysNotifyCategory." + ordersProp[0] + " desc";
				}
				if (ordersProp.length > 1) {
					curOrderBy += ",sysNotifyCategory." + ordersProp[1]
							+ " desc";
				}
			} else {
				if (ordersProp.length > 0) {
					curOrderBy = "sysNotifyCategory." + ordersProp[0];
				}
				if (ordersProp.length > 1) {
					curOrderBy += ",sysNotifyCategory." + ordersProp[1];
				}
			}
		}
		return curOrderBy;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.loadActionForm(mapping, form, request, response);
		setOptMNames(request);
		// The form is read from the sysNotifyCategoryForm request attribute, not from the form
		// argument, after the base load has run.
		SysNotifyCategoryForm sysNotifyCategoryForm = (SysNotifyCategoryForm) request
				.getAttribute("sysNotifyCategoryForm");
		if (StringUtil.isNotNull(sysNotifyCategoryForm.getFdModelNames())) {
			JSONArray all = JSONArray.fromObject(sysNotifyCategoryForm
					.getFdModelNames());
			JSONArray others = new JSONArray();
			JSONArray selMNames = new JSONArray();
			for (int i = 0; i < all.size(); i++) {
				JSONObject o = all.getJSONObject(i);
				// An entry without a type key counts as selected, and only type outer goes to
				// others. For example, a plain {name, label} entry lands in selMNames, while one
				// with type outer lands in others.
				if (o.containsKey("type") && "outer".equals(o.getString("type"))) {
					others.add(o);
				} else {
					selMNames.add(o);
				}
			}
			request.setAttribute("selMNames", selMNames);
			request.setAttribute("others", others);
		}
		// Runs even when fdModelNames is empty; setTempValues then leaves the form and the
		// attributes untouched.
		setTempValues(sysNotifyCategoryForm, request);
	}

	/**
	 * Turns the fdModelNames JSON array into three values for the edit page. showtexts joins the
	 * labels with newlines, and hiddentexts joins the same labels with semicolons. The form's
	 * tempValues joins one query-string fragment per entry with semicolons. Entries of type outer
	 * are skipped in all three, and with an empty fdModelNames nothing is set.
	 */
	public void setTempValues(SysNotifyCategoryForm sysNotifyCategoryForm,
			HttpServletRequest request) {
		StringBuffer tempValues = new StringBuffer();
		StringBuffer showtexts = new StringBuffer();
		StringBuffer hiddentexts = new StringBuffer();
		List<String> items = new ArrayList<String>();
		if (StringUtil.isNotNull(sysNotifyCategoryForm.getFdModelNames())) {
			JSONArray all = JSONArray.fromObject(sysNotifyCategoryForm
					.getFdModelNames());
			for (int i = 0; i < all.size(); i++) {
				JSONObject o = all.getJSONObject(i);
				// An untyped entry carries only name and label, so its label also fills
				// moduleName. For example, {name: M, label: Doc} gives
				// &modelName=M&moduleName=Doc&showText= followed by the escaped label.
				if (!o.containsKey("type")) {
					if (showtexts.length() > 0) {
						showtexts.append("\n");
						hiddentexts.append(";");
					}
					showtexts.append(o.getString("label"));
					hiddentexts.append(o.getString("label"));
					StringBuffer sb = new StringBuffer();
					sb.append("&modelName=" + o.getString("name"));
					sb.append("&moduleName=" + o.getString("label"));
					sb.append("&showText="
							+ StringUtil.escape(o.getString("label")));
					items.add(sb.toString());
				}else{
					if(o.containsKey("type")&&!("outer".equals(o.getString("type")))){
						if (showtexts.length() > 0) {
							showtexts.append("\n");
							hiddentexts.append(";");
						}
						showtexts.append(o.getString("label"));
						hiddentexts.append(o.getString("label"));

						StringBuffer sb = new StringBuffer();
						String type=o.getString("type");
						// Each type reads more keys. model adds module, cate adds cateId and
						// cateName, and template adds those plus tempId and tempName. json-lib
						// getString throws on a missing key, so an entry must carry every key its
						// type reads.
						if("model".equals(type)){
							sb.append("&modelName=" + o.getString("name"));
							sb.append("&moduleName=" + (o.getString("module")));
							sb.append("&showText="
									+ StringUtil.escape(o.getString("label")));
						}
						if("cate".equals(type)){
							sb.append("&categoryId=" + (o.getString("cateId")));
							sb.append("&categoryName="
									+ StringUtil.escape(o.getString("cateName")));
							sb.append("&modelName=" + o.getString("name"));
							sb.append("&moduleName=" + (o.getString("module")));
							sb.append("&showText="
									+ StringUtil.escape(o.getString("label")));
						}
						if("template".equals(type)){
							sb.append("&categoryId=" + (o.getString("cateId")));
							sb.append("&categoryName="
									+ StringUtil.escape(o.getString("cateName")));
							sb.append("&modelName=" + o.getString("name"));
							sb.append("&moduleName=" + (o.getString("module")));
							sb.append("&templateId=" + (o.getString("tempId")));
							sb.append("&templateName="
									+ StringUtil.escape(o.getString("tempName")));
							sb.append("&showText="
									+ StringUtil.escape(o.getString("label")));
						}
					
						items.add(sb.toString());
					}
				}
			}
			// A separator is added only between items, so two entries give item1;item2 with no
			// trailing semicolon.
			for (String item : items) {
				if (tempValues.length() > 0) {
					tempValues.append(";");
				}
				tempValues.append(item);
			}
			sysNotifyCategoryForm.setTempValues(tempValues.toString());
			request.setAttribute("showtexts", showtexts.toString());
			request.setAttribute("hiddentexts", hiddentexts.toString());
		}
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.createNewForm(mapping, form, request, response);
		setOptMNames(request);
		SysNotifyCategoryForm cateForm = (SysNotifyCategoryForm) form;
		// New categories start with fdCateType 0, and the select list leaves out type 1.
		cateForm.setFdCateType("0");
		return form;
	}

	/**
	 * Lists each data-dictionary model whose instance implements ISysWfMainModel or
	 * ISysNotifyModel and whose dictionary entry has a message key. Each one becomes a value/text
	 * map holding the model name and its localized label. Every name is loaded and instantiated
	 * through its no-argument constructor, and a name that throws at any step is left out of the
	 * list.
	 */
	private void setOptMNames(HttpServletRequest request) {
		List<String> names = SysDataDict.getInstance().getModelInfoList();
		List<Map<String, String>> mkeys = new ArrayList<Map<String, String>>();
		for (String name : names) {
			try {
				Object model = ClassUtils.forName(name).newInstance();
				if (model instanceof ISysWfMainModel || model instanceof ISysNotifyModel) {
					SysDictModel dict = SysDataDict.getInstance().getModel(name);
					if (StringUtil.isNotNull(dict.getMessageKey())) {
						String mName = ResourceUtil.getString(dict
								.getMessageKey());
						Map<String, String> map = new HashMap<String, String>();
						map.put("value", name);
						map.put("text", mName);
						mkeys.add(map);
					}
				}
			} catch (Exception e) {
			}
		}
		request.setAttribute("optMNames", mkeys);
	}

	@Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// Adds filters taken from the request's criteria parameters to the base query, matched
		// against SysNotifyCategory properties.
		CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
				SysNotifyCategory.class);
	}

	public ActionForward getAppNames(ActionMapping mapping, ActionForm form,
									 HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getAppNames", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdAppName = request.getParameter("fdAppName");
		try {
			JSONArray array = ((ISysNotifyCategoryService) getServiceImp(null)).getAppNames();
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getAppNames", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}

	public ActionForward getCategory(ActionMapping mapping, ActionForm form,
									 HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getCategory", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			List cateList = ((ISysNotifyCategoryService) getServiceImp(null)).getCategorys();
			JSONArray array = new JSONArray();
			for (int i = 0; i < cateList.size(); i++) {
				// Each row from getCategorys is an array: index 0 becomes the option value and
				// index 1 its text.
				Object[] obj = (Object[]) cateList.get(i);
				JSONObject json = new JSONObject();
				json.put("text", obj[1]);
				json.put("value", obj[0]);
				array.add(json);
			}
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getCategory", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}

	//返回选择的列表，过滤掉外部应用的模块
	public ActionForward select(ActionMapping mapping, ActionForm form, HttpServletRequest request,
								HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, this.getClass());
		KmssMessages messages = new KmssMessages();

		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");

			boolean isReserve = false;
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}

			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				// A non-numeric pageno or rowsize throws here, and the catch below turns that into
				// the failure page.
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}

			// An orderby that HQLUtil does not accept as a property list is dropped. When one is
			// kept, ordertype down appends desc, so orderby fdOrder with ordertype down becomes
			// fdOrder desc.
			if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
				orderby = null;
			}
			if (isReserve && orderby != null) {
				orderby += " desc";
			}

			HQLInfo hqlInfo = new HQLInfo();
			//返回选择的列表，过滤掉外部应用的模块
			String whereBlock="sysNotifyCategory.fdCateType !=1 ";
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);

			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);

		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-list", false, this.getClass());

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}

		return getActionForward("select", mapping, form, request, response);
	}
}
