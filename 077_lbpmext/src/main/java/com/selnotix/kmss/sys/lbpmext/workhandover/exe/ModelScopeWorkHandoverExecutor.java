/*
 * Handover executor for a scope that names template model names. It maps those names to the model
 * names of the configured flow definitions that use them, then passes both lists to the item and
 * the searcher. Those filter process definitions by template model name and processes by model
 * name. Both factory methods cast the scope to WorkHandoverScopeModel, so they rely on supports
 * having matched first.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpmext.workhandover.WorkHandoverScope;
import com.selnotix.kmss.sys.lbpmext.workhandover.WorkHandoverScopeModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.util.Assert;

/**
 * 模块流程模板执行器 处理该模块下的所有模板内流程的范围
 *
 */
public class ModelScopeWorkHandoverExecutor extends AbstractWorkHandoverExecutor {

	@Override
	protected ScopesWorkHandoverItem createItem(WorkHandoverScope scope, SysOrgElement fromPerson,
			SysOrgElement toPerson) {
		WorkHandoverScopeModel scopeToUse = (WorkHandoverScopeModel) scope;
		String[] templateNames = scopeToUse.getModelNames();
		List<String> modelNames = getModelNames(templateNames);
		// Throws IllegalArgumentException if the array is empty or no flow definition matched.
		// getModelNames runs first, so a null array fails there with NullPointerException instead.
		Assert.notEmpty(templateNames);
		Assert.notEmpty(modelNames);
		return new ModelScopeWorkHandoverItem(accessManager,Arrays.asList(templateNames),modelNames,fromPerson, toPerson);
	}

	@Override
	protected ScopesWorkHandoverSearcher createSearch(WorkHandoverScope scope, SysOrgElement person) {
		WorkHandoverScopeModel scopeToUse = (WorkHandoverScopeModel) scope;
		String[] templateNames = scopeToUse.getModelNames();
		List<String> modelNames = getModelNames(templateNames);
		// Same checks and ordering as in createItem, so a search fails under the same conditions
		// as a handover.
		Assert.notEmpty(templateNames);
		Assert.notEmpty(modelNames);
		return new ModelScopeWorkHandoverSearcher(accessManager,Arrays.asList(templateNames),modelNames, person);
	}

	/**
	 * For each template name, scans all configured flow definitions and adds the model name of
	 * every one whose template model name is equal. Two names that each match one definition give
	 * two model names. A definition matched by two names is added twice, since duplicates are not
	 * removed.
	 */
	private List<String> getModelNames(String[] templateNames) {
		List<String> modelNames = new ArrayList<String>(templateNames.length);
		for (String templateName : templateNames) {
			for (SysCfgFlowDef flow : SysConfigs.getInstance().getAllFlowDef()) {
				if (templateName.equals(flow.getTemplateModelName())) {
					modelNames.add(flow.getModelName());
				}
			}
		}
		return modelNames;
	}

	@Override
	public boolean supports(WorkHandoverScope scope) {
		// True only for WorkHandoverScopeModel instances, which the casts in both factory methods
		// require.
		return scope instanceof WorkHandoverScopeModel;
	}

}
