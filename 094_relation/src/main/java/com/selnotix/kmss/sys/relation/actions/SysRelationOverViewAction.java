/*
 * Serves the relation statistics pages. listOverView reads paging, ordering and filter parameters
 * from the request, turns the filters into an HQL where clause on sysRelationStaticNew, and
 * forwards to a page of results fetched through the service. getAppModules and getSearchTarget
 * fill the "lui-source" request attribute with text/value JSON option lists. getSearchTarget's
 * values "0" and "1" are the codes listOverView checks in q.fdSearchTarget.
 */
package com.selnotix.kmss.sys.relation.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.design.SysCfgRelation;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.relation.service.ISysRelationOverViewService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssPinyinUtil;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 文档关系统计
 **/
public class SysRelationOverViewAction extends ExtendAction {
	/**
	 * Cached service bean, filled on the first getServiceImp call and reused afterwards.
	 */
	protected ISysRelationOverViewService sysRelationOverViewService;
	
	@Override
	protected ISysRelationOverViewService getServiceImp(HttpServletRequest request) {
		if(sysRelationOverViewService==null){
			sysRelationOverViewService = (ISysRelationOverViewService)getBean("sysRelationOverViewService");
		}
		return sysRelationOverViewService;
	}

	/**
	 * 按搜索范围、搜索目标及主题分页查询关联统计数据
	 */
	public ActionForward listOverView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		TimeCounter.logCurrentTime("Action-listOverView", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			String[] searchRange = request.getParameterValues("q.searchRange");
			String [] fdSearchTarget = request.getParameterValues("q.fdSearchTarget");
			String relateDocSubject = request.getParameter("q.relateDocSubject");
			// Descending order is chosen only when ordertype equals "down", ignoring case; any
			// other value or none keeps ascending.
			boolean isReserve = false;
			if(ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			int pageno = 0;
			int rowsize = 0;
			SysConfigParameters params = new SysConfigParameters();
			// The system row size is the default and a non-empty rowsize parameter overrides it.
			// If neither is set, rowsize stays 0. A non-numeric value throws
			// NumberFormatException, which the catch below turns into the failure page.
			if (StringUtil.isNotNull(params.getFdRowSize()))
				rowsize = Integer.parseInt(params.getFdRowSize());
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// orderby may only hold word characters and dots.
			// "sysRelationStaticNew.fdSourceDocSubject" passes; anything with a space or bracket
			// is dropped, so the query is not ordered.
			if (orderby != null && !orderby.matches("[\\w.]+")) {
				orderby = null;
			}
			// For example, orderby "fdSourceDocSubject" with ordertype "down" becomes
			// "fdSourceDocSubject desc".
			if (isReserve && orderby != null) {
				orderby = orderby + " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			
			//拼接HQLInfo查询条件
			
			String whereBlock = "";
			// With a module range, modelList holds each range value plus each registered model
			// whose extend class is in the range. For example, range ["A"] and a model M extending
			// A give [A, M].
			if(searchRange!=null)
			{
				//获取所有业务模块注册
				SysDataDict sysDataDict = SysDataDict.getInstance();
				List<String> modelInfoList = sysDataDict.getModelInfoList();
				//保存需要搜索的模块
				List<String> modelList = new ArrayList<String>();
				// Arrays.asList is a fixed-size view, so the values are copied into an ArrayList
				// that can grow.
				List<String> rangeList = Arrays.asList(searchRange);
				for (String values:rangeList ) {
					modelList.add(values);
				}
				//遍历所有注册的信息，添加搜索条件
				for (String modelInfo:modelInfoList ) {
					SysDictModel sysDictModel = sysDataDict.getModel(modelInfo);
					String extendClass = sysDictModel.getExtendClass();
					if(rangeList.contains(extendClass)){
								modelList.add(modelInfo);
					}
				}

				// A count other than two means only one target is in play, and only
				// fdSearchTarget[0] is read. A value other than "0" or "1" adds no clause. A null
				// array or two selections fall to the else branch, which matches either side.
				if(fdSearchTarget!=null && fdSearchTarget.length!=2)
				{
					if (StringUtil.isNotNull(relateDocSubject)) {
						if("0".equals(fdSearchTarget[0]))
						{
							//主题文档
							whereBlock += "( sysRelationStaticNew.fdSourceDocSubject like :relateDocSubject and sysRelationStaticNew.fdSourceModelName in(:modelList) )";
						}
						else if("1".equals(fdSearchTarget[0]))
						{
							//关联文档
							whereBlock += "( sysRelationStaticNew.fdRelatedName like :relateDocSubject and sysRelationStaticNew.fdRelatedModelName in(:modelList) )";
						}
					}else{
						if("0".equals(fdSearchTarget[0]))
						{
							//主题文档
							whereBlock += "( sysRelationStaticNew.fdSourceModelName in(:modelList) )";
						}
						else if("1".equals(fdSearchTarget[0]))
						{
							//关联文档
							whereBlock += "( sysRelationStaticNew.fdRelatedModelName in(:modelList) )";
						}
					}
				}else {
					// Both sides are searched: a record matches if its source side or its related
					// side satisfies the subject and module test.
					if (StringUtil.isNotNull(relateDocSubject)) {
						//主题以及关联文档主题均包含
						whereBlock += "( (sysRelationStaticNew.fdSourceDocSubject like :relateDocSubject" + " and sysRelationStaticNew.fdSourceModelName in(:modelList)) or("+
								"sysRelationStaticNew.fdRelatedName like :relateDocSubject" + " and sysRelationStaticNew.fdRelatedModelName in(:modelList) ) )";
					}else {
						whereBlock += "( (sysRelationStaticNew.fdSourceModelName in(:modelList)) or (sysRelationStaticNew.fdRelatedModelName in(:modelList)) )";
					}
					//发起文档以及关联文档都要显示
				}
				// modelList is bound only here, since only clauses in this branch reference
				// :modelList.
				hqlInfo.setParameter("modelList", modelList);
			}else{
				// Without a module range, a clause is built only when a subject is given;
				// otherwise whereBlock stays empty.
				if(fdSearchTarget!=null && fdSearchTarget.length!=2)
				{
					if (StringUtil.isNotNull(relateDocSubject)) {
						if("0".equals(fdSearchTarget[0]))
						{
							whereBlock += "( sysRelationStaticNew.fdSourceDocSubject like :relateDocSubject )";
						}
						else if("1".equals(fdSearchTarget[0]))
						{
							//关联文档
							whereBlock += "( sysRelationStaticNew.fdRelatedName like :relateDocSubject)";
						}
					}
				}else {
					if (StringUtil.isNotNull(relateDocSubject)&&StringUtil.isNotNull(relateDocSubject)) {
						//主题以及关联文档主题均包含
						whereBlock += "( (sysRelationStaticNew.fdSourceDocSubject like :relateDocSubject)" + " or("+
								"sysRelationStaticNew.fdRelatedName like :relateDocSubject"+"  ) )";
					}
				}
			}
			//主题条件以参数方式传入
			if (whereBlock.contains(":relateDocSubject")) {
				// The subject is bound only when a clause uses it. Wrapping it in "%" makes a
				// substring match, so "plan" matches any subject containing "plan".
				hqlInfo.setParameter("relateDocSubject", "%" + relateDocSubject + "%");
			}
			//过滤字段为空的数据
			if (StringUtil.isNotNull(whereBlock)) {
				// The joiner is added only after an earlier clause, so the where block never
				// starts with "and".
				whereBlock += " and ";
			}
			// Always applied: rows whose source subject is null or a single space are left out.
			whereBlock += " (sysRelationStaticNew.fdSourceDocSubject is not null and sysRelationStaticNew.fdSourceDocSubject!=' ') ";
			//设置HQLInfo查询条件
			hqlInfo.setWhereBlock(whereBlock);
			Page page = getServiceImp(request).findPage(hqlInfo);
			// Logs the rows on this page under the service's model name through UserOperHelper.
			UserOperHelper.logFindAll(page.getList(),getServiceImp(request).getModelName());
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			// Any exception, from number parsing or from the query, becomes an error message and
			// sends the user to the failure page.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-listOverView", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("listOverView", mapping, form, request, response);
		}
	}

	/**
	 * 获取有关联关系的模块
	 */
	public ActionForward getAppModules(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		TimeCounter.logCurrentTime("Action-getAppModules", true, getClass());
		KmssMessages messages = new KmssMessages();
		// Only SysCfgRelation entries become options; other values in the relations map are
		// skipped.
		Map relationsMap = SysConfigs.getInstance().getRelations();
		Iterator<String> iter = relationsMap.keySet().iterator();
		JSONArray array = new JSONArray();
		while(iter.hasNext()){
			String key = iter.next();
			java.lang.Object obj = relationsMap.get(key);
			if (obj instanceof SysCfgRelation){
				String messageKey = ((SysCfgRelation)obj).getMessageKey();
				// Each option shows the localized text for the entry's messageKey, and its value
				// is the model name.
				String mesg = ResourceUtil.getString(messageKey);
				String modelName = ((SysCfgRelation)obj).getModelName();
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("text", mesg);
				jsonObj.put("value", modelName);
				array.add(jsonObj);
			}
		}
		// Sorts the options by the pinyin of the first character of their text.
		Collections.sort(array,new PinyinComparator());
		request.setAttribute("lui-source", array);
		TimeCounter.logCurrentTime("Action-getAppModules", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("lui-source");
		}
	}
	/**
	 * Compares two option JSONObjects by the pinyin of the first character of "text" only. Options
	 * sharing a first character compare equal, so Collections.sort keeps their map order. An empty
	 * text makes charAt throw StringIndexOutOfBoundsException, which getAppModules does not catch.
	 */
	public class PinyinComparator implements Comparator<java.lang.Object> {
		/**
		 * 按首字拼音排序
		 */
		@Override
		public int compare(java.lang.Object o1, java.lang.Object o2) {
			// 字符比较
			char c1 = ((JSONObject)o1).getString("text").charAt(0);
			char c2 = ((JSONObject)o2).getString("text").charAt(0);
			return KmssPinyinUtil.toPinyin(c1,true).compareTo(KmssPinyinUtil.toPinyin(c2,true));
		}
	}
	/**
	 * 获取搜索范围：文档主题名称或是关联文档名称
	 */
	public ActionForward getSearchTarget(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		TimeCounter.logCurrentTime("Action-getAppModules", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONArray array = new JSONArray();
		String mesg = ResourceUtil.getString("sys-relation:relationOverView.source.doc");
		// "0" stands for the source document and "1" for the related document, matching what
		// listOverView checks in fdSearchTarget[0].
		String value = "0" ;
		String mesgrel = ResourceUtil.getString("sys-relation:relationOverView.related.doc");
		String valuerel = "1";
		JSONObject jsonObj = new JSONObject();
		JSONObject jsonObjrel = new JSONObject();
		jsonObj.put("text", mesg);
		jsonObj.put("value", value);
		jsonObjrel.put("text", mesgrel);
		jsonObjrel.put("value", valuerel);
		array.add(jsonObj);
		array.add(jsonObjrel);
		request.setAttribute("lui-source", array);
		TimeCounter.logCurrentTime("Action-getAppModules", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("lui-source");
		}
	}
}
