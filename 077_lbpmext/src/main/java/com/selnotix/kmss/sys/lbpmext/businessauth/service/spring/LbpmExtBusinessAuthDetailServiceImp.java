/*
 * Works out which business authorization detail rows apply to a set of flow handlers, then filters
 * the handlers by them. The query methods build an HQL where clause from the authorization id or
 * number, an amount parameter, the current time and the handler ids, and run it through the
 * inherited findList. The element methods call those queries and keep the handlers whose id
 * matches a matched detail's authorized person or post, plus the last handler. The matrix variant
 * walks a map of matrix relations, writes person, post and handlers entries into the caller's
 * paraMap, and returns three lists in a map.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthDetail;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthDetailService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgMatrixRelation;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.util.ArrayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 流程授权 授权明细表 服务类实现
 * 
 */
public class LbpmExtBusinessAuthDetailServiceImp extends BaseServiceImp implements ILbpmExtBusinessAuthDetailService {

	/**
	 * Needs fdAuthId and handlers in paraMap; a missing fdAuthId throws NullPointerException on
	 * toString. Handlers are split into person and post ids, and the other org types are dropped.
	 * A person id only matches details that have no authorized post, and a post id only matches
	 * details that have no authorized person.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<LbpmExtBusinessAuthDetail> authDetailCalculation(Map<String, Object> paraMap)
			throws Exception {
		String fdAuthId = paraMap.get("fdAuthId").toString();
		Object fdParam = paraMap.get("fdParam");
		List<SysOrgElement> handlers =  (List) paraMap.get("handlers");
		List<String> personIds = new ArrayList<>();
		List<String> postIds = new ArrayList<>();
		// 8: 人员, 4: 岗位
		for (SysOrgElement element : handlers) {
			if (element.getFdOrgType().intValue() == 8) {
				personIds.add(element.getFdId());
			} else if (element.getFdOrgType().intValue() == 4) {
				postIds.add(element.getFdId());
			}
		}
		HQLInfo info = new HQLInfo();
		// A missing fdMinLimit counts as 0 through coalesce. Example: param 500 with fdMinLimit
		// null and fdLimit 1000 matches. A type-3 row matches whatever the param. A type-4 row
		// with both limits at 0 also matches regardless of the param.
		String where = "fdAuthInfo.docStatus='20' and (fdAuth.fdId = :fdAuthId or fdNumber = :fdAuthId) and (fdType=3 or (fdMinLimit = 0 and fdLimit = 0 and fdType= 4) or :param between coalesce(fdMinLimit,0) and fdLimit) and :nowTime between fdStartTime and fdEndTime and (";
		// The parenthesised group gets the person clause, the post clause or both joined by or.
		// With no person and no post handlers it becomes 1=0, so the query returns nothing instead
		// of producing invalid HQL.
		if (!ArrayUtil.isEmpty(personIds)) {
			where += "(fdAuthorizedPerson.fdId in (:personIds) and fdAuthorizedPost.fdId is null)";
			info.setParameter("personIds", personIds);
			if (!ArrayUtil.isEmpty(postIds)) {
				where += " or ";
			}
		}
		if (!ArrayUtil.isEmpty(postIds)) {
			where += "(fdAuthorizedPost.fdId in (:postIds) and fdAuthorizedPerson.fdId is null)";
			info.setParameter("postIds", postIds);
		} else if (ArrayUtil.isEmpty(personIds)) {
			where += "1=0";
		}
		where += ")";
		
		// 创建节点机制岗位和人员 仅适用于委托授权主单据
		boolean isContainsRule = false;
		// Type-4 details are excluded unless isContainsRule is present and true. A value that is
		// not a Boolean throws ClassCastException.
		if (paraMap != null && paraMap.containsKey("isContainsRule")) {
			isContainsRule = (Boolean) paraMap.get("isContainsRule");
		}
		if (!isContainsRule) {
			where += " and fdType!=4";
		}
		info.setWhereBlock(where);
		info.setParameter("fdAuthId", fdAuthId);
		info.setParameter("param", fdParam);
		// The current time is taken at call time and must fall within the detail's start and end
		// times.
		info.setParameter("nowTime", new Date());
		return (List<LbpmExtBusinessAuthDetail>) this.findList(info);
	}



	/**
	 * Runs authDetailCalculation on the same paraMap and collects the distinct authorized person
	 * and post ids from the matched details. It then keeps each handler except the last only if
	 * its id is among them, preserving order. Example: handlers A, B, C with only B matched gives
	 * B, C.
	 */
	@Override
	public List<SysOrgElement> authDetailCalculationElements(Map<String, Object> paraMap)
			throws Exception {
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();//返回处理人
		List<SysOrgElement> elements =  (List) paraMap.get("handlers");
		List<LbpmExtBusinessAuthDetail> details = this.authDetailCalculation(paraMap);
		// ids存放被授权对象的ID
		List<String> ids = new ArrayList<String>();
		for (LbpmExtBusinessAuthDetail detail : details) {
			SysOrgPerson fdAuthorizedPerson = detail.getFdAuthorizedPerson();
			SysOrgPost fdAuthorizedPost = detail.getFdAuthorizedPost();
			if ((fdAuthorizedPerson != null)&& !ids.contains(fdAuthorizedPerson.getFdId())) {
				ids.add(fdAuthorizedPerson.getFdId());
			}
			if ((fdAuthorizedPost != null) && !ids.contains(fdAuthorizedPost.getFdId())) {
				ids.add(fdAuthorizedPost.getFdId());
			}
		}
		//留下流经的
		if (!ArrayUtil.isEmpty(elements)) {
			// The last handler is never tested and is always appended, so a non-empty input never
			// returns an empty list. An empty input returns an empty list.
			int size = elements.size() - 1;
			for (int i = 0; i < size; i++) {
				SysOrgElement currentNodeHandler = elements.get(i);
				if (ids.contains(currentNodeHandler.getFdId())) {
					handlers.add(currentNodeHandler);
				}
			}
			handlers.add(elements.get(size));
			return handlers;
		} 
		return handlers;
	}
	

	
	/**
	 * Same filter as authDetailCalculation, but for one person and one optional post read from
	 * paraMap. With a post, the post must match and the person must either match or be empty.
	 * Without a post, only rows with no post and that exact person match. With neither, only rows
	 * with no person and no post match.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<LbpmExtBusinessAuthDetail> authDetailCalculationByMatrix(Map<String, Object> paraMap)
			throws Exception {
		String fdAuthId = paraMap.get("fdAuthId").toString();
		Object fdParam = paraMap.get("fdParam");
		SysOrgElement person = (SysOrgElement) paraMap.get("person");
		SysOrgElement post = (SysOrgElement) paraMap.get("post");
		HQLInfo info = new HQLInfo();
		String where = "fdAuthInfo.docStatus='20' and (fdAuth.fdId = :fdAuthId or fdNumber = :fdAuthId) and (fdType=3 or (fdMinLimit = 0 and fdLimit = 0 and fdType= 4) or :param between coalesce(fdMinLimit,0) and fdLimit) and :nowTime between fdStartTime and fdEndTime and (";
		if (post != null) {
			where += "fdAuthorizedPost.fdId = :postId and ";
			info.setParameter("postId", post.getFdId());
		} else {
			where += "fdAuthorizedPost.fdId is null and ";
		}
		
		if (person != null) {
			if (post != null) {
				where += "(fdAuthorizedPerson.fdId = :personId or fdAuthorizedPerson.fdId is null)";
			} else {
				where += "fdAuthorizedPerson.fdId = :personId";
			}
			info.setParameter("personId", person.getFdId());
		} else {
			where += "fdAuthorizedPerson.fdId is null";
		}
		where += ")";
		
		// 创建节点机制岗位和人员 仅适用于委托授权主单据
		boolean isContainsRule = false;
		if (paraMap != null && paraMap.containsKey("isContainsRule")) {
			isContainsRule = (Boolean) paraMap.get("isContainsRule");
		}
		if (!isContainsRule) {
			where += " and fdType!=4";
		}
		info.setWhereBlock(where);
		info.setParameter("fdAuthId", fdAuthId);
		info.setParameter("param", fdParam);
		info.setParameter("nowTime", new Date());
		return (List<LbpmExtBusinessAuthDetail>) this.findList(info);
	}

	
	/**
	 * Expects elementMap in paraMap and walks its relations in the map's iteration order. This
	 * method writes person, post and handlers into the caller's paraMap, and they stay there after
	 * it returns. The result holds rtnHandlers (the kept handlers), currentHandlers (every handler
	 * examined) and authDetails (the matched details).
	 */
	@Override
	public Map<String, Object> authDetailCalculationElementsByMartix(Map<String, Object> paraMap)
			throws Exception {
		Map<SysOrgMatrixRelation, List<SysOrgElement>> elementMap = (Map<SysOrgMatrixRelation, List<SysOrgElement>>) paraMap.get("elementMap");
		List<SysOrgElement> rtnHandlers = new ArrayList<>();//返回的处理人
		List<SysOrgElement> currentHandlers = new ArrayList<>();//当前处理人
		List<LbpmExtBusinessAuthDetail> authDetails = new ArrayList<>();//委托明细
		// i counts every key, including keys whose list is empty. So last means the final key in
		// iteration order; if that key's list is empty, no handler is kept unconditionally.
		int i = 0;
		for (SysOrgMatrixRelation relation : elementMap.keySet()) {
			i++;
			List<SysOrgElement> list = elementMap.get(relation);
			if (!ArrayUtil.isEmpty(list)) {
				List<SysOrgElement> handlers = new ArrayList<>();
				Map<String, Object> map = new HashMap<>();
				boolean isPersonPost = false;
				// A person_post relation is reduced to one person and one post: type 8 is the
				// person and anything else is the post. When a type repeats, the later element
				// wins. Nothing is queried if no person is found.
				if ("person_post".equals(relation.getFdType()) && !ArrayUtil.isEmpty(list)) { //如果人员岗位矩阵最下面的是人员岗位的，则只考虑该处理人
					isPersonPost = true;
					SysOrgElement person = null;
					SysOrgElement post = null;
					for (SysOrgElement element : list) {
						if (element.getFdOrgType().intValue() == 8) {
							person = element;
						} else {
							post = element;
						}
					}
					if (person != null) {
						paraMap.put("person", person);
						if (post != null) {
							paraMap.put("post", post);
						} else {
							// Removing post stops a post left over from an earlier relation from
							// narrowing this person's query.
							paraMap.remove("post");
						}
						currentHandlers.add(person);
						List<LbpmExtBusinessAuthDetail> details = this.authDetailCalculationByMatrix(paraMap);
						// Only the first matched detail is recorded, although the person is kept
						// whenever any detail matches.
						if (details.size() > 0) {
							rtnHandlers.add(person);
							authDetails.add(details.get(0));
						} else if (i == elementMap.size()) { // 如果是最后一个元素直接把该处理人放到处理人中
							rtnHandlers.add(person);
						}
					}
				} else { //不同的机构类型，包括有多个同机构类型，如：人员属主多个，岗位属主一个，人员属组一个
					// Other relation types reuse the handler-list query by overwriting handlers in
					// paraMap, then keep the matched handlers.
					boolean isLast = false;
					if (i == elementMap.size()) {//判断是否是最后一个按照多个类型处理
						isLast = true;
					}
					paraMap.put("handlers", list);
					List<LbpmExtBusinessAuthDetail> details = this.authDetailCalculation(paraMap);
					authDetails.addAll(details);
					// ids存放被授权对象的ID
					List<String> ids = new ArrayList<String>();
					for (LbpmExtBusinessAuthDetail detail : details) {
						SysOrgPerson fdAuthorizedPerson = detail.getFdAuthorizedPerson();
						SysOrgPost fdAuthorizedPost = detail.getFdAuthorizedPost();
						if ((fdAuthorizedPerson != null)&& !ids.contains(fdAuthorizedPerson.getFdId())) {
							ids.add(fdAuthorizedPerson.getFdId());
						}
						if ((fdAuthorizedPost != null) && !ids.contains(fdAuthorizedPost.getFdId())) {
							ids.add(fdAuthorizedPost.getFdId());
						}
					}
					//留下流经的
					if (!ArrayUtil.isEmpty(list)) {
						// On the final relation, the last handler in its list is skipped by the id
						// test and appended unconditionally. On earlier relations, every handler
						// must match to be kept.
						int size = isLast ? list.size() - 1 : list.size();
						for (int j = 0; j < size; j++) {
							SysOrgElement currentNodeHandler = list.get(j);
							if (ids.contains(currentNodeHandler.getFdId())) {
								rtnHandlers.add(currentNodeHandler);
							}
						}
						if (isLast) {
							rtnHandlers.add(list.get(size));
						}
					} 
					currentHandlers.addAll(list);
				}
			}
		}
		Map<String, Object> rtnMap = new HashMap<>();
		rtnMap.put("rtnHandlers", rtnHandlers);
		rtnMap.put("currentHandlers", currentHandlers);
		rtnMap.put("authDetails", authDetails);
		
		return rtnMap;
	}
	
	
	
