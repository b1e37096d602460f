/*
 * Data source that lists candidate handlers for the operation-permission picker. getDataList
 * resolves the optHandlerIds parameter in one of three ways: a formula script, a rule script, or
 * semicolon-separated org IDs whose roles are parsed against a handler identity. It then expands
 * organisations and departments into matching persons and posts, appends the elements named in
 * currentIds, sorts the result and turns each element into a map through add and formart. A
 * keyword filters names along the way, duplicate IDs are dropped, and output stops at 200 entries.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.interfaces.SysOrgHQLUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.organization.service.spring.OrgDialogUtil;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.sys.rule.parser.context.RuleContext;
import com.selnotix.kmss.sys.rule.parser.provider.RuleEngineCaller;
import com.selnotix.kmss.sys.rule.parser.provider.RuleEngineRuleProvider;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程定制界面 操作权限处理人数据源
 */
public class LbpmOptHandlerTreeService implements IXMLDataBean {

	private final Logger logger = LoggerFactory.getLogger(LbpmOptHandlerTreeService.class);

	/**
	 * Used by getMainModel to load the document that formula and rule scripts evaluate against.
	 */
	private IBaseCoreInnerService baseCoreInnerService;

	private ISysOrgPersonService sysOrgPersonService;

	private ProcessServiceManager processServiceManager;

