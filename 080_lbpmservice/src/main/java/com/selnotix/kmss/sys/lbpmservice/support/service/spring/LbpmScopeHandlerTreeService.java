/*
 * Builds the candidate list for a handler-selection tree in a process form. getDataList reads the
 * request parameters and turns a scope type into a ';'-separated id string. It resolves that
 * string to org elements, either by running it as a rule formula or by loading the ids and parsing
 * roles, then expands each element into people and posts. Every candidate goes through add, which
 * filters by the except list and the keyword and drops repeated ids before formart turns the
 * element into a map of node attributes. Ids listed in optionValue are appended after the scope
 * results, and the three injected services must be set through the setters before use.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.organization.eco.AuthOrgRange;
import com.selnotix.kmss.sys.organization.eco.SysOrgBaseRange;
import com.selnotix.kmss.sys.organization.eco.SysOrgShowRange;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.interfaces.SysOrgHQLUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.organization.service.spring.OrgDialogUtil;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Served as an IXMLDataBean, so the list of maps from getDataList is the response, one map per
 * tree node.
 */
public class LbpmScopeHandlerTreeService implements IXMLDataBean {

	private final Logger logger = LoggerFactory
			.getLogger(LbpmScopeHandlerTreeService.class);

	private IBaseCoreInnerService baseCoreInnerService;

	private ISysOrgPersonService sysOrgPersonService;

	private ProcessServiceManager processServiceManager;

	/**
	 * Returns an empty list when no scope ids are produced and optionValue is empty, or when the
	 * formula fails. The scope types handled are org, dept, custom, and otherOrgDept when a
	 * deptLimit is given; any other value leaves the id string empty.
	 */
	@Override
	public List<?> getDataList(RequestContext xmlContext) throws Exception {
		String scopeHandlerIds = "";
		String currentId = xmlContext.getParameter("currentId");
		String customHandlerSelectType = xmlContext
				.getParameter("customHandlerSelectType");
		String customHandlerIds = xmlContext.getParameter("customHandlerIds");
		String modelName = xmlContext.getParameter("fdModelName");
		String modelId = xmlContext.getParameter("fdModelId");
		String keyword = xmlContext.getParameter("keyword");
		String exceptValue = StringUtil.isNull(xmlContext
				.getParameter("exceptValue")) ? ""
						: xmlContext.getParameter("exceptValue");
		String optionValue = StringUtil.isNull(xmlContext
				.getParameter("optionValue")) ? ""
						: xmlContext.getParameter("optionValue");
		String scopeType = xmlContext.getParameter("scopeType");
		String deptLimit = xmlContext.getParameter("deptLimit");
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		// Ids already placed in rtnList, shared with add so an element reached through several
		// handlers appears once.
		Collection<String> tempOrgIds = new HashSet<String>();

		// Loaded by the currentId parameter; the org and dept branches read its parent org, its
		// parent and its posts.
		SysOrgElement currentUser = getOrgServer()
				.findByPrimaryKey(currentId, null, true);
		if ("org".equals(scopeType)) { // 本人所在机构
			scopeHandlerIds = "";
			// 主机构 + 各岗位所在机构
			Set<SysOrgElement> orgSet = new HashSet<SysOrgElement>();
			if (currentUser.getFdParentOrg() != null) {
				orgSet.add(currentUser.getFdParentOrg());
			}

			List<SysOrgElement> posts = currentUser.getFdPosts();
			if (!ArrayUtil.isEmpty(posts)) {
				for (SysOrgElement post : posts) {
					SysOrgElement postParentOrg = post.getFdParentOrg();
					if (postParentOrg != null) {
						orgSet.add(postParentOrg);
					}
				}
			}

			// The set drops repeated orgs, so a post inside the user's own org adds nothing; ids
			// are joined in the set's iteration order, so orgs A and B give "A;B" or "B;A".
			for (SysOrgElement orgElement : orgSet) {
				if (StringUtil.isNotNull(scopeHandlerIds)) {
					scopeHandlerIds += ";";
				}
				scopeHandlerIds += orgElement.getFdId();
			}
		}
		// 本人部门及岗位部门
		else if ("dept".equals(scopeType)) {
			// Starts with the user's own parent, then appends each post's parent without removing
			// repeats, so a post in the same department yields "D;D", and the repeats go on to the
			// id lookup.
			scopeHandlerIds = currentUser.getFdParent() != null
					? currentUser.getFdParent().getFdId() : "";
			List<SysOrgElement> posts = currentUser.getFdPosts();
			if (!ArrayUtil.isEmpty(posts)) {
				for (SysOrgElement post : posts) { // 查询岗位部门
					SysOrgElement postParent = post.getFdParent();
					if (postParent != null) {
						if (StringUtil.isNotNull(scopeHandlerIds)) {
							scopeHandlerIds += ";";
						}
						scopeHandlerIds += postParent.getFdId();
					}
				}
			}
		} else if ("otherOrgDept".equals(scopeType)
				&& StringUtil.isNotNull(deptLimit)) {
			String prefix = "otherOrgDept-";
			// deptLimit must start with "otherOrgDept-", which is cut off by length;
			// "otherOrgDept-a;b;c" gives the ids a, b and c.
			deptLimit = deptLimit.substring(prefix.length());
			String[] ids = deptLimit.split(";");
			// These are the logged-in user's department and org ids, not those of currentId; they
			// are left out, so with user department b the loop builds "a;c;".
			List parentIds = getCurUserOrgDeptIds();
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				if (!parentIds.contains(id)) {
					scopeHandlerIds += id + ";";
				}
			}
			// Trims the trailing separator, turning "a;c;" into "a;c"; if every id was left out
			// the string stays empty and nothing is resolved.
			if (StringUtil.isNotNull(scopeHandlerIds)) {
				scopeHandlerIds = scopeHandlerIds.substring(0,
						scopeHandlerIds.length() - 1);
			}

		} else if ("custom".equals(scopeType)) {
			// For custom scope the ids, or a formula when customHandlerSelectType is formula, come
			// straight from the request.
			scopeHandlerIds = customHandlerIds;
		}