	/**
	 * Legacy form with positional arguments. Unlike the map version, a person id matches whether
	 * or not the row also has a post, and a post id likewise. isContainsRule is read from jsonObj.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Deprecated
	public List<LbpmExtBusinessAuthDetail> authDetailCalculation(String fdAuthId, BigDecimal fdParam, List<SysOrgElement> handlers, JSONObject jsonObj)
			throws Exception {
		List<String> personIds = new ArrayList<>();
		List<String> postIds = new ArrayList<>();
		// 8: 人员, 4: 岗位
		for (SysOrgElement element : handlers) {
			if (element.getFdOrgType().intValue() == 8) {
				personIds.add(element.getFdId());
			} else if (element.getFdOrgType().intValue() == 4) {
				postIds.add(element.getFdId());
			}
		}
		HQLInfo info = new HQLInfo();
		String where = "fdAuthInfo.docStatus='20' and (fdAuth.fdId = :fdAuthId or fdNumber = :fdAuthId) and (fdType=3 or (fdMinLimit = 0 and fdLimit = 0 and fdType= 4) or :param between coalesce(fdMinLimit,0) and fdLimit) and :nowTime between fdStartTime and fdEndTime and (";
		if (!ArrayUtil.isEmpty(personIds)) {
			where += "fdAuthorizedPerson.fdId in (:personIds)";
			info.setParameter("personIds", personIds);
			if (!ArrayUtil.isEmpty(postIds)) {
				where += " or ";
			}
		}
		if (!ArrayUtil.isEmpty(postIds)) {
			where += "fdAuthorizedPost.fdId in (:postIds)";
			info.setParameter("postIds", postIds);
		} else if (ArrayUtil.isEmpty(personIds)) {
			where += "1=0";
		}
		where += ")";
		
		// 创建节点机制岗位和人员 仅适用于委托授权主单据
		boolean isContainsRule = false;
		if (jsonObj != null && jsonObj.containsKey("isContainsRule")) {
			isContainsRule = jsonObj.getBoolean("isContainsRule");
		}
		if (!isContainsRule) {
			where += " and fdType!=4";
		}
		info.setWhereBlock(where);
		info.setParameter("fdAuthId", fdAuthId);
		info.setParameter("param", fdParam);
		info.setParameter("nowTime", new Date());
		return (List<LbpmExtBusinessAuthDetail>) this.findList(info);
	}

	
	
	
	/**
	 * Legacy counterpart of the map-based method. It keeps the handlers that match the legacy
	 * query and always appends the last one; an empty handlers list returns an empty result.
	 */
	@Override
	@Deprecated
	public List<SysOrgElement> authDetailCalculationElements(String fdAuthId, BigDecimal fdParam, List<SysOrgElement> handlers, JSONObject jsonObj)
			throws Exception {
		List<SysOrgElement> handlersTmp = new ArrayList<SysOrgElement>();//返回处理人
		List<LbpmExtBusinessAuthDetail> details = this.authDetailCalculation(fdAuthId, fdParam, handlers, jsonObj);
		// ids存放被授权对象的ID
		List<String> ids = new ArrayList<String>();
		for (LbpmExtBusinessAuthDetail detail : details) {
			SysOrgPerson fdAuthorizedPerson = detail.getFdAuthorizedPerson();
			SysOrgPost fdAuthorizedPost = detail.getFdAuthorizedPost();
			if ((fdAuthorizedPerson != null)&& !ids.contains(fdAuthorizedPerson.getFdId())) {
				ids.add(fdAuthorizedPerson.getFdId());
			}
			if ((fdAuthorizedPost != null) && !ids.contains(fdAuthorizedPost.getFdId())) {
				ids.add(fdAuthorizedPost.getFdId());
			}
		}
		//留下流经的
		if (!ArrayUtil.isEmpty(handlers)) {
			int size = handlers.size() - 1;
			for (int i = 0; i < size; i++) {
				SysOrgElement currentNodeHandler = handlers.get(i);
				if (ids.contains(currentNodeHandler.getFdId())) {
					handlersTmp.add(currentNodeHandler);
				}
			}
			handlersTmp.add(handlers.get(size));

			return handlersTmp;
		} 

		return handlersTmp;
	}

}