	@Override
	public List<?> getDataList(RequestContext xmlContext) throws Exception {
		String optHandlerIds = xmlContext.getParameter("optHandlerIds");
		String currentIds = xmlContext.getParameter("currentIds");
		String optHandlerSelectType = xmlContext.getParameter("optHandlerSelectType");
		String modelName = xmlContext.getParameter("fdModelName");
		String modelId = xmlContext.getParameter("fdModelId");
		String keyword = xmlContext.getParameter("keyword");
		String nodeId = xmlContext.getParameter("nodeId");
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		// 组织对象列表
		List<SysOrgElement> rtnOrgList = new ArrayList<SysOrgElement>();
		// 临时组织对象ID缓存
		Collection<String> tempOrgIds = new HashSet<String>();
		// An empty optHandlerIds skips resolution entirely; currentIds are still processed below.
		if (StringUtil.isNull(optHandlerIds)) {
			// 空的不做处理
		} else {
			List<SysOrgElement> optHandlerResultList = null;
			// Formula and rule scripts run against the main model and must return an array of
			// SysOrgElement. On an error the still-empty list is returned at once, so currentIds
			// are not added either.
			if ("formula".equals(optHandlerSelectType)) {
				// 是公式的情况
				IBaseModel mainModel = getMainModel(modelId, modelName);
				IRuleProvider ruleProvider = processServiceManager.getRuleService()
						.getRuleProvider(new NoExecutionEnvironment(mainModel));
				ruleProvider.addRuleParser(LbpmFunction.class.getName());
				RuleFact fact = new RuleFact(mainModel);
				fact.setScript(optHandlerIds);
				fact.setReturnType(SysOrgElement.class.getName() + "[]");
				try {
					optHandlerResultList = (List<SysOrgElement>) ruleProvider
							.executeRules(fact);
				} catch (Exception e) {
					logger.error("公式解析处理人出错", e);
					return rtnList;
				}
			} else if ("rule".equals(optHandlerSelectType)) {
				// 是规则的情况
				IBaseModel mainModel = getMainModel(modelId, modelName);
				RuleContext ruleContext = new RuleContext(mainModel);
				ruleContext.setScript(optHandlerIds);
				ruleContext.setReturnType(SysOrgElement.class.getName() + "[]");
				ruleContext.putData("modelId", modelId);
				ruleContext.putData("nodeId", nodeId);
				RuleEngineRuleProvider ruleEngineRuleProvider = RuleEngineCaller
						.getInstance().createRuleProvider(mainModel);
				ruleEngineRuleProvider.addRuleParser(
						LbpmFunction.class.getName());
				try {
					optHandlerResultList = (List<SysOrgElement>) ruleEngineRuleProvider
							.executeRules(ruleContext);
				} catch (Exception e) {
					logger.error("规则解析处理人出错", e);
					return rtnList;
				}
			} else {
				// 按组织ID解析处理人
				List<SysOrgElement> optHanderList = getOrgServer()
						.findByPrimaryKeys(optHandlerIds.split(";"));
				// The semicolon-split IDs are loaded as org elements, and parseSysOrgRole resolves
				// them against the element named by handlerIdentity.
				String handlerIdentity = xmlContext
						.getParameter("handlerIdentity");
				SysOrgElement sysOrgElement = getOrgServer()
						.findByPrimaryKey(handlerIdentity);
				optHandlerResultList = getOrgServer()
						.parseSysOrgRole(optHanderList, sysOrgElement);
			}
			ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
			// 公式或规则没有解析出处理人时为null
			for (int i = 0; optHandlerResultList != null
					&& i < optHandlerResultList.size(); i++) {
				SysOrgElement handler = optHandlerResultList.get(i);
				// Null or unavailable results are skipped. Types 1 and 2 are expanded, and type 16
				// goes through expandToPostPerson. Any other type with bit 4 or bit 8 set is added
				// as it is, and a type matching none of these is dropped.
				if (handler == null || !handler.getFdIsAvailable()) {
					// 无效的不加入
				} else {
					if (handler.getFdOrgType() == 2
							|| handler.getFdOrgType() == 1) {
						// 机构或部门展开成以下人员
						List<SysOrgElement> allChildren = new ArrayList<SysOrgElement>();
						// The HQL person lookup returns only page 1 with at most 50 distinct rows;
						// the posts and post members gathered below are not limited by this.
						HQLInfo hqlInfo = new HQLInfo();
						hqlInfo.setPageNo(1);
						hqlInfo.setRowSize(50);
						hqlInfo.setDistinctType(1);

						String whereBlock = "";
						// With a keyword, posts under the handler are filtered in HQL by name and
						// pinyin. Post members are filtered in memory with a case-sensitive
						// substring check, and persons whose hierarchy ID starts with the
						// handler's are filtered on the same fields in HQL.
						if (StringUtil.isNotNull(keyword)) {
							// 关键字放入HQL字符串前转义单引号
							String hqlKeyword = keyword.replace("'", "''");
							// 加上岗位（类型4）
							ArrayUtil.concatTwoList(sysOrgCoreService
									.findAllChildren(handler,
											4,
											"sysOrgPost.fdName like '%" + hqlKeyword
													+ "%' "
													+ "or sysOrgPost.fdNamePinYin like '%"
													+ hqlKeyword + "%' "
													+ "or sysOrgPost.fdNameSimplePinyin like '%"
													+ hqlKeyword + "%'"),
									allChildren);

							// Example: the keyword O'Neil becomes O''Neil inside this HQL text,
							// while the in-memory checks below use the unescaped keyword.
							whereBlock = "(sysOrgPerson.fdLoginName like '%"
									+ hqlKeyword
									+ "%' or sysOrgPerson.fdName like '%"
									+ hqlKeyword + "%' "
									+ "or sysOrgPerson.fdNickName like '%"
									+ hqlKeyword + "%' "
									+ "or sysOrgPerson.fdNamePinYin like '%"
									+ hqlKeyword + "%' "
									+ "or sysOrgPerson.fdNameSimplePinyin like '%"
									+ hqlKeyword + "%') "
									+ "and (sysOrgPerson.fdHierarchyId like '"
									+ handler.getFdHierarchyId() + "%')";
							// 岗位下的人员按关键字过滤
							List<SysOrgPerson> postPersonList = sysOrgCoreService
									.expandToPerson(sysOrgCoreService
											.findAllChildren(handler,
													4));
							if (CollectionUtils.isNotEmpty(postPersonList)) {
								for (int z = 0; z < postPersonList
										.size(); z++) {
									SysOrgPerson sysOrgPerson = postPersonList
											.get(z);
									String loginNameTemp = sysOrgPerson
											.getFdLoginName() == null ? ""
											: sysOrgPerson.getFdLoginName();
									String nameTemp = sysOrgPerson
											.getFdName() == null ? ""
											: sysOrgPerson.getFdName();
									String nickName = sysOrgPerson
											.getFdNickName() == null ? ""
											: sysOrgPerson.getFdNickName();
									String namePinYin = sysOrgPerson
											.getFdNamePinYin() == null ? ""
											: sysOrgPerson.getFdNamePinYin();
									String nameSimplePinyinTemp = sysOrgPerson
											.getFdNameSimplePinyin() == null
													? "" : sysOrgPerson
															.getFdNameSimplePinyin();
									// indexOf greater than -1 is a substring match; for example,
									// keyword an matches the name Zhang.
									if (loginNameTemp.indexOf(keyword) > -1
											|| nameTemp.indexOf(keyword) > -1
											|| nickName.indexOf(keyword) > -1
											|| namePinYin
													.indexOf(keyword) > -1
											|| nameSimplePinyinTemp
													.indexOf(keyword) > -1) {
										allChildren.add(sysOrgPerson);
									}
								}
							}
						} else {
							// Without a keyword, every person of every post under the handler is
							// added, and the HQL only restricts persons to hierarchy IDs that
							// start with the handler's.
							ArrayUtil
									.concatTwoList(
											sysOrgCoreService
													.expandToPerson(
															sysOrgCoreService
																	.findAllChildren(
																			handler,
																			4)),
											allChildren);
							whereBlock = "(sysOrgPerson.fdHierarchyId like '"
									+ handler.getFdHierarchyId() + "%')";
						}

						hqlInfo.setWhereBlock(SysOrgHQLUtil.buildWhereBlock(
								8,
								whereBlock,
								"sysOrgPerson"));

						ArrayUtil.concatTwoList(
								sysOrgPersonService.findList(hqlInfo),
								allChildren);
						// allChildren can hold the same person twice, once from a post and once
						// from the HQL; add removes such duplicates later.
						rtnOrgList.addAll(allChildren);
					} else if (handler.getFdOrgType() == 16) {
						List orgList = new ArrayList<>();
						orgList.add(handler);
						List<SysOrgElement> elements = sysOrgCoreService.expandToPostPerson(orgList);
						rtnOrgList.addAll(elements);
					} else if ((handler.getFdOrgType() & 0xC) > 0) {
						rtnOrgList.add(handler);
					}
				}
			}
		}

		// Elements already selected are appended to the same list, so add still filters them by
		// keyword and drops duplicates; IDs that load nothing are only logged.
		if (!StringUtil.isNull(currentIds)) {
			String[] currentArr = currentIds.split(";");
			for (int i = 0; i < currentArr.length; i++) {
				if (!StringUtil.isNull(currentArr[i])) {
					SysOrgElement handler = getOrgServer()
							.findByPrimaryKey(currentArr[i], null, true);
					if (handler == null) {
						logger.warn("无效的组织架构元素：" + currentArr[i]);
					} else {
						rtnOrgList.add(handler);
					}
				}
			}
		}

		// 按组织类型倒序排列；同类型按排序号升序，无排序号的在后
		sortElements(rtnOrgList);

		// Sorting happens before the cap, so the kept entries favour higher org types. The size is
		// checked after each add, which adds at most one entry, so the list never exceeds 200.
		for (SysOrgElement orgs : rtnOrgList) {
			add(orgs, keyword, rtnList, tempOrgIds);
			// 超过一定的数量，此请求将停止
			if (rtnList.size() >= 200) {
				break;
			}
		}
		return rtnList;
	}

