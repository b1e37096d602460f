/*
 * Supplies handlers for a manual workflow node when the node's handler-getter event has none yet.
 * It acts only on nodes with secretary advance approval on and process type 0, and puts each
 * configured handler behind an advance-approval delegate or, when there is no delegate, behind
 * secretaries found in the organization matrix. Delegates come from authorization records that are
 * filtered by formula and relation order, ranked by scope and date, then narrowed by drafter
 * department constraints. handleEvent drives the flow and calls getAuthorizeAdvance, which relies
 * on doAuthorize and its scope, formula, order and drafter helpers. Both services must be injected
 * through their setters before any event arrives.
 */
package com.selnotix.kmss.sys.lbpmext.event;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.sys.category.model.ISysCategoryBaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.formula.provider.function.DateTimeFunction;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgAttributeParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.OrgAttributeInfo;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmext.authorize.interfaces.AuthorizeCandidate;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeScope;
import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeMainService;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.ManualNodeHanlderGetterEvent;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.organization.service.ISysOrgMatrixService;
import com.selnotix.kmss.sys.organization.util.SysOrgMatrixUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;

public class LbpmExtNodeHanlderLeaderSecretaryListener implements IEventListener{
	private static final Log logger = LogFactory.getLog(LbpmExtNodeHanlderLeaderSecretaryListener.class);
	/**
	 * Organization matrix service used by matrixCalculationByGroup to look up secretaries; set
	 * through its setter.
	 */
	private ISysOrgMatrixService sysOrgMatrixService;
	
	public void setSysOrgMatrixService(ISysOrgMatrixService sysOrgMatrixService) {
		this.sysOrgMatrixService = sysOrgMatrixService;
	}
	
	/**
	 * Scope at which an authorization applies to the current document. The priority is the sort
	 * key in AuthorizeCompare, where smaller sorts first, so TEMPLATE (0) beats CATEGORY (1),
	 * MODULE (2) and ALL (3). NULL means no match, and doAuthorize skips it.
	 */
	private enum AuthorizeScope{
		NULL(-1), TEMPLATE(0), CATEGORY(1), MODULE(2), ALL(3);
		private final int priority;
		AuthorizeScope(int priority){
			this.priority=priority;
		}
		public int getPriority() {
			return priority;
		}
	}

	/**
	 * Queries the configured organization matrix with one fdId condition equal to conditionalValue
	 * and returns the result groups. The request holds the matrix id, the result column id, option
	 * "1" and one conditional of type fdId. Returns null when the matrix node, or its id,
	 * conditional or result node, is absent.
	 */
	private List<List<SysOrgElement>> matrixCalculationByGroup(String conditionalValue) throws Exception{
		Node sysOrgMatrixNode = SysOrgMatrixUtil.getSysOrgMatrixNode();
		if(sysOrgMatrixNode != null){
			Node fdIdNode = SysOrgMatrixUtil.getNodeSysOrgMatrixFdIdNode(sysOrgMatrixNode);
			Node conditionalsFdId = SysOrgMatrixUtil.getRelationConditionalsFdId(sysOrgMatrixNode);
			Node resultsFdId = SysOrgMatrixUtil.getfdRelationResultsFdId(sysOrgMatrixNode);
			if(fdIdNode!=null && conditionalsFdId!=null && resultsFdId!=null) {
				JSONObject json = new JSONObject();
				JSONArray conditionals = null;
				json.put("id", fdIdNode.getTextContent());
				json.put("results", resultsFdId.getTextContent());
				json.put("option", "1");
				conditionals = new JSONArray();

				JSONObject conditional = new JSONObject();
				conditional.put("id", conditionalsFdId.getTextContent());
				conditional.put("type", "fdId");
				conditional.put("value", conditionalValue);
				conditionals.add(conditional);

				json.put("conditionals", conditionals);

				List<List<SysOrgElement>> matrixCalculations = sysOrgMatrixService
						.matrixCalculationByGroup(json);

				return matrixCalculations;
			}
		}
		return null;
	}
	/**
	 * Source of authorization records, relation lookups and the base DAO; set through
	 * setLbpmAuthorizeMainService.
	 */
	private ILbpmAuthorizeMainService lbpmAuthorizeMainService;
	
