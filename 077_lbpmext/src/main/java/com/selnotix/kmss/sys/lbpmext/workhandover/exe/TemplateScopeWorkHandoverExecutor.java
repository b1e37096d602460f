/*
 * Handover executor for scopes made of process templates. It resolves the scope into a list of
 * distinct template ids. From that list it builds either a TemplateScopeWorkHandoverItem, which
 * performs the updates, or a TemplateScopeWorkHandoverSearcher, which finds the affected ids. Both
 * factory methods resolve the ids the same way and fail when none resolve. The template service is
 * fetched by bean name from the Spring context, so setApplicationContext must run before either
 * factory method.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpmext.workhandover.WorkHandoverScope;
import com.selnotix.kmss.sys.lbpmext.workhandover.WorkHandoverScopeTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

public class TemplateScopeWorkHandoverExecutor extends
		AbstractWorkHandoverExecutor implements ApplicationContextAware {

	private ApplicationContext applicationContext;

	@Override
	protected ScopesWorkHandoverItem createItem(WorkHandoverScope scope,
			SysOrgElement fromPerson, SysOrgElement toPerson) {
		List<String> templateIds = new ArrayList<String>();
		// Any lookup failure is logged and rethrown as an unchecked exception, so no item is built
		// after a failed lookup.
		try {
			templateIds = getTemplateIds(scope);
		} catch (Exception e) {
			logger.error("流程工作交接出错 ", e);
			throw new RuntimeException(e);
		}
		// Assert.notEmpty throws IllegalArgumentException when no template resolved, for example
		// when every common template lookup came back empty.
		Assert.notEmpty(templateIds);
		return new TemplateScopeWorkHandoverItem(accessManager, templateIds,
				fromPerson, toPerson);
	}

	@Override
	protected ScopesWorkHandoverSearcher createSearch(WorkHandoverScope scope,
			SysOrgElement person) {
		List<String> templateIds = new ArrayList<String>();
		try {
			templateIds = getTemplateIds(scope);
		} catch (Exception e) {
			logger.error("流程工作交接出错 ", e);
			throw new RuntimeException(e);
		}
		Assert.notEmpty(templateIds);
		return new TemplateScopeWorkHandoverSearcher(accessManager,
				templateIds, person);
	}

	/**
	 * 根据转交范围
	 * 
	 * @param scope
	 * @return
	 * @throws Exception
	 */
	private List<String> getTemplateIds(WorkHandoverScope scope)
			throws Exception {
		ILbpmTemplateService lbpmTemplateService = (ILbpmTemplateService) applicationContext
				.getBean("lbpmTemplateService");
		// supports(scope) is the check that makes this cast hold. Any other scope type throws
		// ClassCastException here.
		WorkHandoverScopeTemplate scopeToUse = (WorkHandoverScopeTemplate) scope;
		List<String> templateIds = new ArrayList<String>();
		for (WorkHandoverScopeTemplate.Template temp : scopeToUse.getTemplates()) {
			LbpmTemplate t = null;
			// For a common template entry, the first template returned by getCommonTemplate is
			// used, and an empty result skips the entry.
			if (temp instanceof WorkHandoverScopeTemplate.CommonTemplate) {
				List<LbpmTemplate> defTemplate = lbpmTemplateService
						.getCommonTemplate(temp.getModelName(),
								temp.getModelId(), true);
				if (defTemplate.isEmpty()) {
					continue;
				} else {
					t = defTemplate.get(0);
				}
			} else {
				t = lbpmTemplateService.getLbpmTemplateByModel(
						temp.getModelId(), temp.getModelName(), null);
				// A model template of OTHER type is replaced by the common template it references.
				// A DEFAULT template is resolved through its model name and key to the first
				// common template, and the entry is skipped if there is none. Any other type keeps
				// the model's own template.
				if (LbpmTemplate.OTHER_TEMPLATE == t.getFdType().intValue()) {
					t = t.getFdCommon();
				} else if (LbpmTemplate.DEFAULT_TEMPLATE == t.getFdType().intValue()) { // 没有启用的公共流程，走默认流程
					List<LbpmTemplate> defTemplate = lbpmTemplateService
							.getCommonTemplate(t.getFdModelName(), t.getFdKey(),
									true);
					if (defTemplate.isEmpty()) {
						continue;
					} else {
						t = defTemplate.get(0);
					}
				}
			}
			// A null result, such as an OTHER template with no common template, is dropped. The
			// contains check keeps one id when several entries resolve to the same template.
			if (t != null && !templateIds.contains(t.getFdId())) {
				templateIds.add(t.getFdId());
			}
		}
		return templateIds;
	}

	@Override
	public boolean supports(WorkHandoverScope scope) {
		return scope instanceof WorkHandoverScopeTemplate;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
}