	/**
	 * Loads the document by modelId and class name. If none is found, a new instance of modelName
	 * is created, and when it carries creator info, an empty creator and create time are filled
	 * with the current user and the current time.
	 */
	private IBaseModel getMainModel(String modelId, String modelName)
			throws Exception {
		IBaseModel mainModel = baseCoreInnerService.findByPrimaryKey(modelId,
				modelName, true);
		if (mainModel == null) {
			try {
				mainModel = (IBaseModel) ClassUtils.forName(modelName)
						.newInstance();
			} catch (Exception ex) {
				// A class that cannot be instantiated becomes a RuntimeException naming the model
				// class.
				throw new RuntimeException("生成主model类出错: " + modelName, ex);
			}
			if (mainModel instanceof IBaseCreateInfoModel) {
				IBaseCreateInfoModel model = (IBaseCreateInfoModel) mainModel;
				if (model.getDocCreator() == null) {
					model.setDocCreator(UserUtil.getUser());
				}
				if (model.getDocCreateTime() == null) {
					model.setDocCreateTime(new Date());
				}
			}
		}
		return mainModel;
	}

	/**
	 * Orders by fdOrgType descending, then by fdOrder ascending with null orders last. Example:
	 * person (8, order 2), person (8, no order) and post (4, order 1) end up in that order. A null
	 * fdOrgType on the first element makes equals throw.
	 */
	private void sortElements(final List<SysOrgElement> elements) {
		Comparator<SysOrgElement> comp = new Comparator<SysOrgElement>() {
			@Override
			public int compare(SysOrgElement element1, SysOrgElement element2) {
				Integer fdOrgType1 = element1.getFdOrgType();
				Integer fdOrgType2 = element2.getFdOrgType();
				if (fdOrgType1.equals(fdOrgType2)) {
					Integer fdOrder1 = element1.getFdOrder();
					Integer fdOrder2 = element2.getFdOrder();
					if (fdOrder1 == null && fdOrder2 != null) {
						return 1;
					} else if (fdOrder1 != null && fdOrder2 == null) {
						return -1;
					} else if (fdOrder1 == null && fdOrder2 == null) {
						return 0;
					} else {
						return fdOrder1.compareTo(fdOrder2);
					}
				} else {
					return -fdOrgType1.compareTo(fdOrgType2);
				}
			}
		};

		Collections.sort(elements, comp);
	}