	/**
	 * 提前审批流程，当前处理人获取代理人
	 */
	private SysOrgElement getAuthorizeAdvance( EventExecutionContext execution, SysOrgElement handler) throws Exception{
		/***************流程提前审批代理处理*******/
		//不支持授权，直接返回
		if("false".equals(new LbpmSetting().getAdvanceApprovalAuth())){
			return null;
		}
		// The service takes a list, so the single handler is wrapped. The result is the authorized
		// person of the chosen candidate, or null when nothing matches or no candidate survives
		// doAuthorize.
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		handlers.add(handler);
		List<LbpmAuthorize> authorizes = lbpmAuthorizeMainService.getAuthorizeByAdvance(handlers);
		if (ArrayUtil.isEmpty(authorizes)) {
			return null;
		}
		AuthorizeCandidate candidate = doAuthorize( execution, authorizes);
		if (candidate == null) {
			return null;
		}
		LbpmAuthorize authorize = candidate.getAuthorize();
		return authorize.getFdAuthorizedPerson();
	}
	public void setLbpmAuthorizeMainService(ILbpmAuthorizeMainService lbpmAuthorizeMainService) {
		this.lbpmAuthorizeMainService = lbpmAuthorizeMainService;
	}
	/**
	 * Cached in a static field on first use, so all instances share the bean fetched by name from
	 * Spring.
	 */
	private static ISysOrgCoreService sysOrgCoreService;
	
