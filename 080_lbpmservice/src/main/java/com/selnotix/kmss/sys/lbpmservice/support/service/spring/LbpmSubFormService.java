/*
 * Looks up the print templates attached to a workflow document's template, either to report
 * whether printing applies or to list the print template and its sub-templates. Both public
 * methods load the model from the modelId and modelName request parameters and resolve the
 * template the same way. The property name comes from the flow config, falls back to fdTemplate,
 * and becomes fdModel for modeling main models. Only the first core print template returned by the
 * print service is used. Service beans are fetched from Spring on first use and cached in static
 * fields shared by all instances.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateModel;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;

public class LbpmSubFormService extends BaseServiceImp implements IXMLDataBean {

	/**
	 * Static and lazily filled, so every instance of this class shares the same bean references
	 * once any getter has run.
	 */
	private static ProcessExecuteService processExecuteService;

	private static ISysFormTemplateService sysFormTemplateService;

	private static ISysPrintTemplateService sysPrintTemplateService;

	/**
	 * Fetches the bean by name only while the cached field is still null, so the Spring lookup
	 * runs on first use and later calls return the cached reference.
	 */
	public static ProcessExecuteService getProcessExecuteService() {
		if (processExecuteService == null) {
			processExecuteService = (ProcessExecuteService) SpringBeanUtil
					.getBean("lbpmProcessExecuteServiceTarget");
		}
		return processExecuteService;
	}

	public static ISysFormTemplateService getSysFormTemplateService(){
		if (sysFormTemplateService == null) {
			sysFormTemplateService = (ISysFormTemplateService) SpringBeanUtil
					.getBean("sysFormTemplateService");
		}
		return sysFormTemplateService;
	}

	public static ISysPrintTemplateService getSysPrintTemplateService(){
		if (sysPrintTemplateService == null) {
			sysPrintTemplateService = (ISysPrintTemplateService) SpringBeanUtil
					.getBean("sysPrintTemplateService");
		}
		return sysPrintTemplateService;
	}

	/**
	 * Yields the first print template's getFdPrintTemplate value, and false when the model is not
	 * an ISysWfMainModel, has no readable template property, the template is null or not a print
	 * template model, or no print template is found.
	 */
	public boolean checkIsCanPrint(HttpServletRequest request) throws Exception {
		String modelId = request.getParameter("modelId");
		String modelName = request.getParameter("modelName");
		IBaseModel model = findByPrimaryKey(modelId, modelName, false);
		if (model instanceof ISysWfMainModel) {
			String templatePropertyName = "";
			SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance()
					.getFlowDefByMain(modelName);
			if (sysCfgFlowDef != null) {
				templatePropertyName = sysCfgFlowDef.getTemplatePropertyName();
			}
			if (StringUtil.isNull(templatePropertyName)) {
				templatePropertyName = "fdTemplate";
			}
			// The class name is filled in from the loaded model when the request gave none, so the
			// contains check below has a string to test.
			if (StringUtil.isNull(modelName)) {
				modelName = ModelUtil.getModelClassName(model);
			}
			// For modeling main models this overrides both the configured name and the fdTemplate
			// default.
			if (modelName.contains("com.selnotix.kmss.sys.modeling.main.model")) {
				templatePropertyName = "fdModel";
			}
			// The readability check lets models without this property fall through to the false
			// result instead of throwing from getProperty.
			if (PropertyUtils.isReadable(model, templatePropertyName)) {
				BaseModel template = (BaseModel) PropertyUtils
						.getProperty(model, templatePropertyName);
				if (template != null && template instanceof ISysPrintTemplateModel) {
					ISysPrintTemplateModel mainModel = (ISysPrintTemplateModel) template;
					List<?> printList = getSysPrintTemplateService().getCoreModels(mainModel, null);
					if (!ArrayUtil.isEmpty(printList)) {
						SysPrintTemplate printTemplate = (SysPrintTemplate)printList.get(0);
						return printTemplate.getFdPrintTemplate();
					}
				}
			}
		}
		return false;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> rtn = new ArrayList<>();
		String modelId = requestInfo.getParameter("modelId");
		String modelName = requestInfo.getParameter("modelName");
		IBaseModel model = findByPrimaryKey(modelId, modelName, false);
		if (model instanceof ISysWfMainModel) {
			String templatePropertyName = "";
			SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance()
					.getFlowDefByMain(modelName);
			if (sysCfgFlowDef != null) {
				templatePropertyName = sysCfgFlowDef.getTemplatePropertyName();
			}
			if (StringUtil.isNull(templatePropertyName)) {
				templatePropertyName = "fdTemplate";
			}
			if (StringUtil.isNull(modelName)) {
				modelName = ModelUtil.getModelClassName(model);
			}
			if (modelName.contains("com.selnotix.kmss.sys.modeling.main.model")) {
				templatePropertyName = "fdModel";
			}
			if (PropertyUtils.isReadable(model, templatePropertyName)) {
				BaseModel template = (BaseModel) PropertyUtils
						.getProperty(model, templatePropertyName);
				if (template != null && template instanceof ISysPrintTemplateModel) {
					ISysPrintTemplateModel mainModel = (ISysPrintTemplateModel) template;
					List<?> printList = getSysPrintTemplateService().getCoreModels(mainModel, null);
					if (!ArrayUtil.isEmpty(printList)) {
						SysPrintTemplate printTemplate = (SysPrintTemplate)printList.get(0);
						Map<String, Object> map = new HashMap<>();
						map.put("printId", printTemplate.getFdId());
						map.put("printName", printTemplate.getFdName());
						rtn.add(map);

						// Sub-templates are appended after the main entry in their own order. A
						// print template with two sub-templates gives three maps, with the main
						// one first.
						if (!ArrayUtil.isEmpty(printTemplate.getFdSubTemplates())) {
							printTemplate.getFdSubTemplates().forEach(temp->{
								Map<String, Object> map2 = new HashMap<>();
								map2.put("printId", temp.getFdId());
								map2.put("printName", temp.getFdName());
								rtn.add(map2);
							});
						}

					}
				}
			}
		}
		return rtn;
	}
}