	/**
	 * Adds each element's map at most once per fdId. Type 8 is reloaded as SysOrgPerson and kept
	 * when the keyword is empty or occurs in its name, login name, nickname, full or short pinyin;
	 * other types are kept when it occurs in fdName. The ID is recorded only when the element is
	 * kept, so a rejected element is checked again if it reappears.
	 */
	private void add(SysOrgElement handler, String keyword,
			List<Map<String, Object>> rtnList,
			Collection<String> tempOrgIds) throws Exception {
		if (!tempOrgIds.contains(handler.getFdId())) {
			Map<String, Object> node = formart(handler);
			if (handler.getFdOrgType() == 8) {
				// 匹配账号或人员名称
				SysOrgPerson handlerPerson = (SysOrgPerson) sysOrgPersonService
						.findByPrimaryKey(handler.getFdId());
				String loginNameTemp = handlerPerson
						.getFdLoginName() == null ? ""
								: handlerPerson.getFdLoginName();
				String nameTemp = handlerPerson.getFdName() == null ? ""
						: handlerPerson.getFdName();
				String nickName = handlerPerson
						.getFdNickName() == null ? ""
								: handlerPerson.getFdNickName();
				String namePinYin = handlerPerson
						.getFdNamePinYin() == null ? ""
								: handlerPerson.getFdNamePinYin();
				String nameSimplePinyinTemp = handlerPerson
						.getFdNameSimplePinyin() == null ? ""
								: handlerPerson.getFdNameSimplePinyin();
				if (StringUtil.isNull(keyword)
						|| nameTemp.contains(keyword)
						|| loginNameTemp.contains(keyword)
						|| nickName.contains(keyword)
						|| namePinYin.contains(keyword)
						|| nameSimplePinyinTemp
								.contains(keyword)) {
					// 匹配登录名\人员名称\昵称\全拼\简拼
					rtnList.add(node);
					tempOrgIds.add(handler.getFdId());
				}
			} else {
				if (StringUtil.isNull(keyword)
						|| handler.getFdName().contains(keyword)) {
					rtnList.add(node);
					tempOrgIds.add(handler.getFdId());
				}
			}
		}
	}

	/**
	 * Starts from OrgDialogUtil's entry for the element and sets fdId, label, type and pinyin over
	 * it. Types 8 and 4 also get parentNames joined with an underscore (empty when there are
	 * none), and type 8 gets the person's head-image URL as icon.
	 */
	private Map<String, Object> formart(SysOrgElement handler)
			throws Exception {
		Map<String, Object> result = new HashMap<>();
		Map<String, String> node = OrgDialogUtil.getResultEntry(handler);
		result.putAll(node);
		// 添加一个fdId
		result.put("fdId", handler.getFdId());
		result.put("label", handler.getFdName());
		result.put("type", handler.getFdOrgType());
		result.put("pinyin", handler.getFdNamePinYin());
		if (handler.getFdOrgType().equals(8)
				|| handler.getFdOrgType().equals(4)) {
			result.put("parentNames",
					StringUtil.isNotNull(handler.getFdParentsName("_"))
							? handler.getFdParentsName("_") : "");
		}

		if (handler.getFdOrgType() == 8) {
			result.put("icon", PersonInfoServiceGetter
					.getPersonHeadimageUrl(handler.getFdId()));
		}
		return result;
	}

	/**
	 * Every org lookup goes through processServiceManager, so its setter must have run before
	 * getDataList is called.
	 */
	private ILbpmOrgParseService getOrgServer() {
		return this.processServiceManager.getOrgParseService();
	}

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
