/*
 * Answers rule lookups for KmImissiveRule by writing JSON straight to the response.
 * findRuleListMobile maps a document class name to a type code ("0", "1" or "2") and splits the
 * handler ids on ";". It resolves each id to an org element, using the id itself for org type 4
 * and the element's auth org ids otherwise. For handlerType "0" or "1" it lists each handler's
 * matching rules, either as one nested array per handler or as a flat list, depending on the
 * client type. For handlerType "3" it keeps only the rules every handler matches, via
 * getRuleDefault on a shared list, and then has getRuleDefaultJsonMobile turn them into text/value
 * entries. getRuleSource returns the stored rule content for one rule id.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveRule;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRuleService;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.json.simple.JSONArray;

public class KmimissiveRuleAction extends ExtendAction {
    /**
     * Used by getRuleSource and findRuleListMobile to log failures.
     */
    private Log logger = LogFactory.getLog(this.getClass());
	/**
	 * Filled lazily by getServiceImp on the first call and reused by every later call on this
	 * action instance.
	 */
	protected IKmImissiveRuleService kmImissiveRuleService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmImissiveRuleService == null) {
			kmImissiveRuleService = (IKmImissiveRuleService) getBean(
					"kmImissiveRuleService");
		}
		return kmImissiveRuleService;
	}
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The base conditions come first, and the criteria built from the request are then added
		// for KmImissiveRule.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = "1=1 ";
		}
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, KmImissiveRule.class);
	}


	/***
	 * 计算处理人满足的规则与已有规则的交集
	 * @param response
	 * @param request
	 * @param orgList 当前节点处理人或者单部门处理人
	 * @param type  当前拟文类别
	 * @param listTemp  存放默认规则
	 * @param isFlag  第一次遍历获取所有默认规则
	 * @return
	 * @throws Exception
	 */
	public List<String> getRuleDefault(HttpServletResponse response, HttpServletRequest request, List orgList,String type,List<String> listTemp,Boolean isFlag) throws Exception{

		// This selects the ids of enabled rules of the given type that have authReaders false or a
		// jobsElement entry whose fdId is in orgIds. The left join keeps rules with no jobsElement
		// reachable through the authReaders branch. A rule can come back once per matching join
		// row.
		String hql = "select kmImissiveRule.fdId from com.selnotix.kmss.km.imissive.model.KmImissiveRule kmImissiveRule "
				+ " left join kmImissiveRule.jobsElement readers where 1=1 and (kmImissiveRule.authReaders =:authReaders or (readers.fdId in (:orgIds)))"
				+ " and kmImissiveRule.fdImissiveType=:fdImissiveType and kmImissiveRule.fdIsAvailable=:fdIsAvailable ";
		Query query = getServiceImp(request).getBaseDao().getHibernateSession().createQuery(hql);
		// setParameterList expands the org id list into the IN clause.
		query.setParameterList("orgIds", orgList);
		query.setParameter("authReaders", false);
		query.setParameter("fdImissiveType", type);
		query.setParameter("fdIsAvailable", true);
		Iterator iterate = query.iterate();

		List<String> listReturn = new ArrayList<>();
		while(iterate.hasNext()){
			String obj = (String) iterate.next();
			String fdId = obj.toString();
			// isFlag is true only for the first handler, so its ids seed listTemp.
			if(isFlag){
				//第一次遍历赋值
				listTemp.add(fdId);
			}
			listReturn.add(fdId);
		}
		// listTemp shrinks in place to the ids this handler also matches. With handler 1 giving
		// {r1, r2, r3} and handler 2 giving {r2, r3, r4}, the list becomes {r2, r3}. Once the list
		// is empty it stays empty.
		listTemp.retainAll(listReturn);

		// The caller's list is returned, now mutated, rather than a new list.
		return listTemp;
	}

	/***
	 * 移动端初始化查询默认规则
	 * @param response
	 * @param request
	 * @param allRuleJson 返回结果拼接json
	 * @param orgList  规则id列表
	 * @param type     当前拟文类别
	 * @return
	 * @throws Exception
	 */
	public JSONArray getRuleDefaultJsonMobile(HttpServletResponse response, HttpServletRequest request,JSONArray allRuleJson, List orgList,String type) throws Exception{

		// Unlike the other queries, this one has no join: it matches rules whose own fdId is in
		// orgIds, which here holds rule ids. Enabled rules of the type with authReaders false are
		// still included as well.
		String hql = "select kmImissiveRule.fdId,kmImissiveRule.docSubject,kmImissiveRule.fdAdditionRule,kmImissiveRule.fdNodeRule from com.selnotix.kmss.km.imissive.model.KmImissiveRule kmImissiveRule "
				+ "  where 1=1 and (kmImissiveRule.authReaders =:authReaders or (kmImissiveRule.fdId in (:orgIds)))"
				+ " and kmImissiveRule.fdImissiveType=:fdImissiveType and kmImissiveRule.fdIsAvailable=:fdIsAvailable ";
		Query query = getServiceImp(request).getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("orgIds", orgList);
		query.setParameter("authReaders", false);
		query.setParameter("fdImissiveType", type);
		query.setParameter("fdIsAvailable", true);
		Iterator iterate = query.iterate();
		List<String> listTemp =new ArrayList<>();
		while(iterate.hasNext()){
			Object[] obj = (Object[]) iterate.next();
			String fdId = obj[0].toString();
			// Rows are deduplicated by fdId. Each new rule is appended to the caller's array as
			// {text: docSubject, value: fdId}.
			if(!listTemp.contains(fdId)){
				listTemp.add(fdId);
			 	JSONObject json = new JSONObject();
				json.put("text", obj[1].toString());
				json.put("value", fdId);
				allRuleJson.add(json);
			}
		}
		return allRuleJson;
	}
	/***
	 * 根据规则id获取规则内容
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getRuleSource(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		PrintWriter out = response.getWriter();
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		try {
			JSONArray allRuleJson = new JSONArray();
			JSONArray datas= new JSONArray();
			//规则id
			String ruleId = request .getParameter("ruleId");

			// This looks up exactly one rule by id and reads its subject, fdAdditionRule and
			// fdNodeRule.
			String hql = "select kmImissiveRule.fdId,kmImissiveRule.docSubject,kmImissiveRule.fdAdditionRule,kmImissiveRule.fdNodeRule from com.selnotix.kmss.km.imissive.model.KmImissiveRule kmImissiveRule "
					+ "where kmImissiveRule.fdId=:fdId ";
			Query query = getServiceImp(request).getBaseDao().getHibernateSession().createQuery(hql);
			query.setParameter("fdId", ruleId);
			Iterator iterate = query.iterate();
			List<String> listTemp =new ArrayList<>();
			while(iterate.hasNext()){
				Object[] obj = (Object[]) iterate.next();
				String fdId = obj[0].toString();
				if(!listTemp.contains(fdId)){
					listTemp.add(fdId);
					JSONObject json = new JSONObject();
					JSONObject jsonVal = new JSONObject();
					JSONArray data = new JSONArray();
					// A null column would make toString throw. That failure is logged and rethrown
					// by the catch below.
					json.put("fdAdditionRule", obj[2].toString());
					json.put("fdNodeRule", obj[3].toString());
					data.add(json);

					jsonVal.put("ruleVal", data);
					jsonVal.put("docSubject", obj[1].toString());
					jsonVal.put("fdId", fdId);

					datas.add(jsonVal);
				}
			}
			// The output is an outer array wrapping one array of {fdId, docSubject, ruleVal:
			// [{fdAdditionRule, fdNodeRule}]}. With no match it is [[]].
			allRuleJson.add(datas);
			out.print(allRuleJson.toJSONString());
			out.close();
		} catch (Exception e) {
			logger.error(e);
			throw e;
		}

		// Returns null because the JSON has already been written to the response.
		return null;
	}


	/***
	 * 获取所有满足当前条件的规则
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward findRuleListMobile(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request, HttpServletResponse response)
                                               throws Exception {
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		//返回系统客户端类型（包括手机和平板）
		int clientType = MobileUtil.getClientType(request);
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
				.getBean("sysOrgCoreService");
		try {
			PrintWriter out = response.getWriter();
			String fdImissiveType = request.getParameter("fdImissiveType");
			String handlerIds =request.getParameter("handlerIds");
			//处理人或者配置部门类型
			String handlerType =request.getParameter("handlerType");

			// If either parameter is missing, nothing is written to the response.
			if(StringUtil.isNotNull(fdImissiveType) && StringUtil.isNotNull(handlerIds)){
				String type = null;
				//根据拟文类别获取对应的值
				if("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain".equals(fdImissiveType)){
					type = "0";
				}else if("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain".equals(fdImissiveType)){
					type = "1";
				}else if("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain".equals(fdImissiveType)){
					type = "2";
				}
				String[] split = handlerIds.split(";");
				JSONArray allRuleJson = new JSONArray();
				List<String> listTemp =new ArrayList<>();
				//当前节点处理人
				if("0".equals(handlerType) || "1".equals(handlerType)){
					// Each handler is queried separately, with its own org id list.
					for (String id :split) {
						List orgList = new ArrayList();
						orgList.add(id);
						SysOrgElement orgElement = sysOrgCoreService.findByPrimaryKey(id);
						Integer fdOrgType = orgElement.getFdOrgType();
						// For org type 4 the element's own id is used. For any other type the
						// query uses the auth org ids of the element's auth info.
						if(fdOrgType.equals(4)){
							if(clientType>-1){
								getRuleJsonMobile(orgElement,request,allRuleJson,orgList,type);
							}else{
								getRuleJson(orgElement,request,allRuleJson,orgList,type);
							}
						}else{
							orgList = sysOrgCoreService.getOrgsUserAuthInfo(orgElement).getAuthOrgIds();
							if(clientType>-1){
								getRuleJsonMobile(orgElement,request,allRuleJson,orgList,type);
							}else{
								getRuleJson(orgElement,request,allRuleJson,orgList,type);

							}

						}
					}
				}else if("3".equals(handlerType)){
					//配置的部门类型
					//多部门计算交集规则
					Boolean isFlag=true;
					// Each department narrows listTemp in turn, so only rules matched by every
					// department remain.
					for (String id :split) {
						List orgList = new ArrayList();
						orgList.add(id);
						SysOrgElement orgElement = sysOrgCoreService.findByPrimaryKey(id);
						Integer fdOrgType = orgElement.getFdOrgType();
						if(fdOrgType.equals(4)){

							getRuleDefault(response,request,orgList,type,listTemp,isFlag);

						}else{
							orgList = sysOrgCoreService.getOrgsUserAuthInfo(orgElement).getAuthOrgIds();
							getRuleDefault(response,request,orgList,type,listTemp,isFlag);

						}
						// After the first department the shared list is only narrowed, never added
						// to.
						isFlag=false;
					}
					// With no common rule the query is skipped, and the response is [].
					if(!listTemp.isEmpty()){
						getRuleDefaultJsonMobile(response,request,allRuleJson,listTemp,type);
					}

				}
				out.print(allRuleJson.toJSONString());
				out.close();
			}
		} catch (Exception e) {
			// The error is logged and swallowed, so the client may receive an empty body.
			logger.error(e);
		}
		return null;
	}

	/***
	 * 根据处理人加载处理人满足当前规则的所有数据,拼接json
	 * @param orgElement
	 * @param request
	 * @param datas
	 * @param orgList
	 * @return
	 * @throws Exception
	 */
	public JSONArray getRuleJson(SysOrgElement orgElement,HttpServletRequest request,JSONArray datas, List orgList,String type)
			throws Exception {

		// Holds this handler's rules so they can be added as one nested element.
		JSONArray data = new JSONArray();
		String hql = "select kmImissiveRule.fdId,kmImissiveRule.docSubject,kmImissiveRule.fdAdditionRule,kmImissiveRule.fdNodeRule from com.selnotix.kmss.km.imissive.model.KmImissiveRule kmImissiveRule "
				+ " left join kmImissiveRule.jobsElement readers where 1=1 and (kmImissiveRule.authReaders =:authReaders or (readers.fdId in (:orgIds)))"
				+ " and kmImissiveRule.fdImissiveType=:fdImissiveType and kmImissiveRule.fdIsAvailable=:fdIsAvailable ";
		Query query = getServiceImp(request).getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("orgIds", orgList);
		query.setParameter("authReaders", false);
		query.setParameter("fdImissiveType", type);
		query.setParameter("fdIsAvailable", true);
		Iterator iterate = query.iterate();
		query.list();
		List<String> listTemp =new ArrayList<>();
		while(iterate.hasNext()){
			Object[] obj = (Object[]) iterate.next();
			String fdId = obj[0].toString();
			// This deduplication matters because the join can return the same rule once per
			// matching org id.
			if(!listTemp.contains(fdId)){
				listTemp.add(fdId);
				JSONObject json = new JSONObject();
					json.put("text", obj[1].toString());
					json.put("value", fdId);

					data.add(json);
			}
		}
		// One element is added per call, including empty ones. Two handlers therefore give
		// [[{text, value}, ...], [...]].
		datas.add(data);

		return datas;
	}

	/***
	 * 移动端根据处理人加载满足条件的规则,拼接json
	 * @param orgElement
	 * @param request
	 * @param datas
	 * @param orgList
	 * @return
	 * @throws Exception
	 */
	public JSONArray getRuleJsonMobile(SysOrgElement orgElement,HttpServletRequest request,JSONArray datas, List orgList,String type)
			throws Exception {

		String hql = "select kmImissiveRule.fdId,kmImissiveRule.docSubject,kmImissiveRule.fdAdditionRule,kmImissiveRule.fdNodeRule from com.selnotix.kmss.km.imissive.model.KmImissiveRule kmImissiveRule "
				+ " left join kmImissiveRule.jobsElement readers where 1=1 and (kmImissiveRule.authReaders =:authReaders or (readers.fdId in (:orgIds)))"
				+ " and kmImissiveRule.fdImissiveType=:fdImissiveType and kmImissiveRule.fdIsAvailable=:fdIsAvailable ";
		Query query = getServiceImp(request).getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameterList("orgIds", orgList);
		query.setParameter("authReaders", false);
		query.setParameter("fdImissiveType", type);
		query.setParameter("fdIsAvailable", true);
		Iterator iterate = query.iterate();
		query.list();
		List<String> listTemp =new ArrayList<>();
		while(iterate.hasNext()){
			Object[] obj = (Object[]) iterate.next();
			String fdId = obj[0].toString();
			// Deduplication is per call, so a rule matched by two handlers appears twice in the
			// flat array.
			if(!listTemp.contains(fdId)){
				listTemp.add(fdId);

				JSONObject json = new JSONObject();
				json.put("text", obj[1].toString());
				json.put("value", fdId);

				// Entries go straight into the caller's array, with no nesting per handler.
				datas.add(json);
			}
		}
		return datas;
	}



}