	private static ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}
	
	
	/**
	 * 处理授权。
	 * @param context the current execution.
	 * @param authorizes the authorize relations.
	 * @return the selected authorize candidate.
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public AuthorizeCandidate doAuthorize(EventExecutionContext context, List<LbpmAuthorize> authorizes) throws Exception {
		// proxies collects every surviving candidate. drafterProxies and tmpIds hold the subset
		// whose authorization has drafter department constraints. sAuthorizes records the formula
		// authorizations already accepted, so a later one that shares the same relation id is
		// dropped.
		List<AuthorizeCandidate> proxies = new ArrayList<AuthorizeCandidate>();
		List<LbpmAuthorize> drafterConstraints = new ArrayList<LbpmAuthorize>();
		List<AuthorizeCandidate> drafterProxies =new ArrayList<AuthorizeCandidate>();
		List<String> tmpIds = new ArrayList<String>();
		List<LbpmAuthorize> authorizeTemps = getMatchAuthorizes4Formula(authorizes, context);
		List<LbpmAuthorize> sAuthorizes = new ArrayList<LbpmAuthorize>();
		for (LbpmAuthorize authorize : authorizeTemps) {
			AuthorizeScope scope = getAuthorizeScope(context, authorize);
			if (AuthorizeScope.NULL.equals(scope)) {
				continue;
			}
			// Formula authorizations (category 1 with a formula) are checked against the other
			// entries that share their relation id. If such an entry was already accepted, this
			// one is skipped; otherwise compareOrder decides. The first false result ends the scan
			// and skips this authorization.
			if(StringUtil.isNotNull(authorize.getFdAuthFormula()) && authorize.getFdAuthorizeCategory()!=null && authorize.getFdAuthorizeCategory()==1) {
				boolean result = true;
				for(LbpmAuthorize lbpmAuthorize : authorizeTemps) {
					if(authorize.getFdId().equals(lbpmAuthorize.getFdId())) { //自身不比较
						continue;
					}
					if(StringUtil.isNotNull(authorize.getFdAuthFormula()) && authorize.getFdAuthorizeCategory()!=null && authorize.getFdAuthorizeCategory()==1) {
						String authorizeRelationId = authorize.getFdRelationId();
						String lbpmAuthorizeRelationId = lbpmAuthorize.getFdRelationId();
						if(StringUtil.isNotNull(authorizeRelationId) && StringUtil.isNotNull(lbpmAuthorizeRelationId)) {
							if(authorizeRelationId.equals(lbpmAuthorizeRelationId)) {
								if (sAuthorizes.contains(lbpmAuthorize)) {
									result = false;
								}else {
									result = compareOrder(authorize, lbpmAuthorize);
								}
								if(!result) {
									break;
								}
							}
						}
					}
				}
				if(!result) {
					continue;
				}
				sAuthorizes.add(authorize);
			}
			
			proxies.add(new AuthorizeCandidate(authorize, scope.getPriority(), ""));
			// Constrained authorizations go into both lists; tmpIds lets the fallback below pick
			// an unconstrained candidate.
			if (authorize.getFdDrafterDeptConstraints() != null
					&& !authorize.getFdDrafterDeptConstraints().isEmpty()) {
				drafterConstraints.add(authorize);
				drafterProxies.add(new AuthorizeCandidate(authorize, scope.getPriority(), ""));
				tmpIds.add(authorize.getFdId());
			}
		}
		if (!proxies.isEmpty()) {
			// After sorting, index 0 is the best candidate by AuthorizeCompare.
			Collections.sort(proxies, authorizeCompare);
			Collections.sort(drafterProxies, authorizeCompare);

			if (drafterProxies.isEmpty()) {
				return proxies.get(0);
			}

			// The process identity is passed as the drafter and the process creator as the
			// creator. The candidate whose id comes back is returned even when an unconstrained
			// candidate sorts ahead of it.
			String id = getAuthorizeIdByDrafterProxies(drafterProxies,
					context.getProcessInstance().getFdIdentity(), context
							.getProcessInstance().getFdCreator());
			// No constraint applies to the drafter or creator, so the best unconstrained candidate
			// is used; the result is null if every candidate is constrained.
			if (StringUtil.isNull(id)) {
				for(AuthorizeCandidate c : proxies){
					if(!tmpIds.contains(c.getAuthorizeId())){
						return c;
					}
				}
				return null;
			}
			for (AuthorizeCandidate c : proxies) {
				if (c.getAuthorizeId().equals(id)) {
					return c;
				}
			}
			return proxies.get(0);
		}
		return null;
	}
	
	/**
	 * @description 比较文档中选择授权人顺序
	 */
	private boolean compareOrder(LbpmAuthorize source, LbpmAuthorize target) {
		// Orders come from the fdAuthContents JSON array, with entries holding fdId and fdOrder,
		// of the record named by source's relation id. The method returns false only when source's
		// order exceeds target's; for example, source 2 and target 1 give false, so source is
		// dropped. An id that is not found keeps order 0. Empty contents or any exception give
		// true.
		try {
			int sourceOrder = 0;
			int targetOrder = 0;
			String relationId = source.getFdRelationId();
			LbpmAuthorize relationAuthorize = (LbpmAuthorize)lbpmAuthorizeMainService.findByPrimaryKey(relationId);
			String fdAuthContents = relationAuthorize.getFdAuthContents();
			if(StringUtil.isNull(fdAuthContents)) {
				return true;
			}
			
			JSONArray cJsonArr = JSONArray.fromObject(fdAuthContents);
			for(int i=0;i<cJsonArr.size();i++) {
				JSONObject cJson = cJsonArr.optJSONObject(i);
				String fdId = cJson.optString("fdId");
				int fdOrder = cJson.optInt("fdOrder");
		 		if(source.getFdId().equals(fdId)) {
		 			sourceOrder = fdOrder;
		 		}else if(target.getFdId().equals(fdId)) {
		 			targetOrder = fdOrder;
		 		}
		 		// Stops scanning once both orders have been found with positive values.
		 		if(sourceOrder>0&&targetOrder>0) {
		 			break;
		 		}
			}
			if(sourceOrder>targetOrder) {
				return false;
			}
		} catch (Exception e) {
			logger.error("授权文档序号比较异常",e);
			return true;
		}
		return true;
	}
	
	/**
	 * 通过新的公式语法，过滤掉条件不满足的authorize
	 */
	private List<LbpmAuthorize> getMatchAuthorizes4Formula(List<LbpmAuthorize> authorizes, EventExecutionContext context) throws Exception {
		// Keeps an authorization only if it has an authorized person and no other record names it
		// as its relation. Of those, formula authorizations (category 1) are kept only when their
		// formula evaluates to true; the others are kept as they are.
		List<LbpmAuthorize> results =  new ArrayList();
		for(LbpmAuthorize authorize : authorizes) {
			if(authorize.getFdAuthorizedPerson()==null) {
				continue;
			}
			List<LbpmAuthorize> lbpmAuthorizes = lbpmAuthorizeMainService.getLbpmAuthorizeByRelationId(authorize.getFdId());
			if(lbpmAuthorizes==null || lbpmAuthorizes.isEmpty()) {
				if(StringUtil.isNotNull(authorize.getFdAuthFormula()) && authorize.getFdAuthorizeCategory()!=null && authorize.getFdAuthorizeCategory()==1) {
				    if(runFormula(authorize.getFdAuthFormula(), context)) {
				    	results.add(authorize);
				    }
				}else {
					results.add(authorize);
				}
			}
		}
		return results;
	}
	
	/**
	 * 公式执行
	 */
	private Boolean runFormula(final String formula, final EventExecutionContext context) {
		// Builds a rule provider for the current execution parameters and registers the
		// execution's formula functions plus LbpmFunction and DateTimeFunction. It then evaluates
		// the script as a Boolean against the main model. Any exception is logged and counted as
		// false, so a formula that fails excludes its authorization.
		try {
			ExecutionParameters executionParameters = context.getExecuteParameters();
			IRuleProvider ruleProvider = context.getServiceManager().getRuleService().getRuleProvider(executionParameters);
			List<String> funcNames = executionParameters.getFormulaFuncNames();
			for(String funcName: funcNames){
				ruleProvider.addRuleParser(funcName);
			}
			ruleProvider.addRuleParser(LbpmFunction.class.getName());
			ruleProvider.addRuleParser(DateTimeFunction.class.getName());;
			RuleFact fact = new RuleFact(executionParameters.getModel());
			fact.setScript(formula);
			fact.setReturnType("Boolean");
			return (Boolean) ruleProvider.executeRules(fact);
		} catch (Exception e) {
			logger.error("公式计算失败，返回false", e);
			return false;
		}
	}

	/**
	 * Finds the narrowest scope that matches the document: first a template match, then the
	 * template's category or any ancestor category, then the module by model name. An
	 * authorization with no scopes gets ALL, and one with no match gets NULL.
	 */
	private AuthorizeScope getAuthorizeScope(EventExecutionContext context, LbpmAuthorize authorize) throws Exception{
		List<LbpmAuthorizeScope> scopes = authorize.getLbpmAuthorizeScopeList();
		if(scopes==null || scopes.isEmpty()){
			//当全部没有权限范围设置时，则全部使用授权
			return AuthorizeScope.ALL;
		}
		Object templateModel = getTemplateModel(context);
		if( templateModel instanceof IBaseTemplateModel){// 是否是同一个模板
			IBaseTemplateModel template = (IBaseTemplateModel) templateModel; 
			// The template is reloaded through the base DAO before matching. If no scope names it,
			// templateModel becomes its category so that the category walk below runs.
			template = (IBaseTemplateModel) lbpmAuthorizeMainService.getBaseDao().findByPrimaryKey(template.getFdId(), ModelUtil.getModelClassName(template), false);
			for(LbpmAuthorizeScope scope: scopes){
				if(template.getFdId().equals(scope.getFdTemplateId())){
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder(String.valueOf(template.getFdName())).append("流程模版在流程授权范围中.").toString());
					}
					return AuthorizeScope.TEMPLATE;
				}
			}
			//增加模板没权限时按分类查找是否有权限
			templateModel = template.getDocCategory();
		}else if(templateModel != null && StringUtil.isNotNull(authorize.getFdAuthFormula()) && authorize.getFdAuthorizeCategory()!=null && authorize.getFdAuthorizeCategory()==1) {
			// 公式授权时按模板ID直接匹配
			for(LbpmAuthorizeScope scope: scopes){
				// For a formula authorization whose model is not a template, the model's own id is
				// matched against the scope template ids. The debug name comes from fdName or name
				// when readable, and falls back to the id.
				if(((IBaseModel)templateModel).getFdId().equals(scope.getFdTemplateId())){
					if (logger.isDebugEnabled()) {
						String fdName = null;
						if(PropertyUtils.isReadable(templateModel, "fdName")) {
							fdName = (String) PropertyUtils.getSimpleProperty(templateModel, "fdName");
						}else if(PropertyUtils.isReadable(templateModel, "name")) {
							fdName = (String) PropertyUtils.getSimpleProperty(templateModel, "name");
						}
						if (StringUtil.isNotNull(fdName)) {
							logger.debug(new StringBuilder(String.valueOf(fdName)).append("流程模版在流程授权范围中.").toString());
						}else {
							logger.debug(new StringBuilder(String.valueOf(((IBaseModel)templateModel).getFdId())).append("流程模版在流程授权范围中.").toString());
						}
						
					}
					return AuthorizeScope.TEMPLATE;
				}
			}
		}
		//同一分类体系，一级级向上查找
		if(templateModel instanceof ISysCategoryBaseModel){
			ISysCategoryBaseModel category = (ISysCategoryBaseModel) templateModel;
			// The category is reloaded and its hierarchy id is stripped of its first and last
			// characters, then split on x. For example, xAxBx yields A and B, and B, the category
			// itself, is checked first so the nearest matching ancestor wins. Only scopes without
			// a template id count here.
			category = (ISysCategoryBaseModel) lbpmAuthorizeMainService.getBaseDao().findByPrimaryKey(category.getFdId(), ModelUtil.getModelClassName(category), false);
			String hierarchyId = category.getFdHierarchyId();
			hierarchyId = hierarchyId.substring(1, hierarchyId.length()-1);
			String[] categoryIds = hierarchyId.split("x");
			for(int i=categoryIds.length-1; i>=0; i--){
				for(int j=0; j<scopes.size(); j++) {
					LbpmAuthorizeScope authScope = scopes.get(j);
					if(categoryIds[i].equals(authScope.getFdAuthorizeCateId()) && StringUtil.isNull(authScope.getFdTemplateId())){
						return AuthorizeScope.CATEGORY;
					}
				}
			}
		}
		//同一应用模块
		String modelName = context.getExecuteParameters().getModelName();
		// Module scope means a scope with neither a category nor a template whose model name
		// equals the executing model's name.
		for(LbpmAuthorizeScope scope: scopes){
			if(StringUtil.isNull(scope.getFdAuthorizeCateId())
					&& StringUtil.isNull(scope.getFdTemplateId())
					&& scope.getFdModelName().equals(modelName)){
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("流程授权范围是模块").append(scope.getFdModelName()).toString());
				}
				return AuthorizeScope.MODULE;
			}
		}
		return AuthorizeScope.NULL;
	}

	/**
	 * 获取模板Model
	 */
	protected IBaseModel getTemplateModel(EventExecutionContext context) throws Exception {
		// Reads the template property named in the flow definition of the main model's module.
		// Throws WorkflowRuntimeException when that module has no flow definition, and returns
		// null when no template property is configured.
		String modelName = context.getExecuteParameters().getModelName();
		SysCfgFlowDef def = SysConfigs.getInstance().getFlowDefByMain(modelName);
		if (def == null) {
			String message = new StringBuilder("主Model（").append(modelName).append("）所在模块基础配置中未配置流程。").toString();
			throw new WorkflowRuntimeException(message);
		}
		if(StringUtil.isNull(def.getTemplatePropertyName())) {
			return null;
		}
		return (IBaseModel)PropertyUtils.getProperty(context.getMainModel(), def.getTemplatePropertyName());
	}
	
	/**
	 * Comparator shared by doAuthorize and the drafter helpers.
	 */
	private Comparator<AuthorizeCandidate> authorizeCompare = new AuthorizeCompare();
	
	/**
	 * Orders candidates so that an authorization of category 1 sorts before one whose category is
	 * null or 0. Otherwise the lower scope priority comes first, and on equal priority the later
	 * authorize date comes first; for example, two template-scope candidates put the newer one
	 * first.
	 */
	private class AuthorizeCompare implements Comparator<AuthorizeCandidate>{
		@Override
		public int compare(AuthorizeCandidate o1, AuthorizeCandidate o2) {
			// 授权类别为1的排在前面
			Long authCate1 = o1.getAuthorize().getFdAuthorizeCategory();
			Long authCate2 = o2.getAuthorize().getFdAuthorizeCategory();
			if ((authCate1 == null || authCate1 == 0) && authCate2 != null && authCate2 == 1) {
				return 1;
			} else if ((authCate2 == null || authCate2 == 0) && authCate1 != null && authCate1 == 1) {
				return -1;
			}
			if (o1.getScopePriority() == o2.getScopePriority()) {
				Date d1 = o1.getAuthorizeDate();
				Date d2 = o2.getAuthorizeDate();
				return -d1.compareTo(d2);
			}
			return o1.getScopePriority() < o2.getScopePriority() ? -1 : 1;
		}
	}
	
	/**
	 * Used when the drafter is a post (org type 4): returns the best-sorted candidate whose
	 * drafter constraints list that post, or null.
	 */
	private AuthorizeCandidate handleDrafterProxies4Post(List<AuthorizeCandidate> drafterProxies, SysOrgElement drafter) {
		AuthorizeCandidate authorizeCandidate = null;
		Collections.sort(drafterProxies, authorizeCompare);
		for (AuthorizeCandidate candidate : drafterProxies) {
			List<SysOrgElement> fdDrafterDeptConstraints = candidate
					.getAuthorize().getFdDrafterDeptConstraints();
			if (fdDrafterDeptConstraints.contains(drafter)) {
				authorizeCandidate = candidate;
				break;
			}
		}
		return authorizeCandidate;
	}
	
	/**
	 * Resolves constraints against the creator in three tiers and uses only the first tier that is
	 * not empty. The tiers are constraints naming the creator, then constraints naming a post the
	 * creator holds, then constraints naming an ancestor department. The chosen tier is sorted and
	 * its first candidate returned; null if all three tiers are empty.
	 */
	private AuthorizeCandidate handleDrafterProxies4Person(
			List<AuthorizeCandidate> drafterProxies, SysOrgElement creator)
			throws Exception {
		AuthorizeCandidate authorizeCandidate = null;
		List<AuthorizeCandidate> temps = new ArrayList<AuthorizeCandidate>();
		List<AuthorizeCandidate> personTemps = new ArrayList<AuthorizeCandidate>();
		List<AuthorizeCandidate> postTemps = new ArrayList<AuthorizeCandidate>();
		List<AuthorizeCandidate> deptTemps = new ArrayList<AuthorizeCandidate>();
		for (AuthorizeCandidate candidate : drafterProxies) {
			List<SysOrgElement> fdDrafterDeptConstraints = candidate
					.getAuthorize().getFdDrafterDeptConstraints();
			if (fdDrafterDeptConstraints.contains(creator)) {
				personTemps.add(candidate);
			}

			if (handle4Post(fdDrafterDeptConstraints, creator)) {
				postTemps.add(candidate);
			}

			// Department candidates are rebuilt with the ancestor distance as their scope
			// priority, so the nearest listed department wins when categories tie. For example, a
			// match on the parent gives 0 and a match on the grandparent gives 1.
			int count = handle4Dept(fdDrafterDeptConstraints, creator);
			if (count >= 0) {
				deptTemps.add(new AuthorizeCandidate(candidate.getAuthorize(),
						count, ""));
			}
		}
		if (!personTemps.isEmpty()) {
			temps.addAll(personTemps);
		} else if (!postTemps.isEmpty()) {
			temps.addAll(postTemps);
		} else if (!deptTemps.isEmpty()) {
			temps.addAll(deptTemps);
		}
		if (temps.isEmpty()) {
			return null;
		}
		Collections.sort(temps, authorizeCompare);
		authorizeCandidate = temps.get(0);
		return authorizeCandidate;
	}
	
	private boolean handle4Post(List<SysOrgElement> fdDrafterDeptConstraints,
			SysOrgElement drafter) throws Exception {
		// True when any post (org type 4) in the constraints, resolved through the org core
		// service, has the drafter among its persons.
		boolean isPostFirst = false;
		for (SysOrgElement fdDrafterDeptConstraint : fdDrafterDeptConstraints) {
			if (fdDrafterDeptConstraint.getFdOrgType() == 4) {
				SysOrgPost post = (SysOrgPost) getSysOrgCoreService().format(
						fdDrafterDeptConstraint);
				if (post.getFdPersons().contains(drafter)) {
					isPostFirst = true;
					break;
				}
			}
		}
		return isPostFirst;
	}

	private int handle4Dept(List<SysOrgElement> fdDrafterDeptConstraints,SysOrgElement creator) {
		// Walks up from the creator's parent, counting the levels skipped until some constraint
		// has the same fdId, and returns that count. Returns -1 when no ancestor matches or when
		// the walk throws.
		int count = 0;
		SysOrgElement parent = null;
		boolean has = false;
		try {
			parent = creator.getFdParent();
			while (parent != null) {
				for (SysOrgElement el : fdDrafterDeptConstraints) {
					if (el.getFdId().equals(parent.getFdId())) {
						has = true;
						break;
					}
				}
				if (has) {
					break;
				} else {
					count++;
				}
				parent = parent.getFdParent();
			}
		} catch (Exception e) {
		}
		if (!has) {
			count = -1; // 可获得部门未找到，返回-1，表示没有部门找到
		}
		return count;
	}
	
	private String getAuthorizeIdByDrafterProxies(List<AuthorizeCandidate> drafterProxies, SysOrgElement drafter,
			SysOrgElement creator) throws Exception {
		// Returns the id of the constrained candidate that applies. It tries the drafter as a post
		// first, then the creator by person, post and department; null when none applies.
		AuthorizeCandidate authorizeCandidate = null;
		if (drafter.getFdOrgType() == 4) {
			authorizeCandidate = handleDrafterProxies4Post(drafterProxies, drafter);
			if (authorizeCandidate != null) {
				return authorizeCandidate.getAuthorizeId();
			}
		}
		authorizeCandidate = handleDrafterProxies4Person(drafterProxies, creator);
		if (authorizeCandidate == null) {
			return null;
		} else {
			return authorizeCandidate.getAuthorizeId();
		}
	}
	
	
	/**
	 * Runs only when no earlier listener has filled the handlers.
	 */
	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		ManualNodeHanlderGetterEvent event = (ManualNodeHanlderGetterEvent) execution.getEvent();
		if(event.getHandlers() != null){
			return;
		}
		//在节点处理人之前插入其提前审批代理人或秘书
		AbstractManualNode node = (AbstractManualNode) execution.getNodeDefinition();
		//获取节点中设置的是否秘书提前审批
		Boolean secretaryAdvanceApproval = node.getSecretaryAdvanceApproval() == 1 ? true : false;

		//只处理开启秘书提前审批且处理方式为0的节点
		if(!secretaryAdvanceApproval || node.getProcessType() != 0 ){
			return;
		}

		// Handlers are built in order, with each delegate or secretary placed directly before the
		// person they serve. For example, handlers P1 and P2 with secretary S1 for P1 give S1, P1,
		// P2.
		List<SysOrgElement> handlers=new ArrayList<SysOrgElement>();
		AbstractHandlerNode nodeToUse = (AbstractHandlerNode)node;
		//重新构造orgAttributeInfo
		ILbpmOrgAttributeParseService orgParseService =execution.getServiceManager().getOrgAttributeParseService();
		// Re-parses the node's configured handler ids against the main model and the process
		// identity to get the current handlers.
		OrgAttributeInfo attributeInfo = new OrgAttributeInfo(nodeToUse.getHandlerSelectType(), nodeToUse.getHandlerIds(), execution.getMainModel(), execution.getProcessInstance().getFdIdentity());
		attributeInfo.setNodeId(nodeToUse.getId());
		List<SysOrgElement> currentNodeHandlers = orgParseService.parseOrgAttributeInfo(attributeInfo);
		for (SysOrgElement sysOrgElement : currentNodeHandlers) {
			// An advance-approval delegate takes precedence; secretaries are looked up only when
			// there is no delegate.
			SysOrgElement authorizeAdvance = getAuthorizeAdvance( execution, sysOrgElement);
			if(authorizeAdvance!=null){
				handlers.add(authorizeAdvance);
				handlers.add(sysOrgElement);
				continue;
			} else {
				//处理人为岗位时
				if( sysOrgElement.getFdOrgType()== 4){
					List<SysOrgElement> listPostElement =new ArrayList<SysOrgElement>();
					listPostElement.add(sysOrgElement);
					// 将岗位转换成人员
					List<SysOrgPerson> sysOrgPersons= execution.getServiceManager().getOrgParseService().expandToPerson(listPostElement);
					for(int i=0;i<sysOrgPersons.size();i++){
						//取出人员对应的秘书
						List<List<SysOrgElement>> resultOrgElement = matrixCalculationByGroup(sysOrgPersons.get(i).getFdId());
						if(resultOrgElement!=null && resultOrgElement.size()>0){
							// Only the first result group of the matrix lookup is used as the
							// secretary list.
							List<SysOrgElement> secretaryOrgElement = resultOrgElement.get(0);
							if(secretaryOrgElement!=null&&secretaryOrgElement.size()>0){
								for(int j=0;j<secretaryOrgElement.size();j++){
									handlers.add(secretaryOrgElement.get(j));
								}
							}
						}
						//如果是岗位，要先将秘书插入，再插入岗位下的人员
						handlers.add(sysOrgPersons.get(i));
					}
					continue;
				}
				//取出人员对应的秘书
				List<List<SysOrgElement>> resultOrgElement = matrixCalculationByGroup(sysOrgElement.getFdId());
				if(resultOrgElement!=null && resultOrgElement.size()>0){
					List<SysOrgElement> secretaryOrgElement = resultOrgElement.get(0);
					if(secretaryOrgElement!=null&&secretaryOrgElement.size()>0){
						for(int j=0;j<secretaryOrgElement.size();j++){
							handlers.add(secretaryOrgElement.get(j));
						}
					}
				}

				handlers.add(sysOrgElement);
			}
		}

		// Left unset when empty, so the event's handlers stay null.
		if(!CollectionUtils.isEmpty(handlers)){
			event.setHandlers(handlers);
		}
	}
	
}
