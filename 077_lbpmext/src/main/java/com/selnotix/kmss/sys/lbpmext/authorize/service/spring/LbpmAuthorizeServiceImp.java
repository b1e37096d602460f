/*
 * Picks which delegation rules stand in for workflow handlers and turns the chosen rules into
 * authorize results. getAuthorizeResults finds the rules that name each handler and groups them
 * per authorizer person in an AuthorizeCollection. For each person it runs the plots in priority
 * order: proxy first, then handle, then read. Each plot filters the rules by type, formula, scope
 * and drafter-department constraints, then ranks them with the shared comparator and keeps one.
 * merge folds the kept candidates into one result per type; reader candidates then get read rights
 * and a notification, and the results go out through a fired event. afterPropertiesSet must run
 * before any lookup, since it fills and sorts the plot list.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.sys.category.model.ISysCategoryBaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.formula.provider.function.DateTimeFunction;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeRelation;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeResult;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.ILbpmAuthorizeService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmext.authorize.interfaces.AuthorizeCandidate;
import com.selnotix.kmss.sys.lbpmext.authorize.interfaces.AuthorizePlot;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeScope;
import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeMainService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.CollectionUtils;

/**
 * 功能 工作流权限服务
 * 
 */
public class LbpmAuthorizeServiceImp implements ILbpmAuthorizeService,
		InitializingBean {
	/**
	 * Plot for AUTHORIZE_PROCESS rules; its priority of 1 places it after the proxy plot in the
	 * sorted plot list, so within one handler a proxy candidate found first takes the handler's
	 * single non-reading slot.
	 */
	private class AuthorizeHandlePlot extends AbstractAuthorizePlot {
		@Override
		public int getAuthorizeType() {
			return LbpmAuthorize.AUTHORIZE_PROCESS;
		}

		@Override
		public int getPriority() {
			return 1;
		}

		@Override
		protected String getMessageKey() {
			return "sys-lbpmext-authorize:lbpmAuthorize.opInfo.handle";
		}
	}

	/**
	 * Plot for AUTHORIZE_PROXY rules; priority 0 makes it the first plot tried for every person in
	 * getAuthorizeResults and getAuthorizeResultsByHandlers.
	 */
	private class AuthorizeProxyPlot extends AbstractAuthorizePlot {

		@Override
		public int getAuthorizeType() {
			return LbpmAuthorize.AUTHORIZE_PROXY;
		}

		@Override
		public int getPriority() {
			return 0;
		}

		@Override
		protected String getMessageKey() {
			return "sys-lbpmext-authorize:lbpmAuthorize.opInfo.proxy";
		}
	}

	/**
	 * Shared selection logic for all plots: subclasses supply only the rule type, the priority and
	 * the message key, and every candidate a subclass builds carries that key into the merged
	 * result.
	 */
	private abstract class AbstractAuthorizePlot implements AuthorizePlot {
		/**
		 * Variant used without a running task, driven by a stored process id: it applies type,
		 * scope and drafter-constraint filtering but evaluates no formulas. It returns null when
		 * no rule of this type is in scope.
		 */
		public AuthorizeCandidate doAuthorize(String fdModelId, List<LbpmAuthorize>  authorizes) throws Exception {
			// The loaded process supplies the template for scope matching and the identity and
			// creator used for drafter-department matching.
			LbpmProcess process = (LbpmProcess) lbpmAuthorizeMainService.findByPrimaryKey(fdModelId, LbpmProcess.class, true);
			
			List<AuthorizeCandidate> proxies = new ArrayList<AuthorizeCandidate>();
			List<LbpmAuthorize> drafterConstraints = new ArrayList<LbpmAuthorize>();
			List<AuthorizeCandidate> drafterProxies = new ArrayList<AuthorizeCandidate>();
			List<String> tmpIds = new ArrayList<String>();
			List<LbpmAuthorize> authorizeTemps = getMatchAuthorizes(authorizes);
			for (LbpmAuthorize authorize : authorizeTemps) {
				// A NULL scope means the process lies outside every scope the rule lists, so the
				// rule cannot be used here.
				AuthorizeScope scope = getAuthorizeScope(process, authorize);
				if (AuthorizeScope.NULL.equals(scope)) {
					continue;
				}
				proxies.add(new AuthorizeCandidate(authorize, scope
						.getPriority(), getMessageKey()));
				// Rules that carry drafter-department constraints are kept twice: once among all
				// candidates and once in drafterProxies, with their ids in tmpIds so they can be
				// excluded when the constraint does not fit the drafter.
				if (authorize.getFdDrafterDeptConstraints() != null && !authorize.getFdDrafterDeptConstraints().isEmpty()) {
					drafterConstraints.add(authorize);
					drafterProxies.add(new AuthorizeCandidate(authorize, scope.getPriority(), getMessageKey()));
					tmpIds.add(authorize.getFdId());
				}
			}
			if (!proxies.isEmpty()) {
				// After sorting, formula rules (category 1) come first, then the narrower scope
				// (TEMPLATE 0 before ALL 3), then the newer authorize date.
				Collections.sort(proxies, authorizeCompare);
				
				Collections.sort(drafterProxies, authorizeCompare);
				// With no constrained rules, the best-ranked candidate wins outright.
				if (drafterProxies.isEmpty()) {
					return proxies.get(0);
				} else {
					String id = getAuthorizeIdByDrafterProxies(drafterProxies,process.getFdIdentity(),process.getFdCreator());
					// No constraint matched the drafter, so the best unconstrained rule is
					// returned. If every candidate is constrained, the loop finds nothing and
					// control reaches the final return null. Example: A is template-scoped and
					// limited to dept X, B is unconstrained with scope ALL, and the drafter sits
					// in dept Y; the result is B.
					if (StringUtil.isNull(id)) {
						for (AuthorizeCandidate c: proxies) {
							if (!tmpIds.contains(c.getAuthorizeId())) {
								return c;
							}
						}
						
					} else {
						for (AuthorizeCandidate c: proxies) {
							if (c.getAuthorizeId().equals(id)) {
								return c;
							}
						}
						// The matched id should be among the candidates; the top-ranked candidate
						// is the fallback if it is not.
						return proxies.get(0);
					}
				}
			}
			return null;
		}
		
		/**
		 * Resolves the template model through the module's flow configuration. It throws a
		 * WorkflowRuntimeException when the main model's module has no flow definition, and
		 * returns null when that definition names no template property.
		 */
		protected IBaseModel getTemplateModel(TaskExecutionContext context)
				throws Exception {
			String modelName = context.getExecuteParameters().getModelName();
			SysCfgFlowDef def = SysConfigs.getInstance().getFlowDefByMain(
					modelName);
			if (def == null) {
				String message = "主Model（" + modelName + "）所在模块基础配置中未配置流程。";
				throw new WorkflowRuntimeException(message);
			}
			if (StringUtil.isNull(def.getTemplatePropertyName())) {
				return null;
			}
			return (IBaseModel) PropertyUtils.getProperty(
					context.getMainModel(), def.getTemplatePropertyName());
		}

		/**
		 * The process's fdTemplateId is used as a process-definition id: the query finds the
		 * LbpmTemplate that the definition points to, then loads that template's business model by
		 * its model id and name. It returns null when no template is found or when the template
		 * has no model id.
		 */
		protected IBaseModel getTemplateModel(LbpmProcess process)
				throws Exception {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(LbpmTemplate.class.getName());
			hqlInfo.setWhereBlock(" lbpmTemplate.fdId in (select def.fdTemplateId from LbpmProcessDefinition def where def.fdId=:templateId) ");
			hqlInfo.setParameter("templateId", process.getFdTemplateId());
			List<LbpmTemplate> lbpmTemplates = lbpmAuthorizeMainService.getBaseDao().findList(hqlInfo);
			if(!ArrayUtil.isEmpty(lbpmTemplates)) {
				LbpmTemplate lbpmTemplate = lbpmTemplates.get(0);
				String fdModelId = lbpmTemplate.getFdModelId();
				if(StringUtil.isNotNull(fdModelId)) {
					 return lbpmAuthorizeMainService.findByPrimaryKey(fdModelId, lbpmTemplate.getFdModelName(), true);
				}
			}
			return null;
		}
		
		/**
		 * Task-time variant: like the process variant, but it first drops rules whose formula is
		 * false. Among formula rules that share a relation id, it lets only one sibling through.
		 */
		public AuthorizeCandidate doAuthorize(TaskExecutionContext context,
				List<LbpmAuthorize> authorizes) throws Exception {
			List<AuthorizeCandidate> proxies = new ArrayList<AuthorizeCandidate>();
			List<LbpmAuthorize> drafterConstraints = new ArrayList<LbpmAuthorize>();
			List<AuthorizeCandidate> drafterProxies = new ArrayList<AuthorizeCandidate>();
			List<String> tmpIds = new ArrayList<String>();

			List<LbpmAuthorize> authorizeTemps = getMatchAuthorizes(authorizes);
			// getMatchAuthorizes4Formula also drops rules with no authorized person and rules that
			// act as a parent package of other rules.
			authorizeTemps = getMatchAuthorizes4Formula(authorizeTemps, context);
			// 可能2个公式规则相同，但是公式不同，是按前面那个来
			List<LbpmAuthorize> sAuthorizes = new ArrayList<LbpmAuthorize>();
			for (LbpmAuthorize authorize : authorizeTemps) {
				AuthorizeScope scope = getAuthorizeScope(context, authorize);
				if (AuthorizeScope.NULL.equals(scope)) {
					continue;
				}

				// Only formula rules (category 1) take part in the sibling check; every other rule
				// goes straight to the candidate lists.
				if (StringUtil.isNotNull(authorize.getFdAuthFormula())
						&& authorize.getFdAuthorizeCategory() != null
						&& authorize.getFdAuthorizeCategory() == 1L) {
					boolean result = true;
					for (LbpmAuthorize lbpmAuthorize : authorizeTemps) {
						if (!authorize.getFdId().equals(lbpmAuthorize.getFdId())
								&& StringUtil.isNotNull(authorize
										.getFdAuthFormula())
								&& authorize.getFdAuthorizeCategory() != null
								&& authorize.getFdAuthorizeCategory() == 1L) {

							String authorizeRelationId = authorize
									.getFdRelationId();
							String lbpmAuthorizeRelationId = lbpmAuthorize
									.getFdRelationId();
							if (StringUtil.isNotNull(authorizeRelationId)
									&& StringUtil
											.isNotNull(lbpmAuthorizeRelationId)) {

								if (authorizeRelationId
										.equals(lbpmAuthorizeRelationId)) {
									// Once a sibling with the same relation id has been accepted,
									// every later sibling is rejected; otherwise compareOrder lets
									// through the sibling with the lower order. Example: R1 has
									// order 1 and R2 order 2. If R1 comes first it is accepted,
									// and R2 is then rejected because R1 is in sAuthorizes. If R2
									// comes first, compareOrder(R2, R1) rejects it, and R1 is
									// accepted later.
									if (sAuthorizes.contains(lbpmAuthorize)) {
										result = false;
									} else {
										result = compareOrder(authorize, lbpmAuthorize);
									}
									if (!result) {
										break;
									}
								}
							}
						}
					}
					if (!result) {
						continue;
					}
					// Records the accepted formula rule so that later siblings in the same
					// relation are turned away.
					sAuthorizes.add(authorize);
				}
				proxies.add(new AuthorizeCandidate(authorize, scope
						.getPriority(), getMessageKey()));
				if (authorize.getFdDrafterDeptConstraints() != null
						&& !authorize.getFdDrafterDeptConstraints().isEmpty()) {
					drafterConstraints.add(authorize);
					drafterProxies.add(new AuthorizeCandidate(authorize, scope
							.getPriority(), getMessageKey()));
					tmpIds.add(authorize.getFdId());
				}
			}
			if (!proxies.isEmpty()) {
				Collections.sort(proxies, authorizeCompare);
				Collections.sort(drafterProxies, authorizeCompare);
				if (drafterProxies.isEmpty()) {
					return proxies.get(0);
				} else {
					// The process instance's identity is the drafter as posted (possibly a post),
					// and its creator is the person whose department chain is walked.
					String id = getAuthorizeIdByDrafterProxies(drafterProxies,context.getProcessInstance().getFdIdentity(),context.getProcessInstance().getFdCreator());
					if (StringUtil.isNull(id)) {
						for (AuthorizeCandidate c : proxies) {
							if (!tmpIds.contains(c.getAuthorizeId())) {
								return c;
							}
						}

					} else {
						for (AuthorizeCandidate c : proxies) {
							if (c.getAuthorizeId().equals(id)) {
								return c;
							}
						}
						return proxies.get(0);
					}
				}
			}
			return null;
		}

		/**
		 * Keeps the rules whose stored type equals this plot's type; every other rule is handled
		 * by another plot.
		 */
		private List<LbpmAuthorize> getMatchAuthorizes(
				List<LbpmAuthorize> authorizes) {
			List<LbpmAuthorize> results = new ArrayList<LbpmAuthorize>();
			for (LbpmAuthorize authorize : authorizes) {
				if (authorize.getFdAuthorizeType() == getAuthorizeType()) {
					results.add(authorize);
				}
			}
			return results;
		}

		private List<LbpmAuthorize> getMatchAuthorizes4Formula(
				List<LbpmAuthorize> authorizes,
				TaskExecutionContext context) throws Exception {
			List<LbpmAuthorize> results = new ArrayList<LbpmAuthorize>();
			for (LbpmAuthorize authorize : authorizes) {
				// 排除去错误数据
				if (authorize.getFdAuthorizedPerson() == null) {
					continue;
				}
				// 子规则如果存在，不作为单独的个授权规则，而是作为子规则规则包的一部分
				List<LbpmAuthorize> lbpmAuthorizes = lbpmAuthorizeMainService
						.getLbpmAuthorizeByRelationId(authorize.getFdId());
				// A rule that other rules point to through their relation id is dropped here; its
				// child rules are judged one by one instead.
				if (lbpmAuthorizes == null || lbpmAuthorizes.isEmpty()) {
					// Formula rules of category 1 pass only when their formula is true; any other
					// rule passes unconditionally.
					if (StringUtil.isNotNull(authorize.getFdAuthFormula())
							&& authorize.getFdAuthorizeCategory() != null
							&& authorize.getFdAuthorizeCategory() == 1L) {
						if (runFormula(authorize.getFdAuthFormula(), context)) {
							results.add(authorize);
						}
					} else {
						results.add(authorize);
					}
				}
			}
			return results;
		}

		/**
		 * Evaluates a rule's formula against the main model and expects a Boolean. A null result
		 * or any exception yields false, so a broken formula excludes the rule instead of aborting
		 * the task.
		 */
		private Boolean runFormula(String formula, TaskExecutionContext context) {
			try {
				ExecutionParameters executionParameters = context
						.getExecuteParameters();
				IRuleProvider ruleProvider = context.getServiceManager()
						.getRuleService().getRuleProvider(executionParameters);
				List<String> funcNames = executionParameters
						.getFormulaFuncNames();
				for (String funcName : funcNames) {
					ruleProvider.addRuleParser(funcName);
				}
				// These two function sets are registered on every call, after the ones configured
				// for the execution, so formulas can always use workflow and date-time functions.
				ruleProvider.addRuleParser(LbpmFunction.class.getName());
				ruleProvider.addRuleParser(DateTimeFunction.class.getName());

				RuleFact fact = new RuleFact(executionParameters.getModel());
				fact.setScript(formula);
				fact.setReturnType("Boolean");

				Boolean formulaResult = (Boolean) ruleProvider
						.executeRules(fact);
				return formulaResult != null ? formulaResult.booleanValue()
						: false;

			} catch (Exception e) {
				logger.error("公式计算失败，返回false", e);
				return false;
			}

		}

		/**
		 * 判断一个授权文档的另一个授权文档的序号比较
		 * 
		 * @param source
		 * @param target
		 * @return true：可以使用这个授权 flase：跳过这个授权
		 */
		private boolean compareOrder(LbpmAuthorize source, LbpmAuthorize target) {
			
			// Reads the parent rule (the one named by source's relation id) and parses its
			// fdAuthContents as a JSON array of {fdId, fdOrder}. An id absent from the array keeps
			// order 0. The method returns false only when source's order is strictly greater than
			// target's; for example source 3 and target 1 gives false, while equal orders give
			// true.
			try {
				int sourceOrder = 0;
				int targetOrder = 0;
				
				String relationId = source.getFdRelationId();
				LbpmAuthorize relationAuthorize = (LbpmAuthorize) lbpmAuthorizeMainService
						.findByPrimaryKey(relationId);
				
				String fdAuthContents = relationAuthorize.getFdAuthContents();
				
				//为了兼容旧数据，如果是老数据解析不了，默认都是成功
				if (StringUtil.isNull(fdAuthContents)) {
					return true;
				}
				
				JSONArray cJsonArr = JSONArray.fromObject(fdAuthContents);
				
				for (int i = 0; i < cJsonArr.size(); i++) {
					JSONObject cJson = cJsonArr.optJSONObject(i);
					String fdId = cJson.optString("fdId");
					int fdOrder = cJson.optInt("fdOrder");
					if (source.getFdId().equals(fdId)) {
						sourceOrder = fdOrder;
					} else if (target.getFdId().equals(fdId)) {
						targetOrder = fdOrder;
					}
					
					//大于0才有效
					if (sourceOrder > 0 && targetOrder > 0) {
						break;
					}
				}
				
				//都为老数据时，序号默认都为0
				if (sourceOrder > targetOrder) {
					return false;
				}
				return true;
			} catch (Exception e) {
				logger.error("授权文档序号比较异常", e);
				// 出现异常，默认不拦截
				return true;
			}
		}

		/**
		 * For each constrained rule, walks up the creator's parents, counting levels from the
		 * direct parent (0) until one of the rule's constraint elements matches. Each match is
		 * recorded as "count_id", the keys are sorted as strings, and the id after the first
		 * underscore of the first key is returned. A rule whose walk throws is simply skipped.
		 */
		private String getAuthorizeIdByDrafterDeptConstraints(
				List<LbpmAuthorize> drafterConstraints, SysOrgElement creator) {
			if (creator.getFdParent() == null) {
				return null;
			}
			List<String> ids = new ArrayList<String>();
			for (LbpmAuthorize authorize : drafterConstraints) {
				int count = 0;
				boolean has = false;
				try {
					SysOrgElement parent = creator.getFdParent();
					while (parent != null) {
						for (SysOrgElement el : authorize
								.getFdDrafterDeptConstraints()) {
							if (el.getFdId().equals(parent.getFdId())) {
								has = true;
								break;
							}
						}

						if (has) {
							break;
						}
						count++;
						parent = parent.getFdParent();
					}
					if (has) {
						ids.add(count + "_" + authorize.getFdId());
					}
				} catch (Exception e) {

				}
			}
			if (ids.isEmpty()) {
				return null;
			} else {
				Collections.sort(ids);
				return ids.get(0).split("_")[1];
			}
		}

		/**
		 * Message key copied onto every candidate this plot produces; merge later puts it on the
		 * result.
		 */
		protected abstract String getMessageKey();
	}
	
	
	/**
	 * Used when the drafter identity is a post: returns the best-ranked constrained candidate
	 * whose constraint list contains that post itself, or null. It sorts the caller's list in
	 * place.
	 */
	private AuthorizeCandidate handleDrafterProxies4Post(List<AuthorizeCandidate> drafterProxies,SysOrgElement drafter) {
		AuthorizeCandidate authorizeCandidate = null;
		Collections.sort(drafterProxies, authorizeCompare);
		for(AuthorizeCandidate candidate : drafterProxies){
			List<SysOrgElement> fdDrafterDeptConstraints = candidate.getAuthorize().getFdDrafterDeptConstraints();
			if(fdDrafterDeptConstraints.contains(drafter)) {
				authorizeCandidate = candidate;
				break;
			}
		}
		return authorizeCandidate;
	}

	/**
	 * Matches the creator in three tiers: the creator listed directly, the creator being a member
	 * of a listed post, or a listed element being one of the creator's ancestors. Only the first
	 * non-empty tier is ranked. Department-tier candidates are rebuilt with the ancestor distance
	 * as their scope priority, so for example a match on the direct parent (0) outranks a match on
	 * the grandparent (1) when the categories are equal.
	 */
	private AuthorizeCandidate handleDrafterProxies4Person(List<AuthorizeCandidate> drafterProxies,SysOrgElement creator) throws Exception {
		AuthorizeCandidate authorizeCandidate = null;
		List<AuthorizeCandidate> temps = new ArrayList<AuthorizeCandidate>();
		List<AuthorizeCandidate> personTemps = new ArrayList<AuthorizeCandidate>();
		List<AuthorizeCandidate> postTemps = new ArrayList<AuthorizeCandidate>();
		List<AuthorizeCandidate> deptTemps = new ArrayList<AuthorizeCandidate>();
		for(AuthorizeCandidate candidate : drafterProxies){//判断哪些授权规则，他的部门范围包含了流程起草人
			List<SysOrgElement> fdDrafterDeptConstraints = candidate.getAuthorize().getFdDrafterDeptConstraints();
			if(fdDrafterDeptConstraints.contains(creator)) {
				personTemps.add(candidate);
			}
			if(handle4Post(fdDrafterDeptConstraints, creator)) {
				postTemps.add(candidate);
			}
			int count = handle4Dept(fdDrafterDeptConstraints,creator);
		   // handle4Dept returns -1 when no ancestor of the creator is among the constraints.
		   if(count>=0) {
				deptTemps.add(new AuthorizeCandidate(candidate.getAuthorize(),count,""));
			}
		}
		if(!personTemps.isEmpty()) {
			temps.addAll(personTemps);
		}else if(!postTemps.isEmpty()) {
			temps.addAll(postTemps);
		}else if(!deptTemps.isEmpty()) {
			temps.addAll(deptTemps);
		}
		if(temps.isEmpty()) {
			return null;
		}
		Collections.sort(temps, authorizeCompare);
		authorizeCandidate = temps.get(0);
		return authorizeCandidate;
	}
	
	/**
	 * Only constraint elements with org type 4 (posts) are checked; each is formatted by the org
	 * core service into a SysOrgPost, and a match needs the drafter to be among its persons.
	 */
	private boolean handle4Post(List<SysOrgElement> fdDrafterDeptConstraints,SysOrgElement drafter) throws Exception {
		boolean isPostFirst = false;
		for (SysOrgElement fdDrafterDeptConstraint : fdDrafterDeptConstraints) {
			if(fdDrafterDeptConstraint.getFdOrgType()!=4) {
				continue;
			}
			SysOrgPost post = (SysOrgPost)getSysOrgCoreService().format(fdDrafterDeptConstraint);
			if(post.getFdPersons().contains(drafter)) {
				isPostFirst = true;
				break;
			}
		}
		return isPostFirst;
	}
	
	/**
	 * Counts the levels from the creator's direct parent (0) up to the first ancestor listed in
	 * the constraints; an exception during the walk leaves the result as found so far.
	 */
	private int handle4Dept(List<SysOrgElement> fdDrafterDeptConstraints,SysOrgElement creator) {
		int count = 0;
		boolean has = false;
		try {
			SysOrgElement parent = creator.getFdParent();
			while (parent != null) {
				for (SysOrgElement el : fdDrafterDeptConstraints) {
					if (el.getFdId().equals(parent.getFdId())) {
						has = true;
						break;
					}
				}

				if (has) {
					break;
				}
				count++;
				parent = parent.getFdParent();
			}
		} catch (Exception e) {

		}
		if(!has) {
			return -1;
		}
		return count;
	}

	/**
	 * A drafter acting under a post is first matched by the post itself; if that fails, or the
	 * drafter is not a post, the creator is matched by person, post membership, then department
	 * distance. It returns the chosen rule id, or null if nothing matched.
	 */
	private String getAuthorizeIdByDrafterProxies(List<AuthorizeCandidate> drafterProxies,SysOrgElement drafter,SysOrgElement creator) throws Exception{
		AuthorizeCandidate authorizeCandidate = null;
		if(drafter.getFdOrgType()==4) {
			authorizeCandidate = handleDrafterProxies4Post(drafterProxies, drafter);
			if(authorizeCandidate !=null) {
				return authorizeCandidate.getAuthorizeId();
			}
		}
		authorizeCandidate = handleDrafterProxies4Person(drafterProxies,creator);
		if(authorizeCandidate==null) {
			return null;
		}else {
			return authorizeCandidate.getAuthorizeId();
		}
	}
	/**
	 * Org core service fetched lazily from the Spring context on first use, then shared through
	 * this static field by every instance.
	 */
	private static ISysOrgCoreService sysOrgCoreService = null;
	private static ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}
	
	/**
	 * Ranks constrained candidates by how far up the creator's parent chain their constraint
	 * matches, using that distance as the scope priority. It returns null when the creator has no
	 * parent or no rule matches.
	 */
	private String getAuthorizeIdByDrafterProxies(List<AuthorizeCandidate> drafterProxies,SysOrgElement creator) {
		if (creator.getFdParent() == null) {
			return null;
		}
		List<AuthorizeCandidate> temps = new ArrayList<AuthorizeCandidate>();
		for(AuthorizeCandidate candidate : drafterProxies){
			int count = 0;
			boolean has = false;
			try {
				SysOrgElement parent = creator.getFdParent();
				while (parent != null) {
					for (SysOrgElement el : candidate.getAuthorize().getFdDrafterDeptConstraints()) {
						if (el.getFdId().equals(parent.getFdId())) {
							has = true;
							break;
						}
					}

					if (has) {
						break;
					}
					count++;
					parent = parent.getFdParent();
				}
				if (has) {
					temps.add(new AuthorizeCandidate(candidate.getAuthorize(),count,""));
				}
			} catch (Exception e) {

			}
		}
		if (temps.isEmpty()) {
			return null;
		} else {
			Collections.sort(temps, authorizeCompare);
			return temps.get(0).getAuthorize().getFdId();
		}
	}

	/**
	 * Plot for AUTHORIZE_READING rules; priority 2 keeps it last. Its candidates are routed to the
	 * reader list rather than competing for the handler's single slot.
	 */
	private class AuthorizeReadPlot extends AbstractAuthorizePlot {
		@Override
		public int getAuthorizeType() {
			return LbpmAuthorize.AUTHORIZE_READING;
		}

		@Override
		public int getPriority() {
			return 2;
		}

		@Override
		protected String getMessageKey() {
			return "sys-lbpmext-authorize:lbpmAuthorize.opInfo.read";
		}
	}

	/**
	 * Orders candidates so that the first element is the preferred rule: category 1 (formula)
	 * beats null or 0, then a lower scope priority wins, then a later authorize date wins.
	 * Example: two non-formula rules scoped TEMPLATE (0) and CATEGORY (1) sort with the TEMPLATE
	 * rule first.
	 */
	private class AuthorizeCompare implements Comparator<AuthorizeCandidate> {
		public int compare(AuthorizeCandidate o1, AuthorizeCandidate o2) {
			// 如果一个是0，一个是1，则1优先
			Long authCate1 = o1.getAuthorize().getFdAuthorizeCategory();
			Long authCate2 = o2.getAuthorize().getFdAuthorizeCategory();
			if (((authCate1 == null || authCate1 == 0L) && authCate2 != null && authCate2 == 1L)) {
				return 1;
			} else if (((authCate2 == null || authCate2 == 0L) && authCate1 != null && authCate1 == 1L)) {
				return -1;
			} else {
				if (o1.getScopePriority() == o2.getScopePriority()) {
					Date d1 = o1.getAuthorizeDate();
					Date d2 = o2.getAuthorizeDate();
					return -d1.compareTo(d2);
				} else {
					return o1.getScopePriority() < o2.getScopePriority() ? -1
							: 1;
				}
			}
		}
	}

	/**
	 * Scope priorities used by the comparator: a lower value means a narrower scope and sorts
	 * first. NULL (-1) marks an out-of-scope rule and is filtered out before any sorting.
	 */
	private enum AuthorizeScope {
		NULL(-1), TEMPLATE(0), CATEGORY(1), MODULE(2), ALL(3);
		private final int priority;

		AuthorizeScope(int priority) {
			this.priority = priority;
		}

		public int getPriority() {
			return priority;
		}
	}

	private static final Log logger = LogFactory
			.getLog(LbpmAuthorizeServiceImp.class);
	/**
	 * Injected through the setter; supplies rule lookups, entity loads and the base DAO for HQL
	 * queries.
	 */
	private ILbpmAuthorizeMainService lbpmAuthorizeMainService;
	/**
	 * Empty until afterPropertiesSet adds the three plots and sorts them by priority.
	 */
	private List<AuthorizePlot> plots = new ArrayList<AuthorizePlot>();
	/**
	 * Stateless comparator shared by every plot and by the drafter-matching helpers.
	 */
	private Comparator<AuthorizeCandidate> authorizeCompare = new AuthorizeCompare();

	/**
	 * For each handler with matching rules, walks every person under the handler's collection,
	 * skipping those outside a post handler, and runs each plot in priority order. The first
	 * non-reading candidate found for a handler is the only one kept for it. Reader candidates are
	 * gathered across all handlers without duplicates, and the readers collected so far are
	 * appended to each handler's list before merging.
	 */
	public List<AuthorizeResult> getAuthorizeResults(AuthorizeContext context)
			throws Exception {
		List<AuthorizeResult> results = new ArrayList<AuthorizeResult>();
		TaskExecutionContext execution = context.getExecutionContext();
		List<SysOrgElement> handlers = context.getHanders();
		Map<SysOrgElement, AuthorizeCollection> authorizes = findAuthorizesOnHandler(handlers);
		List<AuthorizeCandidate> candidateReaders = new ArrayList<AuthorizeCandidate>();
		List<String> readerAuthorizeIds = new ArrayList<String>();
		for (SysOrgElement handler : handlers) {
			AuthorizeCollection authorizesToUse = authorizes.get(handler);
			if (authorizesToUse == null) {
				continue;
			}
			List<AuthorizeCandidate> candidates = new ArrayList<AuthorizeCandidate>();
			for (SysOrgElement person : authorizesToUse.getPersons()) {
				if (!includeOnPost(handler, person)) {
					continue;
				}
				for (AuthorizePlot plot : plots) {
					AuthorizeCandidate candidate = plot.doAuthorize(execution,
							authorizesToUse.getAuthorizes(person));
					if (candidate != null) {
						if (plot.getAuthorizeType() == LbpmAuthorize.AUTHORIZE_READING) {
							// A post's rule is recorded under each of its persons; its reader is added once.
							if (!readerAuthorizeIds.contains(candidate.getAuthorizeId())) {
								readerAuthorizeIds.add(candidate.getAuthorizeId());
								candidateReaders.add(candidate);
							}
						} else if (candidates.isEmpty()) {
							candidates.add(candidate);
						}
					}
				}
			}
			// 读授权和其他授权规则可以同时生效
			candidates.addAll(candidateReaders);
			List<AuthorizeResult> resultsToUse = merge(handler, candidates);
			if (!resultsToUse.isEmpty()) {
				results.addAll(resultsToUse);
			}
		}
		// Read rights and the copy-to notification are applied once, after every handler has been
		// processed.
		doCandidateReaders(execution, candidateReaders);
		// The results are fired as an event, and the list returned is the one read back from the
		// event afterwards.
		AuthorizeResultsEvent event = new AuthorizeResultsEvent(results);
		execution.fire(event);
		return event.getAuthorizeResult();
	}
	/**
	 * Variant for callers that have only a process id: it runs just the proxy and handle plots,
	 * evaluates no formulas, and grants no read rights and sends no notifications.
	 */
	public List<AuthorizeResult> getAuthorizeResultsByHandlers(String fdModelId,List<SysOrgElement> handlers)
	throws Exception {
		List<AuthorizeResult> results = new ArrayList<AuthorizeResult>();
		Map<SysOrgElement, AuthorizeCollection> authorizes = findAuthorizesOnHandler(handlers);
		List<AuthorizeCandidate> candidateReaders = new ArrayList<AuthorizeCandidate>();
		for (SysOrgElement handler : handlers) {
			AuthorizeCollection authorizesToUse = authorizes.get(handler);
			if (authorizesToUse == null) {
				continue;
			}
			List<AuthorizeCandidate> candidates = new ArrayList<AuthorizeCandidate>();
			for (SysOrgElement person : authorizesToUse.getPersons()) {
				if (!includeOnPost(handler, person)) {
					continue;
				}
				List<AbstractAuthorizePlot> plots = new ArrayList<AbstractAuthorizePlot>();
				plots.add(new AuthorizeProxyPlot());
				plots.add(new AuthorizeHandlePlot());
				// Sorting puts the proxy plot (0) ahead of the handle plot (1), so a proxy
				// candidate fills the handler's slot first.
				Collections.sort(plots, new Comparator<AuthorizePlot>() {

					@Override
					public int compare(AuthorizePlot o1, AuthorizePlot o2) {
						return o1.getPriority() < o2.getPriority() ? -1 : 1;
					}
				});
				for (AbstractAuthorizePlot plot : plots) {
					AuthorizeCandidate candidate = plot.doAuthorize(fdModelId,
							authorizesToUse.getAuthorizes(person));
					if (candidate != null) {
						if (plot.getAuthorizeType() == LbpmAuthorize.AUTHORIZE_READING) {
							candidateReaders.add(candidate);
						} else if (candidates.isEmpty()) {
							candidates.add(candidate);
						}
					}
				}
				// 读授权和其他授权规则可以同时生效
				candidates.addAll(candidateReaders);
			}
			List<AuthorizeResult> resultsToUse = merge(handler, candidates);
			if (!resultsToUse.isEmpty()) {
				results.addAll(resultsToUse);
			}
		}
		return results;
	}

	/**
	 * 根据处理人列表查找哪两有指派
	 * 
	 * @param handlers
	 * @return <处理人,指派>
	 */
	private Map<SysOrgElement, AuthorizeCollection> findAuthorizesOnHandler(
			List<SysOrgElement> handlers) throws Exception {
		Map<SysOrgElement, AuthorizeCollection> result = new HashMap<SysOrgElement, AuthorizeCollection>();
		List<LbpmAuthorize> authorizes = lbpmAuthorizeMainService
				.getAuthorizes(handlers);
		if (authorizes == null) {
			return result;
		}
		for (LbpmAuthorize authorize : authorizes) {
			List<SysOrgElement> authorizeItems = findAuthorizeElements(
					authorize, handlers);
			if (authorizeItems.isEmpty()) {
				continue;
			}

			for (SysOrgElement handler : authorizeItems) {
				AuthorizeCollection authorizesOnHandler = result.get(handler);
				if (authorizesOnHandler == null) {
					// The constructor only seeds the person list from the rule's authorizer; the
					// following addAuthorize call records the rule itself, including this first
					// one.
					authorizesOnHandler = new AuthorizeCollection(authorize);
					result.put(handler, authorizesOnHandler);
				}
				authorizesOnHandler.addAuthorize(authorize);
			}
		}
		return result;
	}

	/**
	 * A person qualifies for a post handler only if they are one of that post's members; for any
	 * other handler type, every person qualifies.
	 */
	private boolean includeOnPost(SysOrgElement expecter,
			SysOrgElement authorizePerson) {
		if ((expecter.getFdOrgType() == 4)
				&& !expecter.getFdPersons().contains(authorizePerson)) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder(String.valueOf(authorizePerson.getFdName()))
						.append("不在").append(expecter.getFdName()).append("岗位.")
						.toString());
			}
			return false;
		}
		return true;
	}

	/**
	 * Groups candidates by authorize type and builds one result per type that holds every
	 * authorizer relation in the group. The message key and authorize id come from the last
	 * candidate of the group, and the order of results follows the HashMap, so it is not fixed.
	 */
	private List<AuthorizeResult> merge(SysOrgElement expecter,
			List<AuthorizeCandidate> candidates) {
		Map<String, List<AuthorizeCandidate>> candidateMap = new HashMap<String, List<AuthorizeCandidate>>();
		for (AuthorizeCandidate candidate : candidates) {
			List<AuthorizeCandidate> candidatesToUse = candidateMap
					.get(candidate.getAuthorizeType());
			if (candidatesToUse == null) {
				candidatesToUse = new ArrayList<AuthorizeCandidate>();
				candidateMap
						.put(candidate.getAuthorizeType(), candidatesToUse);
			}
			candidatesToUse.add(candidate);
		}
		List<AuthorizeResult> results = new ArrayList<AuthorizeResult>();
		for (Map.Entry<String, List<AuthorizeCandidate>> candidateEntry : candidateMap
				.entrySet()) {
			AuthorizeResult result = new AuthorizeResult();
			result.setType(candidateEntry.getKey());
			result.setExpecter(expecter);
			List<AuthorizeRelation> relations = new ArrayList<AuthorizeRelation>();
			for (AuthorizeCandidate candidate : candidateEntry.getValue()) {
				relations.add(candidate.getAuthorizeRelation());
				result.setMessageKey(candidate.getMessageKey());
				result.setAuthorizeId(candidate.getAuthorizeId());
			}
			result.setAuthorizers(relations);
			results.add(result);
		}
		return results;
	}

	/**
	 * Keeps the handlers that the rule lists among its items, matching by fdId rather than by
	 * object identity.
	 */
	private List<SysOrgElement> findAuthorizeElements(LbpmAuthorize authorize,
			List<SysOrgElement> handlers) {
		List<SysOrgElement> authorizeItems = new ArrayList<SysOrgElement>();
		List<SysOrgElement> items = authorize.getLbpmAuthorizeItemList();
		for (SysOrgElement element : handlers) {
			if (findElement(element, items) != null) {
				authorizeItems.add(element);
			}
		}
		return authorizeItems;
	}

	/**
	 * @param target
	 * @param elements
	 * @return 若不存在则返回null
	 */
	private SysOrgElement findElement(SysOrgElement target,
			List<SysOrgElement> elements) {
		for (SysOrgElement element : elements) {
			if (element.getFdId().equals(target.getFdId())) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Grants read rights on the main model to each reader's authorized person, then notifies them
	 * all with the copy-to message key.
	 */
	private void doCandidateReaders(TaskExecutionContext context,
			List<AuthorizeCandidate> candidateReaders) {
		if (CollectionUtils.isEmpty(candidateReaders)) {
			return;
		}
		List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
		for (AuthorizeCandidate candidate : candidateReaders) {
			readers.add(candidate.getAuthorizeRelation()
					.getFdAuthorizedPerson());
		}
		context.getServiceManager().getMainModelPerstenceService()
				.addMainModelReadRight(context, readers);
		sendNotifyByAuthorizes(
				context,
				readers,
				"sys-lbpmext-authorize:lbpmProcess.handler.copyto.notify.handler");
	}

	private void sendNotifyByAuthorizes(TaskExecutionContext context,
			List<SysOrgElement> targets, String messageKey) {
		NotifyContext notifyContext = new NotifyContext(context.getMainModel(),
				targets, messageKey, context.getNotifyType(),
				2, context.getNodeInstance(),
				context.getNotifyLevel());
		// The notification text's "drafter" placeholder is filled with the process creator's name,
		// together with its multi-language name array.
		notifyContext.putReplaceText("drafter", new NotifyTextHolder(context
				.getProcessInstance().getFdCreator().getFdName(),
				LbpmLangUtil.getOrgNameLangJsonArray(context.getProcessInstance().getFdCreator()), "$org.fdName$",
				new Object[] { context.getProcessInstance().getFdCreator() }));
		context.getServiceManager().getNotifyService().send(notifyContext);
	}

	/**
	 * 判断授权范围
	 * 
	 * @param context
	 * @param authorize
	 * @return
	 * @throws Exception
	 */
	private AuthorizeScope getAuthorizeScope(TaskExecutionContext context,
			LbpmAuthorize authorize) throws Exception {
		List<LbpmAuthorizeScope> scopes = authorize.getLbpmAuthorizeScopeList();
		if (scopes == null || scopes.isEmpty()) {
			return AuthorizeScope.ALL;
		}
		Object templateModel = getTemplateModel(context);
		if (templateModel instanceof IBaseTemplateModel) {
			IBaseTemplateModel template = (IBaseTemplateModel) templateModel;
			// Reloads the template by id and class so that its name and category can be read.
			template = (IBaseTemplateModel) lbpmAuthorizeMainService
					.getBaseDao().findByPrimaryKey(template.getFdId(),
							ModelUtil.getModelClassName(template), false);

			for (LbpmAuthorizeScope scope : scopes) {
				if (template.getFdId().equals(scope.getFdTemplateId())) {
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder(String.valueOf(template.getFdName()))
								.append("流程模版在流程授权范围中.").toString());
					}
					return AuthorizeScope.TEMPLATE;
				}
			}
			// When no scope names this template, the template's category is carried into the
			// category check below.
			templateModel = template.getDocCategory();
		} else if (StringUtil.isNotNull(authorize.getFdAuthFormula())
				&& authorize.getFdAuthorizeCategory() != null
				&& authorize.getFdAuthorizeCategory() == 1L) {
			// A formula rule whose task has no template model is in scope when any listed template
			// is a common LbpmTemplate; otherwise the template model's own id is matched against
			// the scope template ids.
			if (templateModel == null) {
				for (LbpmAuthorizeScope scope : scopes) {
					LbpmTemplate lbpmTemplate = context
							.getAccessManager().get(LbpmTemplate.class,
									scope.getFdTemplateId(), true);
					if (lbpmTemplate != null && lbpmTemplate.getFdIsCommon()) {
						if (logger.isDebugEnabled()) {
							String name;
							name = lbpmTemplate.getFdName() == null ? ""
									: lbpmTemplate.getFdName();

							logger.debug(new StringBuilder(name).append(
									"流程模版在流程授权范围中.").toString());
						}
						return AuthorizeScope.TEMPLATE;
					}
				}
			} else {
				for (LbpmAuthorizeScope scope : scopes) {
					if (((IBaseModel) templateModel).getFdId().equals(
							scope.getFdTemplateId())) {
						if (logger.isDebugEnabled()) {
							String fdName = null;
							if (PropertyUtils.isReadable(templateModel, "fdName")) {
								fdName = (String) PropertyUtils
										.getSimpleProperty(templateModel,
												"fdName");
							} else if (PropertyUtils.isReadable(templateModel,
									"name")) {
								fdName = (String) PropertyUtils
										.getSimpleProperty(templateModel,
												"name");
							}

							if (StringUtil.isNotNull(fdName)) {
								logger.debug(new StringBuilder(fdName).append(
										"流程模版在流程授权范围中.").toString());
							} else {
								logger.debug(new StringBuilder(
										((IBaseModel) templateModel).getFdId())
										.append("流程模版在流程授权范围中.").toString());
							}
						}
						return AuthorizeScope.TEMPLATE;
					}
				}
			}
		}
		if (templateModel instanceof ISysCategoryBaseModel) {
			ISysCategoryBaseModel category = (ISysCategoryBaseModel) templateModel;
			category = (ISysCategoryBaseModel) lbpmAuthorizeMainService
					.getBaseDao().findByPrimaryKey(category.getFdId(),
							ModelUtil.getModelClassName(category), false);
			String hierarchyId = category.getFdHierarchyId();
			// The hierarchy id loses its first and last character and is split on "x"; for example
			// "xAxBx" becomes ["A", "B"]. A scope that names any of these ids and no template
			// yields CATEGORY.
			hierarchyId = hierarchyId.substring(1, hierarchyId.length() - 1);
			String categoryIds[] = hierarchyId.split("x");
			for (int i = categoryIds.length - 1; i >= 0; i--) {
				for (int j = 0; j < scopes.size(); j++) {
					LbpmAuthorizeScope authScope = scopes.get(j);
					if (categoryIds[i].equals(authScope.getFdAuthorizeCateId())
							&& StringUtil.isNull(authScope.getFdTemplateId())) {
						return AuthorizeScope.CATEGORY;
					}
				}
			}
		}
		// A module scope names neither a category nor a template, only a model name equal to the
		// task's main model.
		String modelName = context.getExecuteParameters().getModelName();
		for (LbpmAuthorizeScope scope : scopes) {
			if (StringUtil.isNull(scope.getFdAuthorizeCateId())
					&& StringUtil.isNull(scope.getFdTemplateId())
					&& scope.getFdModelName().equals(modelName)) {
				if (logger.isDebugEnabled()) {
					logger.debug("流程授权范围是模块" + scope.getFdModelName());
				}
				return AuthorizeScope.MODULE;
			}
		}
		// For business-modeling main models, each scope's model name chooses a query that checks
		// whether the task's flow (the template model id) belongs to the scoped application,
		// application category or form. A category id of "-1" stands for applications without a
		// category. A flow scope compares the template id directly and yields TEMPLATE.
		if ("com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain".equals(modelName)) {
			// 业务建模的流程授权范围
			HQLInfo hqlInfo = null;
			List valueList = null;
			for (Iterator it = scopes.iterator(); it.hasNext();) {
				LbpmAuthorizeScope scope = (LbpmAuthorizeScope) it.next();
				hqlInfo = new HQLInfo();
				hqlInfo.setModelName(
						"com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow");
				hqlInfo.setSelectBlock("modelingAppFlow.fdId");
				switch (scope.getFdModelName()) {
				case "com.selnotix.kmss.sys.modeling.base.model.ModelingApplication":
					if (logger.isDebugEnabled()) {
						logger.debug("【业务建模】流程授权范围是应用" + scope.getFdModelName());
					}
					hqlInfo.setWhereBlock(
							"modelingAppFlow.fdModel.fdApplication.fdId =:appId and modelingAppFlow.fdId =:fdFlowId");
					hqlInfo.setParameter("appId", scope.getFdAuthorizeCateId());
					hqlInfo.setParameter("fdFlowId",
							((IBaseModel) templateModel).getFdId());
					valueList = lbpmAuthorizeMainService.getBaseDao()
							.findValue(hqlInfo);
					if (valueList != null && !valueList.isEmpty()) {
						return AuthorizeScope.CATEGORY;
					}
					break;
				case "com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory":
					if (logger.isDebugEnabled()) {
						logger.debug("【业务建模】流程授权范围是应用分类" + scope.getFdModelName());
					}
					if ("-1".equals(scope.getFdAuthorizeCateId())) {
						hqlInfo.setWhereBlock(
								"modelingAppFlow.fdModel.fdApplication.fdCategory is null and" +
										" modelingAppFlow.fdId =:fdFlowId");
					} else {
						hqlInfo.setWhereBlock(
								"modelingAppFlow.fdModel.fdApplication.fdCategory.fdId =:cateId and " +
										"modelingAppFlow.fdId =:fdFlowId");
						hqlInfo.setParameter("cateId",
								scope.getFdAuthorizeCateId());
					}
					hqlInfo.setParameter("fdFlowId",
							((IBaseModel) templateModel).getFdId());
					valueList = lbpmAuthorizeMainService.getBaseDao()
							.findValue(hqlInfo);
					if (valueList != null && !valueList.isEmpty()) {
						return AuthorizeScope.CATEGORY;
					}
					break;
				case "com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel":
					if (logger.isDebugEnabled()) {
						logger.debug("【业务建模】流程授权范围是应用表单" + scope.getFdModelName());
					}
					hqlInfo.setWhereBlock(
							"modelingAppFlow.fdModel.fdId =:modelId and" +
									" modelingAppFlow.fdId =:fdFlowId");
					hqlInfo.setParameter("modelId",
							scope.getFdAuthorizeCateId());
					hqlInfo.setParameter("fdFlowId",
							((IBaseModel) templateModel).getFdId());
					valueList = lbpmAuthorizeMainService.getBaseDao()
							.findValue(hqlInfo);
					if (valueList != null && !valueList.isEmpty()) {
						return AuthorizeScope.CATEGORY;
					}
					break;
				case "com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow":
					if (logger.isDebugEnabled()) {
						logger.debug(
								"【业务建模】流程授权范围是应用表单流程" + scope.getFdModelName());
					}

					if (((IBaseModel) templateModel).getFdId()
							.equals(scope.getFdTemplateId())) {
						return AuthorizeScope.TEMPLATE;
					}
					break;
				default:
					break;
				}

			}
		}
		return AuthorizeScope.NULL;
	}
	
	/**
	 * 判断授权范围
	 * 
	 * @param process
	 * @param authorize
	 * @return
	 * @throws Exception
	 */
	private AuthorizeScope getAuthorizeScope(LbpmProcess process, LbpmAuthorize authorize) throws Exception {
		List<LbpmAuthorizeScope> scopes = authorize.getLbpmAuthorizeScopeList();
		if (scopes == null || scopes.isEmpty()) {
			return AuthorizeScope.ALL;
		}
		Object templateModel = getTemplateModel(process);
		if (templateModel instanceof IBaseTemplateModel) {
			IBaseTemplateModel template = (IBaseTemplateModel) templateModel;
			template = (IBaseTemplateModel) lbpmAuthorizeMainService.getBaseDao()
					.findByPrimaryKey(template.getFdId(), ModelUtil.getModelClassName(template), false);

			for (LbpmAuthorizeScope scope : scopes) {
				if (template.getFdId().equals(scope.getFdTemplateId())) {
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder(String.valueOf(template.getFdName())).append("流程模版在流程授权范围中.").toString());
					}
					return AuthorizeScope.TEMPLATE;
				}
			}
			templateModel = template.getDocCategory();
		}
		if (templateModel instanceof ISysCategoryBaseModel) {
			ISysCategoryBaseModel category = (ISysCategoryBaseModel) templateModel;
			category = (ISysCategoryBaseModel) lbpmAuthorizeMainService.getBaseDao().findByPrimaryKey(category.getFdId(),
					ModelUtil.getModelClassName(category), false);
			String hierarchyId = category.getFdHierarchyId();
			hierarchyId = hierarchyId.substring(1, hierarchyId.length() - 1);
			String categoryIds[] = hierarchyId.split("x");
			for (int i = categoryIds.length - 1; i >= 0; i--) {
				for (int j = 0; j < scopes.size(); j++) {
					LbpmAuthorizeScope authScope = scopes.get(j);
					if (categoryIds[i].equals(authScope.getFdAuthorizeCateId())
							&& StringUtil.isNull(authScope.getFdTemplateId())) {
						return AuthorizeScope.CATEGORY;
					}
				}
			}
		}
		String modelName = process.getFdModelName();
		for (LbpmAuthorizeScope scope : scopes) {
			if (StringUtil.isNull(scope.getFdAuthorizeCateId()) && StringUtil.isNull(scope.getFdTemplateId())
					&& scope.getFdModelName().equals(modelName)) {
				if (logger.isDebugEnabled()) {
					logger.debug("流程授权范围是模块" + scope.getFdModelName());
				}
				return AuthorizeScope.MODULE;
			}
		}
		return AuthorizeScope.NULL;
	}

	/**
	 * Reads the template through the property that the main model's flow configuration names. It
	 * throws when the module has no flow configuration and returns null when no template property
	 * is configured.
	 */
	protected IBaseModel getTemplateModel(TaskExecutionContext context)
			throws Exception {
		String modelName = context.getExecuteParameters().getModelName();
		SysCfgFlowDef def = SysConfigs.getInstance()
				.getFlowDefByMain(modelName);
		if (def == null) {
			String message = "主Model（" + modelName + "）所在模块基础配置中未配置流程。";
			throw new WorkflowRuntimeException(message);
		}
		if (StringUtil.isNull(def.getTemplatePropertyName())) {
			return null;
		}
		return (IBaseModel) PropertyUtils.getProperty(context.getMainModel(),
				def.getTemplatePropertyName());
	}

	/**
	 * Maps the process's definition id to its LbpmTemplate and loads the template's business
	 * model; it returns null when either link is missing.
	 */
	protected IBaseModel getTemplateModel(LbpmProcess process)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(LbpmTemplate.class.getName());
		hqlInfo.setWhereBlock(" lbpmTemplate.fdId in (select def.fdTemplateId from LbpmProcessDefinition def where def.fdId=:templateId) ");
		hqlInfo.setParameter("templateId", process.getFdTemplateId());
		List<LbpmTemplate> lbpmTemplates = lbpmAuthorizeMainService.getBaseDao().findList(hqlInfo);
		if(!ArrayUtil.isEmpty(lbpmTemplates)) {
			LbpmTemplate lbpmTemplate = lbpmTemplates.get(0);
			String fdModelId = lbpmTemplate.getFdModelId();
			if(StringUtil.isNotNull(fdModelId)) {
				 return lbpmAuthorizeMainService.findByPrimaryKey(fdModelId, lbpmTemplate.getFdModelName(), true);
			}
		}
		return null;
	}

	/**
	 * Per-handler bundle: the persons behind the rule authorizers (posts expanded to their
	 * members) and each person's rules. Persons are deduplicated by fdId, so the map keys are the
	 * instances stored in the person list, and getPersons hands back exactly those keys.
	 */
	private class AuthorizeCollection {
		private List<SysOrgElement> persons = new ArrayList<SysOrgElement>();
		private Map<SysOrgElement, List<LbpmAuthorize>> authorizes = new HashMap<SysOrgElement, List<LbpmAuthorize>>();

		private AuthorizeCollection(LbpmAuthorize authorize) {
			initExpecterPersons(authorize.getFdAuthorizer());
		}

		private void initExpecterPersons(SysOrgElement expecter) {
			// Org type 4 marks a post; its members stand in for it as individual persons.
			if (expecter.getFdOrgType() == 4) {
				persons.addAll(expecter.getFdPersons());
			} else {
				persons.add(expecter);
			}
		}

		private List<SysOrgElement> getPersons() {
			return persons;
		}

		private void addAuthorize(LbpmAuthorize authorize) {
			SysOrgElement authorizer = authorize.getFdAuthorizer();
			if (authorizer.getFdOrgType() == 4) {
				for (Object member : authorizer.getFdPersons()) {
					addAuthorize((SysOrgElement) member, authorize);
				}
			} else {
				addAuthorize(authorizer, authorize);
			}
		}

		private void addAuthorize(SysOrgElement authorizer,
				LbpmAuthorize authorize) {
			// Matching by fdId lets the same person, reached through different rules or posts,
			// share one entry and one rule list.
			SysOrgElement person = findElement(authorizer, persons);
			if (person == null) {
				persons.add(authorizer);
				person = authorizer;
			}
			List<LbpmAuthorize> authorizesOnPerson = authorizes.get(person);
			if (authorizesOnPerson == null) {
				authorizesOnPerson = new ArrayList<LbpmAuthorize>();
				authorizes.put(person, authorizesOnPerson);
			}
			authorizesOnPerson.add(authorize);
		}

		/**
		 * Returns the rules filed under the person, or null when none were filed; the plots
		 * iterate over this list.
		 */
		private List<LbpmAuthorize> getAuthorizes(SysOrgElement person) {
			return authorizes.get(person);
		}
	}

	public void setLbpmAuthorizeMainService(
			ILbpmAuthorizeMainService lbpmAuthorizeMainService) {
		this.lbpmAuthorizeMainService = lbpmAuthorizeMainService;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		plots.add(new AuthorizeProxyPlot());
		plots.add(new AuthorizeHandlePlot());
		plots.add(new AuthorizeReadPlot());
		Collections.sort(plots, new Comparator<AuthorizePlot>() {
			@Override
			public int compare(AuthorizePlot o1, AuthorizePlot o2) {
				return o1.getPriority() < o2.getPriority() ? -1 : 1;
			}
		});
	}
}
