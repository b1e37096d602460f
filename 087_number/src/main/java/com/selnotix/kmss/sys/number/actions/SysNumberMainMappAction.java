/*
 * Web action for the mappings that link number rules to the documents using them. One handler
 * finds the rule for a module name and category and writes it as JSON. Another pages through the
 * mapping records that reference a rule, loading each referenced document to collect its display
 * name, creator, creation time and its module's base URL. These values go into request attributes
 * for the "refList" page. The mapping service is fetched lazily through getServiceImp and shared
 * by both handlers.
 */
package com.selnotix.kmss.sys.number.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 编号规则映射 Action
 */
public class SysNumberMainMappAction extends ExtendAction {

	protected ISysNumberMainMappService sysNumberMainMappService;

	private Logger logger = LoggerFactory
			.getLogger(SysNumberMainMappAction.class);

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is looked up on first use and reused afterwards.
		if (sysNumberMainMappService == null) {
			sysNumberMainMappService = (ISysNumberMainMappService) getBean(
					"sysNumberMainMappService");
		}
		return sysNumberMainMappService;
	}

	// 根据基础类型，所属分类id查询出相惟一编号主对象
	public ActionForward getSysNumberMainModel(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String mainModelName = request.getParameter("mainModelName");
		String categoryModelID = request.getParameter("categoryModelID");
		// The rule is resolved from the module name plus category id instead of by its own id. The
		// JSON written below has the same four fields and the same quote-only escaping as the rule
		// action's output. An empty body means no rule was found.
		SysNumberMain mainModel = (SysNumberMain) ((ISysNumberMainMappService) getServiceImp(
				request)).getSysNumberMain(mainModelName, categoryModelID);
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		if (mainModel != null) {
			StringBuilder jsonBuilder = new StringBuilder();
			jsonBuilder.append("{");
			jsonBuilder.append("\"fdId\":\"").append(mainModel.getFdId())
					.append("\",");
			jsonBuilder.append("\"fdDefaultFlag\":\"").append(
					mainModel.getFdDefaultFlag()).append("\",");
			jsonBuilder.append("\"fdTemplateFlag\":\"").append(
					mainModel.getFdTemplateFlag()).append("\",");
			jsonBuilder.append("\"fdContent\":\"").append(
					mainModel.getFdContent().replace("\"", "\\\"")).append(
					"\"");
			jsonBuilder.append("}");
			out.print(jsonBuilder);
			if (logger.isDebugEnabled()) {
				logger.debug("SysNumberMain-json:" + jsonBuilder.toString());
			}
			out.flush();
		}
		out.close();
		return null;
	}
	// 分页列出引用该编号规则的文档
	public ActionForward getTemplateRefNow(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// Paging comes from the pageno and rowsize parameters. The where block then keeps only
			// mappings whose fdNumber points at the rule given by fdId.
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			String fdId = request.getParameter("fdId");
			StringBuffer sb = new StringBuffer(50);
			sb.append(" sysNumberMainMapp.fdNumber.fdId = :fdId");
			hqlInfo.setWhereBlock(sb.toString());
			hqlInfo.setParameter("fdId", fdId);
			Page page = getServiceImp(request).findPage(hqlInfo);
			getDetailInfo(page,request);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}

		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("refList", mapping, form, request, response);
		}
	}
	
	/**
	 * Fills three separate lists instead of one list of rows. timeList and personList get entries
	 * only for documents that are BaseCreateInfoModel, and a record that throws is skipped
	 * partway, so the lists are not index-aligned with the page or with each other. url keeps the
	 * value from the last record that got that far.
	 */
	private void getDetailInfo(Page page,HttpServletRequest request){
		List<SysNumberMainMapp> sysNumberMainMapps = page.getList();
		UserOperHelper.logFindAll(sysNumberMainMapps,SysNumberMainMapp.class.getName());
		String url = "";
		List<String> nameList = new ArrayList<String>();
		List<String> timeList = new ArrayList<String>();
		List<SysOrgPerson> personList = new ArrayList<SysOrgPerson>();
		for(SysNumberMainMapp sysNumberMainMapp:sysNumberMainMapps){
			IBaseModel model = null;
			try{
				// Each referenced document is loaded by its id and class name from the mapping. A
				// failure here, for example when the module's class is no longer present, is
				// logged at debug level and the record is skipped.
				model = getServiceImp(request).getBaseDao().findByPrimaryKey(sysNumberMainMapp.getFdModelId(), sysNumberMainMapp.getFdModelName(), true);
				if(model instanceof BaseCreateInfoModel){
					BaseCreateInfoModel createModel= (BaseCreateInfoModel)model;
					String createTime = DateUtil.convertDateToString(createModel.getDocCreateTime(), "yyyy-MM-dd HH:mm");
					SysOrgPerson creator = createModel.getDocCreator();
					timeList.add(createTime);
					personList.add(creator);
				}
				String fdName = SysDataDict.getInstance().getModel(ModelUtil
						.getModelClassName(model)).getDisplayProperty();
				// The module's configured display property names the field read below. "fdName" is
				// used when no display property is configured.
				if(StringUtil.isNull(fdName)){
					fdName = "fdName";
				}
				String fdModelName = (String) PropertyUtils.getProperty(model,fdName);
				nameList.add(fdModelName);
				url = SysDataDict.getInstance().getModel(ModelUtil
						.getModelClassName(model)).getUrl();
				// Only the path before the query string is kept; for example,
				// "/a/b.do?method=view" becomes "/a/b.do". A URL without '?' makes substring
				// throw, and the catch skips the record after its name has already been added.
				url = url.substring(0,url.indexOf("?"));
			}catch(Exception e){
				logger.debug(sysNumberMainMapp.getFdModelId()+"所在模块:"+sysNumberMainMapp.getFdModelName()+"已经被移除,忽略......",e);
			}
		}
		request.setAttribute("url",url);
		request.setAttribute("nameList",nameList);
		request.setAttribute("timeList",timeList);
		request.setAttribute("personList",personList);
	}
	
	private HQLInfo buildPageHQLInfo(HttpServletRequest request){
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		// Defaults: page 0 and the system-wide row size. A non-numeric value throws
		// NumberFormatException, which getTemplateRefNow reports through the failure page.
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();

		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
        return hqlInfo;
	}

}