		if (!StringUtil.isNull(scopeHandlerIds)) {
			List<SysOrgElement> scopeHandlerResultList = null;
			// In formula mode the id string is the script itself. It is evaluated against the
			// document loaded by fdModelId and fdModelName, with LbpmFunction registered as a
			// parser, and its result is requested as an array of org elements.
			if ("formula".equals(customHandlerSelectType)) {
				IBaseModel mainModel = baseCoreInnerService
						.findByPrimaryKey(modelId, modelName, false);
				IRuleProvider ruleProvider = processServiceManager
						.getRuleService()
								.getRuleProvider(new NoExecutionEnvironment(
										mainModel));
				ruleProvider.addRuleParser(LbpmFunction.class.getName());
				RuleFact fact = new RuleFact(mainModel);
				fact.setScript(scopeHandlerIds);
				fact.setReturnType(SysOrgElement.class.getName() + "[]");
				try {
					scopeHandlerResultList = (List<SysOrgElement>) ruleProvider
							.executeRules(fact);
				} catch (Exception e) {
					logger.error("公式解析处理人出错", e);
					// A failing formula ends the call with the still-empty list, so optionValue is
					// skipped as well.
					return rtnList;
				}
			} else {
				// Each ';' part is looked up as a primary key, and parseSysOrgRole resolves the
				// list against the element named by the handlerIdentity parameter.
				List<SysOrgElement> scopeHanderList = getOrgServer()
						.findByPrimaryKeys(scopeHandlerIds.split(";"));
				String handlerIdentity = xmlContext
						.getParameter("handlerIdentity");
				SysOrgElement sysOrgElement = getOrgServer()
						.findByPrimaryKey(handlerIdentity);
				scopeHandlerResultList = getOrgServer()
						.parseSysOrgRole(scopeHanderList, sysOrgElement);
			}

			ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
			// Null or unavailable elements are skipped; the rest are expanded according to their
			// org type.
			for (int j = 0; j < scopeHandlerResultList.size(); j++) {
				SysOrgElement handler = scopeHandlerResultList
						.get(j);
				if (handler == null) {
					continue;
				}
				if (!handler.getFdIsAvailable()) {
					continue;
				}
				// 如果选择的处理人是部门或者机构就找部门或者机构下的所有人
				if (handler.getFdOrgType().intValue() == 2
						|| handler.getFdOrgType().intValue() == 1) {

					// For types 1 and 2 the list first takes the type-4 children found by
					// findAllChildren, then people from a paged query, so those children come
					// before people in the output.
					List<SysOrgElement> allChildren = new ArrayList<SysOrgElement>();

					HQLInfo hqlInfo = new HQLInfo();

					// Only the first 50 person rows are fetched for each handler.
					hqlInfo.setPageNo(1);
					hqlInfo.setRowSize(50);
					hqlInfo.setDistinctType(1);

					String whereBlock = "";
					if (StringUtil.isNotNull(keyword)) {
						// 转义单引号，防止HQL注入
						String safeKeyword = keyword.replace("'", "''");

						// 相关岗位
						ArrayUtil.concatTwoList(sysOrgCoreService
								.findAllChildren(handler, 4,
										"sysOrgPost.fdName like '%"
												+ safeKeyword + "%'"
												+ " or sysOrgPost.fdNamePinYin like '%"
												+ safeKeyword + "%'"
												+ " or sysOrgPost.fdNameSimplePinyin like '%"
												+ safeKeyword + "%'"),
								allChildren);

						// 选人
						whereBlock = "(sysOrgPerson.fdLoginName like '%"
								+ safeKeyword + "%' "
								+ "or sysOrgPerson.fdName like '%" + safeKeyword
								+ "%' " + "or sysOrgPerson.fdNickName like '%"
								+ safeKeyword + "%' "
								+ "or sysOrgPerson.fdNamePinYin like '%"
								+ safeKeyword + "%' "
								+ "or sysOrgPerson.fdNameSimplePinyin like '%"
								+ safeKeyword + "%') "
								+ "and ((sysOrgPerson.fdHierarchyId like '"
								+ handler.getFdHierarchyId() + "%'";
						// 本部门+岗位条件
						if ("dept".equals(scopeType)) {
							// The post join lets a dept-scope person match through their own
							// hierarchy id or through any post whose hierarchy id starts with the
							// handler's.
							whereBlock += " and sysOrgPost.fdId is null) "
									+ "or sysOrgPerson.fdHierarchyId like '"
									+ handler.getFdHierarchyId()
									+ "%' or sysOrgPost.fdHierarchyId like '"
									+ handler.getFdHierarchyId() + "%')";
							hqlInfo.setJoinBlock(
									"left join sysOrgPerson.hbmPosts sysOrgPost");
						} else {
							// Closes both parentheses opened before the hierarchy test, giving
							// "((sysOrgPerson.fdHierarchyId like 'H%'))" for other scopes.
							whereBlock += "))";
						}
					} else {
						// 相关岗位
						ArrayUtil.concatTwoList(sysOrgCoreService
								.findAllChildren(handler, 4),
								allChildren);

						// 选人
						whereBlock = "((sysOrgPerson.fdHierarchyId like '"
								+ handler.getFdHierarchyId() + "%'";
						// 本部门+岗位条件
						if ("dept".equals(scopeType)) {
							whereBlock += " and sysOrgPost.fdId is null) "
									+ "or sysOrgPerson.fdHierarchyId like '"
									+ handler.getFdHierarchyId()
									+ "%' or sysOrgPost.fdHierarchyId like '"
									+ handler.getFdHierarchyId() + "%')";
							hqlInfo.setJoinBlock(
									"left join sysOrgPerson.hbmPosts sysOrgPost");
						} else {
							whereBlock += "))";
						}
					}

					// The authorised org range of the current login narrows the person query
					// further; with no range only the hierarchy condition applies.
					AuthOrgRange orgRange = UserUtil.getKMSSUser()
							.getUserAuthInfo().getAuthOrgRange();
					// 查看下级组织的不同范围的选人控制
					if (orgRange != null) {
						if (orgRange.isSelf()) {
							// A self-only range limits the query to the logged-in user's own id.
							whereBlock += " and sysOrgPerson.fdId = '"
									+ UserUtil.getKMSSUser().getUserId()
									+ "'";
						} else {
							// 显示权限
							StringBuffer showBlock = new StringBuffer();
							if (CollectionUtils
									.isNotEmpty(orgRange.getAuthRanges())) {
								for (SysOrgShowRange showRange : orgRange
										.getAuthRanges()) {
									// Only show ranges lying under the handler's hierarchy are
									// kept and joined with or; if none lie under it, no show
									// condition is added and the handler's whole subtree stays
									// visible.
									if (showRange.getFdHierarchyId()
											.startsWith(handler
													.getFdHierarchyId())) {
										if (showBlock.length() > 0) {
											showBlock.append(" or ");
										}
										showBlock.append(
												"sysOrgPerson.fdHierarchyId like '")
												.append(showRange
														.getFdHierarchyId())
												.append("%'");
									}
								}
							}
							if (showBlock.length() > 0) {
								whereBlock += " and (" + showBlock + ") ";
							}

							// 隐藏权限
							StringBuffer hideBlock = new StringBuffer();
							if (CollectionUtils
									.isNotEmpty(orgRange.getHideRanges())) {
								for (SysOrgBaseRange hideRange : orgRange
										.getHideRanges()) {
									// Hide ranges and sub-hide hierarchy ids under the handler are
									// joined with and as "not like" prefixes, so matching any one
									// of them excludes a person.
									if (hideRange.getFdHierarchyId()
											.startsWith(handler
													.getFdHierarchyId())) {
										if (hideBlock.length() > 0) {
											hideBlock.append(" and ");
										}
										hideBlock.append(
												"sysOrgPerson.fdHierarchyId not like '")
												.append(hideRange
														.getFdHierarchyId())
												.append("%'");
									}
								}
							}
							if (CollectionUtils.isNotEmpty(
									orgRange.getSubHideHids())) {
								for (String subHid : orgRange
										.getSubHideHids()) {
									if (subHid.startsWith(handler
											.getFdHierarchyId())) {
										if (hideBlock.length() > 0) {
											hideBlock.append(" and ");
										}
										hideBlock.append(
												"sysOrgPerson.fdHierarchyId not like '")
												.append(subHid).append("%'");
									}
								}
							}
							if (hideBlock.length() > 0) {
								whereBlock += " and (" + hideBlock + ") ";
							}
						}
					}

					// The assembled condition is passed through SysOrgHQLUtil.buildWhereBlock with
					// type 8 and the sysOrgPerson alias before it is set on the query.
					hqlInfo.setWhereBlock(
							SysOrgHQLUtil.buildWhereBlock(
									8,
									whereBlock, "sysOrgPerson"));

					ArrayUtil.concatTwoList(
							sysOrgPersonService.findList(hqlInfo), allChildren);
					for (SysOrgElement orgs : allChildren) {
						add(orgs, keyword, rtnList, tempOrgIds, exceptValue);

						// The size check runs after each add on the shared list, so once it holds
						// 50 entries each later type 1 or 2 handler still adds at most one more;
						// type-16 expansions and optionValue entries have no cap.
						if (rtnList.size() >= 50) {
							break;
						}
					}
					continue;
				} else if (handler.getFdOrgType()
						.intValue() == 16) {
					// A type-16 element is expanded by expandToPostPerson, and every result is
					// offered to add.
					List orgList = new ArrayList();
					orgList.add(handler);
					List<SysOrgElement> elements = sysOrgCoreService
							.expandToPostPerson(orgList);
					for (SysOrgElement orgs : elements) {
						add(orgs, keyword, rtnList, tempOrgIds, exceptValue);
					}
					continue;
				}
				// Elements of any other type are offered to add as they are.
				add(handler, keyword, rtnList, tempOrgIds, exceptValue);
			}
		}

		// Ids in optionValue pass the same except, keyword and repeat checks; empty parts are
		// skipped, and ids that do not resolve are logged.
		if (!StringUtil.isNull(optionValue)) {
			String[] optionArr = optionValue.split(";");
			for (int i = 0; i < optionArr.length; i++) {
				if (StringUtil.isNull(optionArr[i])) {
					continue;
				}
				SysOrgElement handler = getOrgServer()
						.findByPrimaryKey(optionArr[i], null, true);

				if (handler == null) {
					logger.warn("无效的组织架构元素：" + optionArr[i]);
					continue;
				}
				add(handler, keyword, rtnList, tempOrgIds, exceptValue);
			}
		}

		return rtnList;
	}

	/**
	 * Returns at most two ids, the session user's parent and then their parent org, taken from
	 * UserUtil and not from the request; the list is empty when both are null.
	 */
	public static List<String> getCurUserOrgDeptIds() {
		SysOrgElement element = UserUtil.getUser().getFdParent();// 部门
		List<String> parentIds = new ArrayList();
		if (element != null) {
			parentIds.add(element.getFdId());
		}
		SysOrgElement org = UserUtil.getUser().getFdParentOrg();// 机构
		if (org != null) {
			parentIds.add(org.getFdId());
		}
		return parentIds;
	}

	private void add(SysOrgElement handler, String keyword,
			List<Map<String, Object>> rtnList,
			Collection<String> tempOrgIds,
			String exceptValue) throws Exception {
		// 排除当前选择的
		if (exceptValue.indexOf(handler.getFdId()) != -1) {
			// The exclusion is a substring search on the raw exceptValue string, so an id is
			// skipped whenever its text occurs anywhere in it.
			return;
		}

		// Only ids stored in tempOrgIds count as repeats; an element rejected by the keyword is
		// not stored, so it is tested again if another handler reaches it.
		if (!tempOrgIds.contains(handler.getFdId())) {
			Map<String, Object> node = formart(handler);
			// 需要进行筛选数据
			if (StringUtil.isNotNull(keyword)) {
				if (handler.getFdOrgType()
						.intValue() == 8) {
					// Type-8 elements are reloaded as SysOrgPerson so the keyword can also match
					// the login name, the nickname and both pinyin forms; matching is a
					// case-sensitive String.contains.
					SysOrgPerson handlerPerson = (SysOrgPerson) sysOrgPersonService
							.findByPrimaryKey(handler.getFdId());

					if (handler.getFdName().contains(keyword)
							|| (StringUtil
									.isNotNull(handlerPerson.getFdLoginName())
									&& handlerPerson.getFdLoginName()
											.contains(keyword))
							|| (StringUtil
									.isNotNull(handlerPerson.getFdNickName())
									&& handlerPerson.getFdNickName()
											.contains(keyword))
							|| (StringUtil
									.isNotNull(handlerPerson.getFdNamePinYin())
									&& handlerPerson.getFdNamePinYin()
											.contains(keyword))
							|| (StringUtil.isNotNull(
									handlerPerson.getFdNameSimplePinyin())
									&& handlerPerson.getFdNameSimplePinyin()
											.contains(keyword))) {
						rtnList.add(node);
						tempOrgIds.add(handler.getFdId());
					}
				} else {
					if (StringUtil.isNull(keyword)
							|| handler.getFdName().contains(keyword)
							|| (StringUtil.isNotNull(handler.getFdNamePinYin())
									&& handler.getFdNamePinYin()
											.contains(keyword))
							|| (StringUtil.isNotNull(
									handler.getFdNameSimplePinyin())
									&& handler.getFdNameSimplePinyin()
											.contains(keyword))) {
						rtnList.add(node);
						tempOrgIds.add(handler.getFdId());
					}
				}

			} else {
				// Without a keyword every new element that is not excluded is added.
				rtnList.add(node);
				tempOrgIds.add(handler.getFdId());
			}
		}
	}

	/**
	 * 格式化成树节点需要的数据
	 */
	private Map<String, Object> formart(SysOrgElement handler)
			throws Exception {
		// Starts from the dialog entry built by OrgDialogUtil, then sets fdId, label, type and
		// pinyin over it.
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, String> node = OrgDialogUtil.getResultEntry(handler);
		result.putAll(node);
		result.put("fdId", handler.getFdId());
		result.put("label", handler.getFdName());
		result.put("type", handler.getFdOrgType());
		result.put("pinyin", handler.getFdNamePinYin());
		if (handler.getFdOrgType()
				.equals(8)
				|| handler.getFdOrgType().equals(
						4)) {
			// Types 8 and 4 also get parentNames joined with '_', or an empty string when there
			// are none; only type 8 gets a head image URL as its icon.
			result.put("parentNames",
					StringUtil.isNotNull(handler.getFdParentsName("_")) ? handler.getFdParentsName("_") : "");
		}
		if (handler.getFdOrgType().intValue() == 8) {
			result.put("icon",PersonInfoServiceGetter.getPersonHeadimageUrl(handler.getFdId()));
		}
		return result;
	}

	private ILbpmOrgParseService getOrgServer() {
		// Read from processServiceManager on each call, so that setter must have run before any
		// lookup.
		return processServiceManager.getOrgParseService();
	}

	/**
	 * Setters used for injection; getDataList depends on all three services.
	 */
	public void setBaseCoreInnerService(
			IBaseCoreInnerService baseCoreInnerService) {
		this.baseCoreInnerService = baseCoreInnerService;
	}

	public void setSysOrgPersonService(
			ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

}
