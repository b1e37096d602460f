/*
 * Serves an admin tool that lists process node definitions or process templates and sends batch
 * changes to an ILbpmToolsService. Each list method asks buildPageHQLInfo for paging and sorting,
 * then lets a build*Info method set the entity, joins and where conditions, ending with
 * buildRange. The service's findPage returns a Page, and a set*Info helper walks its rows to fill
 * maps keyed by each row's fdId, which are stored as request attributes for the view. Six update
 * methods require POST and pass the ids in "List_Selected" to the service; two others recalculate
 * cost-time, efficiency or work-time data. Service references are looked up on first use and
 * cached, three of them in static fields shared by every instance.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpmservice.node.draftnode.DraftNode;
import com.selnotix.kmss.sys.lbpmservice.node.sendnode.SendNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmCostTimeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEfficiencyService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmToolsService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmWorkTimeUpdateService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatch target for the tool pages; getServiceImp is overridden so the base action and every
 * method here use the tools service for findPage, findValue, getBaseDao and the update operations.
 */
public class LbpmToolsAction extends ExtendAction {


	/**
	 * Written at debug level for rows whose template or module cannot be resolved, and at error
	 * level when a model class name cannot be loaded.
	 */
	private static final Logger logger = LoggerFactory.getLogger(LbpmToolsAction.class);

	/**
	 * Accepts one or more comma-separated property paths, each starting with a letter or
	 * underscore and then word characters or dots; "lbpmTemplate.fdId, fdOrder" matches, but "fdId
	 * desc" does not, because a space must be followed by a comma, so the sort direction can only
	 * come from ordertype.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern
			.compile("^[A-Za-z_][\\w.]*(\\s*,\\s*[A-Za-z_][\\w.]*)*$");

	/**
	 * Looks up the "sysLbpmToolsService" bean on the first call and keeps it in an instance field;
	 * the request argument does not affect which bean is returned.
	 */
	@Override
	protected ILbpmToolsService getServiceImp(HttpServletRequest request) {
		if (sysLbpmToolsService == null) {
			sysLbpmToolsService = (ILbpmToolsService) getBean("sysLbpmToolsService");
		}
		return sysLbpmToolsService;
	}

	/**
	 * Public and static, so other code can share the cached template service without an action
	 * instance; the bean is looked up under the name "lbpmTemplateTarget" only while the static
	 * field is still null.
	 */
	public static ILbpmTemplateService getLbpmTemplateService() {
		if (templateService == null) {
			templateService = (ILbpmTemplateService) SpringBeanUtil
					.getBean("lbpmTemplateTarget");
		}
		return templateService;
	}

	/**
	 * Cost-time service is cached in a static field after the first lookup; it is needed only by
	 * updateCostTimeData.
	 */
	protected ILbpmCostTimeService getLbpmCostTimeServiceImp(HttpServletRequest request) {
		if (lbpmCostTimeService == null) {
			lbpmCostTimeService = (ILbpmCostTimeService) SpringBeanUtil.getBean("lbpmCostTimeService");
		}
		return lbpmCostTimeService;
	}
	
	/**
	 * Efficiency service is cached statically the same way and is used by updateCostTimeData
	 * whether or not a module range was given.
	 */
	protected ILbpmEfficiencyService getLbpmEfficiencyServiceImp() {
		if (lbpmEfficiencyService == null) {
			lbpmEfficiencyService = (ILbpmEfficiencyService) SpringBeanUtil.getBean("lbpmEfficiencyService");
		}
		return lbpmEfficiencyService;
	}

	/**
	 * Filled by getServiceImp; the fields below are static and therefore shared across every
	 * instance of this action.
	 */
	private ILbpmToolsService sysLbpmToolsService;
	private static ILbpmTemplateService templateService;
	private static ILbpmCostTimeService lbpmCostTimeService;
	private static ILbpmEfficiencyService lbpmEfficiencyService;

	/**
	 * Lists node definitions of current process versions, optionally filtered by node name and
	 * module range, and forwards to "node_name_list"; any exception is turned into a message and
	 * shown on the failure page.
	 */
	public ActionForward listNodeName(ActionMapping mapping, 
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// Only when operation logging accepts "Base_UrlParam" is the log description set,
			// built as the admin navigation label followed by the tool label in parentheses.
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.updateNodeName")+")");
			}
			// The order matters: the paging HQLInfo must exist before buildNodeDefinitionInfo adds
			// the entity, joins and filters, and setNodeNameInfo can only run on the page that
			// findPage returns.
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			buildNodeDefinitionInfo(request, hqlInfo);
			Page page = getServiceImp(request).findPage(hqlInfo);
			setNodeNameInfo(page, request);
		} catch (Exception e) {
			messages.addError(e);
		}
		// Logged whether the listing succeeded or failed, before the outcome decides the forward.
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError())
		{
			// On failure the collected messages are saved with button 0 onto the return page that
			// the "failure" forward shows.
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("node_name_list", mapping, form, request, response);
	}

	/**
	 * Same flow as listNodeName, but buildHandlerDefinitionInfo joins the handler records so rows
	 * can be filtered by handlerId; it reuses setNodeNameInfo and the "node_name_list" view.
	 */
	public ActionForward listHandlerName(ActionMapping mapping, 
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.updateHandlerName")+")");
			}
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			buildHandlerDefinitionInfo(request, hqlInfo);
			Page page = getServiceImp(request).findPage(hqlInfo);
			setNodeNameInfo(page, request);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError())
		{
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("node_name_list", mapping, form, request, response);
	}

	/**
	 * For each node-definition row it loads the template of the row's process, the model that owns
	 * that template, and the node with the same fact id in the latest definition of the template.
	 * It then fills maps keyed by the node definition's fdId: model id and model name, handler
	 * names for creatorNameMap, and an escaped document subject or a placeholder text.
	 */
	private void setNodeNameInfo(Page page, HttpServletRequest request) {
		List<LbpmNodeDefinition> lbpmNodeDefinitions=page.getList();
		Map<String,String> subjectMap=new HashMap<String,String>();
		Map<String,String> modelIdMap=new HashMap<String,String>();
		Map<String,String> modelNameMap=new HashMap<String,String>();
		Map<String,String> creatorNameMap=new HashMap<String,String>();
		for(LbpmNodeDefinition lbpmNodeDefinition:lbpmNodeDefinitions){
			IBaseModel model=null;
			LbpmProcessDefinition fdProcess= lbpmNodeDefinition.getFdProcess();
			LbpmTemplate lbpmTemplate=null;
			try{
				// A template that no longer exists gives null here; the row then gets no model,
				// handler or id entries and only a placeholder subject.
				lbpmTemplate=(LbpmTemplate) getLbpmTemplateService().findByPrimaryKey(fdProcess.getFdTemplateId());
				if(lbpmTemplate != null){
					// The id and name maps are filled before the model and node lookups, so they
					// keep their entries even when a later step in this try block throws.
					modelIdMap.put(lbpmNodeDefinition.getFdId(), lbpmTemplate.getFdModelId());
					modelNameMap.put(lbpmNodeDefinition.getFdId(), lbpmTemplate.getFdModelName());
					// The owning model is loaded through the tools service's DAO by id and class
					// name; when this or any later lookup throws, the catch below logs it and the
					// row keeps a null model.
					model = getServiceImp(request).getBaseDao()
							.findByPrimaryKey(lbpmTemplate.getFdModelId(),lbpmTemplate.getFdModelName(),true);
					// The node is searched by fact id in the definition that
					// getLastDefinitionByTemplate returns for the template, and that node supplies
					// the handler settings.
					ProcessDefinitionInfo lastDefinition = getLbpmTemplateService().getLastDefinitionByTemplate(lbpmTemplate);
					ProcessDefinition defintion = lastDefinition.getDefinition();
					NodeDefinition node = defintion.findActivity(lbpmNodeDefinition
							.getFdFactId());
					// The SendNode and AbstractManualNode checks are independent, so when a node
					// matches both, the AbstractManualNode branch writes last and its value is the
					// one kept.
					if(node instanceof SendNode){
						SendNode sendNode=(SendNode)node;
						// Select type "org" shows the configured handler names; any other non-null
						// type shows the localized "calculated by formula" text; a null type makes
						// equals throw, which the catch absorbs, leaving no handler entry for the
						// row.
						if(sendNode.getHandlerSelectType().equals("org")){
							creatorNameMap.put(lbpmNodeDefinition.getFdId(),sendNode.getHandlerNames());
						}else{
							creatorNameMap.put(lbpmNodeDefinition.getFdId(), ResourceUtil
									.getString("sys-lbpmservice-support:lbpmTools.formulaToCalculate"));
						}
					}
					if(node instanceof AbstractManualNode){
						AbstractManualNode manualNode=(AbstractManualNode)node;
						if(manualNode.getHandlerSelectType().equals("org")){
							creatorNameMap.put(lbpmNodeDefinition.getFdId(),((AbstractManualNode)node).getHandlerNames());
						}else{
							creatorNameMap.put(lbpmNodeDefinition.getFdId(), ResourceUtil
									.getString("sys-lbpmservice-support:lbpmTools.formulaToCalculate"));
						}
					}
				}
			}catch(Exception e){
				//过滤掉已经删除的模块
				logger.debug(fdProcess.getFdTemplateId()+"所在模块:"+fdProcess.getFdTemplateModelName()+"已经被移除,忽略......",e);
			}
			//过滤掉已经删除的模块
			if(model!=null){
				// The subject is taken from the loaded model through LbpmTemplateUtil and
				// XML-escaped before it is placed in the map the view renders.
				String docSubject=LbpmTemplateUtil.getDocSubject(model);
				subjectMap.put(lbpmNodeDefinition.getFdId(), StringUtil.XMLEscape(docSubject));
			}else{
				// With no model loaded, the placeholder depends on whether a flow definition is
				// still configured for the template model name: with none, the text adds the model
				// name in brackets and a "module removed" suffix; with one, it only says the
				// document does not exist.
				SysCfgFlowDef sysCfgFlowDef=SysConfigs.getInstance().getFlowDefByMain(fdProcess.getFdTemplateModelName());
				if(sysCfgFlowDef==null){
					subjectMap.put(lbpmNodeDefinition.getFdId(),ResourceUtil
							.getString("sysLbpmMonitor.flow.docSubject.docIsNotExist","sys-lbpmmonitor")+
									"["+fdProcess.getFdTemplateModelName()+"]"+
									ResourceUtil.getString("sysLbpmMonitor.flow.docSubject.moduleIsRemoved","sys-lbpmmonitor"));
	            }else{
										subjectMap.put(lbpmNodeDefinition
												.getFdId(),
												ResourceUtil.getString(
														"sysLbpmMonitor.flow.docSubject.docIsNotExist",
														"sys-lbpmmonitor"));
	            }
				
			}
		}
		// The attribute names below are the ones the view reads; "queryPage" carries the page
		// itself with its paging data.
		request.setAttribute("subjectMap",subjectMap);
		request.setAttribute("modelIdMap",modelIdMap);
		request.setAttribute("modelNameMap",modelNameMap);
		request.setAttribute("creatorNameMap",creatorNameMap);
		request.setAttribute("queryPage",page);
		// When operation logging is on, every row that got a subject is recorded as found, with
		// its model name or null when the template lookup gave none.
		if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
			for (String key : subjectMap.keySet()) {
				if (modelNameMap.containsKey(key))
					UserOperContentHelper.putFind(key,subjectMap.get(key), modelNameMap.get(key));
				else
					UserOperContentHelper.putFind(key,subjectMap.get(key), null);
			}
		}
	}

	/**
	 * Redirects to the edit page of the model that owns a template. The dictionary URL is cut just
	 * after its first "?" and "method=edit&fdId=" plus the id is appended; for example, context
	 * "/app" and URL "/x/a.do?method=view" give "/app/x/a.do?method=edit&fdId=" followed by
	 * fdModelId. Returns null because the response is already redirected.
	 */
	public ActionForward viewTemp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		SysDictModel modelDict = SysDataDict.getInstance().getModel(fdModelName);
		String modelUrl = modelDict.getUrl();
		String actionUrl = request.getContextPath() + modelUrl.substring(0, modelUrl.indexOf("?") + 1) + "method=edit&fdId=" + fdModelId;
		// Simple-category models need their class name on the URL as well, so "&fdModelName=" is
		// added only for them.
		if(isSimpleCategory(fdModelName)){
			actionUrl += "&fdModelName=" + fdModelName;
		}
		response.sendRedirect(actionUrl);
		return null;
	}

	/**
	 * Loads the class by name and reports whether it implements ISysSimpleCategoryModel; a class
	 * that cannot be found is logged at error level and counted as false.
	 */
	private boolean isSimpleCategory(String templateModelName){
		try {
			Class<?> clazz = ClassUtils.forName(templateModelName);
			return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + templateModelName + "' 出现错误：", e);
		}
		return false;
	}
	
	/**
	 * Same check against IBaseTemplateModel; buildRange uses the two checks to decide how category
	 * ids are matched and whether a model is handled at all.
	 */
	private boolean isGlobalCategory(String templateModelName){
		try {
			Class<?> clazz = ClassUtils.forName(templateModelName);
			return IBaseTemplateModel.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			logger.error("加载Class '" + templateModelName + "' 出现错误：", e);
		}
		return false;
	}


	/**
	 * Lists review nodes for the fingerprint setting and forwards to "finger_print_list". Without
	 * isCanFingerPrint, every review node of a current version within the range is shown; with it,
	 * rows are filtered by the fingerPrintReview attribute stored in the node content.
	 */
	public ActionForward listFingerPrint(ActionMapping mapping, 
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.updateFingerPrint")+")");
			}
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			buildNodeDefinitionInfo(request, hqlInfo);
			String isCanFingerPrint = request.getParameter("isCanFingerPrint");
			String whereBlock=hqlInfo.getWhereBlock();
			// Only nodes whose stored content begins with the review-node element are kept,
			// whatever the fingerprint filter.
			whereBlock=StringUtil.linkString(whereBlock, " and ", "lbpmNodeDefinition.fdContent like '<reviewNode%'");
			if (StringUtil.isNotNull(isCanFingerPrint)) {
				// The flag is inverted: isCanFingerPrint "true" gives bool false, so the clause
				// matches content with value="false" or with no fingerPrintReview text at all;
				// "false" gives bool true and only value="true" matches. Boolean.valueOf treats
				// any text other than "true" in any case as false, so "yes" behaves like "false".
				boolean bool = !Boolean.valueOf(isCanFingerPrint);
				whereBlock=StringUtil.linkString(whereBlock, " and ", "(lbpmNodeDefinition.fdContent like :isCanFingerPrint");
				if(bool)
					whereBlock+=")";
				else{
					whereBlock+=" or lbpmNodeDefinition.fdContent not like '%fingerPrintReview%')";
				}
				// The bound pattern compares the attribute text literally, including the quotes
				// around name and value, so it only matches content serialized in exactly that
				// form.
				hqlInfo.setParameter("isCanFingerPrint", "%<attribute name=\"fingerPrintReview\" value=\""+bool+"\"%");
			}
			hqlInfo.setWhereBlock(whereBlock);
			Page page = getServiceImp(request).findPage(hqlInfo);
			setFingerPrintInfo(page, request);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError())
		{
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("finger_print_list", mapping, form, request, response);
	}

	/**
	 * Same as listFingerPrint but for the facePrintReview attribute, with the flag inverted the
	 * same way and results going to "face_print_list".
	 */
	public ActionForward listFacePrint(ActionMapping mapping, 
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.updateFacePrint")+")");
			}
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			buildNodeDefinitionInfo(request, hqlInfo);
			String isCanFacePrint = request.getParameter("isCanFacePrint");
			String whereBlock=hqlInfo.getWhereBlock();
			whereBlock=StringUtil.linkString(whereBlock, " and ", "lbpmNodeDefinition.fdContent like '<reviewNode%'");
			if (StringUtil.isNotNull(isCanFacePrint)) {
				boolean bool = !Boolean.valueOf(isCanFacePrint);
				whereBlock=StringUtil.linkString(whereBlock, " and ", "(lbpmNodeDefinition.fdContent like :isCanFacePrint");
				if(bool)
					whereBlock+=")";
				else{
					whereBlock+=" or lbpmNodeDefinition.fdContent not like '%facePrintReview%')";
				}
				hqlInfo.setParameter("isCanFacePrint", "%<attribute name=\"facePrintReview\" value=\""+bool+"\"%");
			}
			hqlInfo.setWhereBlock(whereBlock);
			Page page = getServiceImp(request).findPage(hqlInfo);
			setFacePrintInfo(page, request);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError())
		{
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("face_print_list", mapping, form, request, response);
	}
	

	/**
	 * Like setNodeNameInfo, but handler names are taken only from AbstractManualNode nodes, and
	 * the value of the first fingerPrintReview extended attribute is stored in
	 * isCanFingerPrintMap; a node without that attribute gets no entry, and the view has to handle
	 * the missing key.
	 */
	private void setFingerPrintInfo(Page page, HttpServletRequest request){
		List<LbpmNodeDefinition> lbpmNodeDefinitions=page.getList();
		Map<String,String> subjectMap=new HashMap<String,String>();
		Map<String,String> modelIdMap=new HashMap<String,String>();
		Map<String,String> modelNameMap=new HashMap<String,String>();
		Map<String,String> creatorNameMap=new HashMap<String,String>();
		Map<String,String> isCanFingerPrintMap=new HashMap<String,String>();
		for(LbpmNodeDefinition lbpmNodeDefinition:lbpmNodeDefinitions){
			IBaseModel model=null;
			LbpmProcessDefinition fdProcess= lbpmNodeDefinition.getFdProcess();
			LbpmTemplate lbpmTemplate=null;
			try{
				lbpmTemplate=(LbpmTemplate) getLbpmTemplateService().findByPrimaryKey(fdProcess.getFdTemplateId());
				if(lbpmTemplate != null){
					modelIdMap.put(lbpmNodeDefinition.getFdId(), lbpmTemplate.getFdModelId());
					modelNameMap.put(lbpmNodeDefinition.getFdId(), lbpmTemplate.getFdModelName());
					model = getServiceImp(request).getBaseDao()
							.findByPrimaryKey(lbpmTemplate.getFdModelId(),lbpmTemplate.getFdModelName(),true);
					ProcessDefinitionInfo lastDefinition = getLbpmTemplateService().getLastDefinitionByTemplate(lbpmTemplate);
					ProcessDefinition defintion = lastDefinition.getDefinition();
					NodeDefinition node = defintion.findActivity(lbpmNodeDefinition
							.getFdFactId());
					if(node instanceof AbstractManualNode){
						AbstractManualNode manualNode=(AbstractManualNode)node;
						if(manualNode.getHandlerSelectType().equals("org")){
							creatorNameMap.put(lbpmNodeDefinition.getFdId(),((AbstractManualNode)node).getHandlerNames());
						}else{
							creatorNameMap.put(lbpmNodeDefinition.getFdId(), ResourceUtil
									.getString("sys-lbpmservice-support:lbpmTools.formulaToCalculate"));
						}
						// The loop stops at the first attribute with that name, so when a node
						// carries duplicates only the first value counts.
						List<ExtAttribute> extAttributes=manualNode.getExtAttributes();
						for(ExtAttribute ext:extAttributes){
							if("fingerPrintReview".equals(ext.getName())){
								isCanFingerPrintMap.put(lbpmNodeDefinition.getFdId(),ext.getValue());
								break;
							}
						}
					}
				}
			}catch(Exception e){
				//过滤掉已经删除的模块
				logger.debug(fdProcess.getFdTemplateId()+"所在模块:"+fdProcess.getFdTemplateModelName()+"已经被移除,忽略......",e);
			}
			if(model!=null){
				String docSubject=LbpmTemplateUtil.getDocSubject(model);
				subjectMap.put(lbpmNodeDefinition.getFdId(), StringUtil.XMLEscape(docSubject));
			}else{
				SysCfgFlowDef sysCfgFlowDef=SysConfigs.getInstance().getFlowDefByMain(fdProcess.getFdTemplateModelName());
				if(sysCfgFlowDef==null){
					subjectMap.put(lbpmNodeDefinition.getFdId(),ResourceUtil
							.getString("sysLbpmMonitor.flow.docSubject.docIsNotExist","sys-lbpmmonitor")+
									"["+fdProcess.getFdTemplateModelName()+"]"+
									ResourceUtil.getString("sysLbpmMonitor.flow.docSubject.moduleIsRemoved","sys-lbpmmonitor"));
	            }else{
										subjectMap.put(lbpmNodeDefinition
												.getFdId(),
												ResourceUtil.getString(
														"sysLbpmMonitor.flow.docSubject.docIsNotExist",
														"sys-lbpmmonitor"));
	            }
				
			}
		}
		request.setAttribute("subjectMap",subjectMap);
		request.setAttribute("modelIdMap",modelIdMap);
		request.setAttribute("modelNameMap",modelNameMap);
		request.setAttribute("creatorNameMap",creatorNameMap);
		request.setAttribute("isCanFingerPrintMap", isCanFingerPrintMap);
		request.setAttribute("queryPage",page);
		if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
			for (String key : subjectMap.keySet()) {
				if (modelNameMap.containsKey(key))
					UserOperContentHelper.putFind(key,subjectMap.get(key), modelNameMap.get(key));
				else
					UserOperContentHelper.putFind(key,subjectMap.get(key), null);
			}
		}
	}
	
	/**
	 * Mirror of setFingerPrintInfo that reads the facePrintReview extended attribute into
	 * isCanFacePrintMap; all other maps and the logging are filled the same way.
	 */
	private void setFacePrintInfo(Page page, HttpServletRequest request){
		List<LbpmNodeDefinition> lbpmNodeDefinitions=page.getList();
		Map<String,String> subjectMap=new HashMap<String,String>();
		Map<String,String> modelIdMap=new HashMap<String,String>();
		Map<String,String> modelNameMap=new HashMap<String,String>();
		Map<String,String> creatorNameMap=new HashMap<String,String>();
		Map<String,String> isCanFacePrintMap=new HashMap<String,String>();
		for(LbpmNodeDefinition lbpmNodeDefinition:lbpmNodeDefinitions){
			IBaseModel model=null;
			LbpmProcessDefinition fdProcess= lbpmNodeDefinition.getFdProcess();
			LbpmTemplate lbpmTemplate=null;
			try{
				lbpmTemplate=(LbpmTemplate) getLbpmTemplateService().findByPrimaryKey(fdProcess.getFdTemplateId());
				if(lbpmTemplate != null){
					modelIdMap.put(lbpmNodeDefinition.getFdId(), lbpmTemplate.getFdModelId());
					modelNameMap.put(lbpmNodeDefinition.getFdId(), lbpmTemplate.getFdModelName());
					model = getServiceImp(request).getBaseDao()
							.findByPrimaryKey(lbpmTemplate.getFdModelId(),lbpmTemplate.getFdModelName(),true);
					ProcessDefinitionInfo lastDefinition = getLbpmTemplateService().getLastDefinitionByTemplate(lbpmTemplate);
					ProcessDefinition defintion = lastDefinition.getDefinition();
					NodeDefinition node = defintion.findActivity(lbpmNodeDefinition
							.getFdFactId());
					if(node instanceof AbstractManualNode){
						AbstractManualNode manualNode=(AbstractManualNode)node;
						if(manualNode.getHandlerSelectType().equals("org")){
							creatorNameMap.put(lbpmNodeDefinition.getFdId(),((AbstractManualNode)node).getHandlerNames());
						}else{
							creatorNameMap.put(lbpmNodeDefinition.getFdId(), ResourceUtil
									.getString("sys-lbpmservice-support:lbpmTools.formulaToCalculate"));
						}
						// Only the first facePrintReview attribute is used; the break skips any
						// later duplicates.
						List<ExtAttribute> extAttributes=manualNode.getExtAttributes();
						for(ExtAttribute ext:extAttributes){
							if("facePrintReview".equals(ext.getName())){
								isCanFacePrintMap.put(lbpmNodeDefinition.getFdId(),ext.getValue());
								break;
							}
						}
					}
				}
			}catch(Exception e){
				//过滤掉已经删除的模块
				logger.debug(fdProcess.getFdTemplateId()+"所在模块:"+fdProcess.getFdTemplateModelName()+"已经被移除,忽略......",e);
			}
			if(model!=null){
				String docSubject=LbpmTemplateUtil.getDocSubject(model);
				subjectMap.put(lbpmNodeDefinition.getFdId(), StringUtil.XMLEscape(docSubject));
			}else{
				SysCfgFlowDef sysCfgFlowDef=SysConfigs.getInstance().getFlowDefByMain(fdProcess.getFdTemplateModelName());
				if(sysCfgFlowDef==null){
					subjectMap.put(lbpmNodeDefinition.getFdId(),ResourceUtil
							.getString("sysLbpmMonitor.flow.docSubject.docIsNotExist","sys-lbpmmonitor")+
									"["+fdProcess.getFdTemplateModelName()+"]"+
									ResourceUtil.getString("sysLbpmMonitor.flow.docSubject.moduleIsRemoved","sys-lbpmmonitor"));
	            }else{
										subjectMap.put(lbpmNodeDefinition
												.getFdId(),
												ResourceUtil.getString(
														"sysLbpmMonitor.flow.docSubject.docIsNotExist",
														"sys-lbpmmonitor"));
	            }
				
			}
		}
		request.setAttribute("subjectMap",subjectMap);
		request.setAttribute("modelIdMap",modelIdMap);
		request.setAttribute("modelNameMap",modelNameMap);
		request.setAttribute("creatorNameMap",creatorNameMap);
		request.setAttribute("isCanFacePrintMap", isCanFacePrintMap);
		request.setAttribute("queryPage",page);
		if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
			for (String key : subjectMap.keySet()) {
				if (modelNameMap.containsKey(key))
					UserOperContentHelper.putFind(key,subjectMap.get(key), modelNameMap.get(key));
				else
					UserOperContentHelper.putFind(key,subjectMap.get(key), null);
			}
		}
	}

	/**
	 * Lists nodes or templates for one kind of timeout setting chosen by nodeTimeoutType. Types
	 * "8" and "9" are settings of the whole process definition, so templates are listed; every
	 * other value lists node definitions, narrowed by node kind and by text patterns on the stored
	 * node content. The "more" parameter is appended to the forward name, so one action serves
	 * several list views.
	 */
	public ActionForward listNodeTimeout(ActionMapping mapping, 
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		String more=request.getParameter("more");
		try {
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.updateNodeTmeout")+")");
			}
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			String nodeTimeoutType = request.getParameter("nodeTimeoutType");
			// Template-level branch: rows are LbpmTemplate records, and
			// setNodeTimeoutLbpmTemplateInfo reads the drafter or privileger notify times from
			// each latest definition.
			if ("8".equals(nodeTimeoutType) || "9".equals(nodeTimeoutType)) {
				buildLbpmTemplateInfo(request, hqlInfo);
				Page page = getServiceImp(request).findPage(hqlInfo);
				setNodeTimeoutLbpmTemplateInfo(page, request);
			} else {
				buildNodeDefinitionInfo(request, hqlInfo);
				String whereBlock=hqlInfo.getWhereBlock();
				// Node kind by type: "6", "10" and "11" keep review nodes, "7" keeps draft nodes,
				// and any other value, including a missing one, keeps review or sign nodes.
				if("6".equals(nodeTimeoutType)||"10".equals(nodeTimeoutType)||"11".equals(nodeTimeoutType)){
					whereBlock=StringUtil.linkString(whereBlock, " and ", "lbpmNodeDefinition.fdContent like '<reviewNode%'");
				}else if ("7".equals(nodeTimeoutType)) {
					whereBlock=StringUtil.linkString(whereBlock, " and ", "lbpmNodeDefinition.fdContent like '<draftNode%'");
				}else{
					whereBlock=StringUtil.linkString(whereBlock, " and ", "(lbpmNodeDefinition.fdContent like '<reviewNode%' or lbpmNodeDefinition.fdContent like '<signNode%')");
				}
				// Types "1", "2" and "3" get no further filter. "4" requires dayOfPassRule="1" and
				// "5" requires dayOfPassRule="0", both only where dayOfPassType is absent or "1";
				// for example, content with dayOfPassRule="1" and dayOfPassType="2" is kept by
				// neither.
				if("4".equals(nodeTimeoutType)){
					whereBlock=StringUtil.linkString(whereBlock, " and ", "lbpmNodeDefinition.fdContent like '%dayOfPassRule=\"1\"%' and (lbpmNodeDefinition.fdContent not like '%dayOfPassType%' or lbpmNodeDefinition.fdContent like '%dayOfPassType=\"1\"%')");
				}else if("5".equals(nodeTimeoutType)){
					whereBlock=StringUtil.linkString(whereBlock, " and ", "lbpmNodeDefinition.fdContent like '%dayOfPassRule=\"0\"%' and (lbpmNodeDefinition.fdContent not like '%dayOfPassType%' or lbpmNodeDefinition.fdContent like '%dayOfPassType=\"1\"%')");
				}else if("6".equals(nodeTimeoutType)){
					// Type "6" keeps nodes whose dayOfPassType is "2", or nodes whose pass day,
					// hour and minute are all "0" while a dayOfCommission setting exists with at
					// least one commission part that is not "0".
					whereBlock=StringUtil.linkString(whereBlock, " and ", " (lbpmNodeDefinition.fdContent like '%dayOfPassType=\"2\"%' or "
							+ "(lbpmNodeDefinition.fdContent like '%dayOfPass=\"0\"%' and "
							+ "lbpmNodeDefinition.fdContent like '%hourOfPass=\"0\"%' and "
							+ "lbpmNodeDefinition.fdContent like '%minuteOfPass=\"0\"%' and "
							+ "lbpmNodeDefinition.fdContent like '%dayOfCommission%' and "
							+ "(lbpmNodeDefinition.fdContent not like '%dayOfCommission=\"0\"%' or "
							+ "lbpmNodeDefinition.fdContent not like '%hourOfCommission=\"0\"%' or "
							+ "lbpmNodeDefinition.fdContent not like '%minuteOfCommission=\"0\"%')"
							+ "))");
				}else if("10".equals(nodeTimeoutType)){
					// Types "10" and "11" both require dayOfPassRule="0" and differ only in the
					// dayOfPassType value they require, "3" or "4"; type "12" only needs a
					// dayOfLimit setting to appear in the content.
					whereBlock=StringUtil.linkString(whereBlock, " and ", "lbpmNodeDefinition.fdContent like '%dayOfPassRule=\"0\"%' and lbpmNodeDefinition.fdContent like '%dayOfPassType=\"3\"%'");
				}else if("11".equals(nodeTimeoutType)){
					whereBlock=StringUtil.linkString(whereBlock, " and ", "lbpmNodeDefinition.fdContent like '%dayOfPassRule=\"0\"%' and lbpmNodeDefinition.fdContent like '%dayOfPassType=\"4\"%'");
				}else if("12".equals(nodeTimeoutType)){
					whereBlock=StringUtil.linkString(whereBlock, " and ", "lbpmNodeDefinition.fdContent like '%dayOfLimit%'");
				}
				hqlInfo.setWhereBlock(whereBlock);
				Page page = getServiceImp(request).findPage(hqlInfo);
				setNodeTimeoutNodeDefinitionInfo(page, request);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError())
		{
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		// View name is "node_timeout" plus "more" plus "_list"; for example, more="2" forwards to
		// "node_timeout2_list", and an empty or absent value gives "node_timeout_list".
		return getActionForward("node_timeout"+(StringUtil.isNotNull(more)?more:"")+"_list", mapping, form, request, response);
	}

	/**
	 * Fills the same subject, id, name and handler maps as the other node helpers, plus
	 * reviewTimeMap, a localized "days, hours, minutes" text built from whichever setting
	 * nodeTimeoutType selects. The type is read again from the request, so it always matches the
	 * filter the listing used.
	 */
	private void setNodeTimeoutNodeDefinitionInfo(Page page, HttpServletRequest request){
		List<LbpmNodeDefinition> lbpmNodeDefinitions=page.getList();
		Map<String,String> subjectMap=new HashMap<String,String>();
		Map<String,String> modelIdMap=new HashMap<String,String>();
		Map<String,String> modelNameMap=new HashMap<String,String>();
		Map<String,String> creatorNameMap=new HashMap<String,String>();
		Map<String,String> reviewTimeMap=new HashMap<String,String>();
		for(LbpmNodeDefinition lbpmNodeDefinition:lbpmNodeDefinitions){
			IBaseModel model=null;
			LbpmProcessDefinition fdProcess= lbpmNodeDefinition.getFdProcess();
			LbpmTemplate lbpmTemplate=null;
			try{
				lbpmTemplate=(LbpmTemplate) getLbpmTemplateService().findByPrimaryKey(fdProcess.getFdTemplateId());
				if(lbpmTemplate != null){
					modelIdMap.put(lbpmNodeDefinition.getFdId(), lbpmTemplate.getFdModelId());
					modelNameMap.put(lbpmNodeDefinition.getFdId(), lbpmTemplate.getFdModelName());
					model = getServiceImp(request).getBaseDao()
							.findByPrimaryKey(lbpmTemplate.getFdModelId(),lbpmTemplate.getFdModelName(),true);
					ProcessDefinitionInfo lastDefinition = getLbpmTemplateService().getLastDefinitionByTemplate(lbpmTemplate);
					ProcessDefinition defintion = lastDefinition.getDefinition();
					NodeDefinition node = defintion.findActivity(lbpmNodeDefinition
							.getFdFactId());
					if(node instanceof AbstractManualNode){
						AbstractManualNode manualNode=(AbstractManualNode)node;
						// Unlike the other node helpers, an empty or null select type gives an
						// empty handler text instead of throwing, so the row keeps its remaining
						// entries.
						if(StringUtil.isNull(manualNode.getHandlerSelectType())){
							creatorNameMap.put(lbpmNodeDefinition.getFdId(),"");
						}else if(manualNode.getHandlerSelectType().equals("org")){
							creatorNameMap.put(lbpmNodeDefinition.getFdId(),((AbstractManualNode)node).getHandlerNames());
						}else{
							creatorNameMap.put(lbpmNodeDefinition.getFdId(), ResourceUtil.getString("sys-lbpmservice-support:lbpmTools.formulaToCalculate"));
						}
					}
					String nodeTimeoutType = request.getParameter("nodeTimeoutType");
					String day="";
					String hour="";
					String minute="";
					if(node instanceof AbstractManualNode){
						AbstractManualNode manualNode=(AbstractManualNode)node;
						// Each type picks its own triple of getters: "1" notify, "2" and "3"
						// transfer notifications, "4", "5", "10" and "11" pass time, "6"
						// commission, "7" draft-node reject notice, "12" limit. The values are
						// joined to "" so they become text.
						if("1".equals(nodeTimeoutType)){
							day=manualNode.getDayOfNotify()+"";
							hour=manualNode.getHourOfNotify()+"";
							minute=manualNode.getMinuteOfNotify()+"";
						}else if("2".equals(nodeTimeoutType)){
							day=manualNode.getTranNotifyDraft()+"";
							hour=manualNode.getHourOfTranNotifyDraft()+"";
							minute=manualNode.getMinuteOfTranNotifyDraft()+"";
						}else if("3".equals(nodeTimeoutType)){
							day=manualNode.getTranNotifyPrivate()+"";
							hour=manualNode.getHourOfTranNotifyPrivate()+"";
							minute=manualNode.getMinuteOfTranNotifyPrivate()+"";
						}else if("4".equals(nodeTimeoutType)||"5".equals(nodeTimeoutType)||"10".equals(nodeTimeoutType)||"11".equals(nodeTimeoutType)){
							day=manualNode.getDayOfPass()+"";
							hour=manualNode.getHourOfPass()+"";
							minute=manualNode.getMinuteOfPass()+"";
						}else if("6".equals(nodeTimeoutType)){
							day=manualNode.getDayOfCommission()+"";
							hour=manualNode.getHourOfCommission()+"";
							minute=manualNode.getMinuteOfCommission()+"";
						}else if("7".equals(nodeTimeoutType)){
							// Type "7" fills the triple only for a DraftNode; any other manual
							// node leaves it empty, and its time text stays "".
							if(node instanceof DraftNode){
								day=((DraftNode)node).getRejectNotifyDraft()+"";
								hour=((DraftNode)node).getHourOfRejectNotifyDraft()+"";
								minute=((DraftNode)node).getMinuteOfRejectNotifyDraft()+"";
							}
						}else if("12".equals(nodeTimeoutType)){
							day=manualNode.getDayOfLimit()+"";
							hour=manualNode.getHourOfLimit()+"";
							minute=manualNode.getMinuteOfLimit()+"";
						}
					}
					// A part is added only when a getter branch above assigned it, so an unmatched
					// type or a non-manual node gives "". Type "1" with day 2, hour 3 and minute 0
					// gives "2" day label "3" hour label "0" minute label.
					String time="";
					if(StringUtil.isNotNull(day)){
						time+=day+ResourceUtil.getString("sys-lbpmservice-support:lbpmTools.day");
					}
					if(StringUtil.isNotNull(hour)){
						time+=hour+ResourceUtil.getString("sys-lbpmservice-support:lbpmTools.hour");
					}
					if(StringUtil.isNotNull(minute)){
						time+=minute+ResourceUtil.getString("sys-lbpmservice-support:lbpmTools.minute");
					}
					// Stored only when the template was found and no lookup threw; otherwise the
					// row has no time entry.
					reviewTimeMap.put(lbpmNodeDefinition.getFdId(), time);
				}
			}catch(Exception e){
				//过滤掉已经删除的模块
				logger.debug(fdProcess.getFdTemplateId()+"所在模块:"+fdProcess.getFdTemplateModelName()+"已经被移除,忽略......",e);
			}
			if(model!=null){
				String docSubject=LbpmTemplateUtil.getDocSubject(model);
				subjectMap.put(lbpmNodeDefinition.getFdId(), StringUtil.XMLEscape(docSubject));
			}else{
				SysCfgFlowDef sysCfgFlowDef=SysConfigs.getInstance().getFlowDefByMain(fdProcess.getFdTemplateModelName());
				if(sysCfgFlowDef==null){
					subjectMap.put(lbpmNodeDefinition.getFdId(),ResourceUtil
							.getString("sysLbpmMonitor.flow.docSubject.docIsNotExist","sys-lbpmmonitor")+
									"["+fdProcess.getFdTemplateModelName()+"]"+
									ResourceUtil.getString("sysLbpmMonitor.flow.docSubject.moduleIsRemoved","sys-lbpmmonitor"));
	            }else{
										subjectMap.put(lbpmNodeDefinition
												.getFdId(),
												ResourceUtil.getString(
														"sysLbpmMonitor.flow.docSubject.docIsNotExist",
														"sys-lbpmmonitor"));
	            }
				
			}
		}
		request.setAttribute("subjectMap",subjectMap);
		request.setAttribute("modelIdMap",modelIdMap);
		request.setAttribute("modelNameMap",modelNameMap);
		request.setAttribute("creatorNameMap",creatorNameMap);
		request.setAttribute("reviewTimeMap",reviewTimeMap);
		request.setAttribute("queryPage",page);
		if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
			for (String key : subjectMap.keySet()) {
				if (modelNameMap.containsKey(key))
					UserOperContentHelper.putFind(key,subjectMap.get(key), modelNameMap.get(key));
				else
					UserOperContentHelper.putFind(key,subjectMap.get(key), null);
			}
		}
	}

	/**
	 * Template-level variant for types "8" and "9": rows and map keys are template ids, the times
	 * come from the process definition rather than a node, and no handler map or operation-log
	 * entries are produced.
	 */
	private void setNodeTimeoutLbpmTemplateInfo(Page page, HttpServletRequest request){
		List<LbpmTemplate> lbpmTemplates=page.getList();
		Map<String,String> subjectMap=new HashMap<String,String>();
		Map<String,String> modelIdMap=new HashMap<String,String>();
		Map<String,String> modelNameMap=new HashMap<String,String>();
		Map<String,String> reviewTimeMap=new HashMap<String,String>();
		for(LbpmTemplate lbpmTemplate:lbpmTemplates){
			IBaseModel model=null;
			try{
				if(lbpmTemplate != null){
					modelIdMap.put(lbpmTemplate.getFdId(), lbpmTemplate.getFdModelId());
					modelNameMap.put(lbpmTemplate.getFdId(), lbpmTemplate.getFdModelName());
					model = getServiceImp(request).getBaseDao()
							.findByPrimaryKey(lbpmTemplate.getFdModelId(),lbpmTemplate.getFdModelName(),true);
					ProcessDefinitionInfo lastDefinition = getLbpmTemplateService().getLastDefinitionByTemplate(lbpmTemplate);
					ProcessDefinition defintion = lastDefinition.getDefinition();
					
					String nodeTimeoutType = request.getParameter("nodeTimeoutType");
					String day="";
					String hour="";
					String minute="";
					// Type "8" reads the drafter notify triple; any other value, which from
					// listNodeTimeout can only be "9", reads the privileger notify triple.
					if("8".equals(nodeTimeoutType)){
						day=defintion.getDayOfNotifyDrafter()+"";
						hour=defintion.getHourOfNotifyDrafter()+"";
						minute=defintion.getMinuteOfNotifyDrafter()+"";
					}else{
						day=defintion.getDayOfNotifyPrivileger()+"";
						hour=defintion.getHourOfNotifyPrivileger()+"";
						minute=defintion.getMinuteOfNotifyPrivileger()+"";
					}
					// Built by the same rule as the node-level time text: each non-empty part is
					// followed by its localized unit label.
					String time="";
					if(StringUtil.isNotNull(day)){
						time+=day+ResourceUtil.getString("sys-lbpmservice-support:lbpmTools.day");
					}
					if(StringUtil.isNotNull(hour)){
						time+=hour+ResourceUtil.getString("sys-lbpmservice-support:lbpmTools.hour");
					}
					if(StringUtil.isNotNull(minute)){
						time+=minute+ResourceUtil.getString("sys-lbpmservice-support:lbpmTools.minute");
					}
					reviewTimeMap.put(lbpmTemplate.getFdId(), time);
				}
			}catch(Exception e){
				//过滤掉已经删除的模块
				logger.debug(lbpmTemplate.getFdId()+"所在模块:"+lbpmTemplate.getFdModelName()+"已经被移除,忽略......",e);
			}
			// Subject fallback works as in the node helpers but is keyed by the template id and
			// uses the template's own model name.
			if(model!=null){
				String docSubject=LbpmTemplateUtil.getDocSubject(model);
				subjectMap.put(lbpmTemplate.getFdId(), StringUtil.XMLEscape(docSubject));
			}else{
				SysCfgFlowDef sysCfgFlowDef=SysConfigs.getInstance().getFlowDefByMain(lbpmTemplate.getFdModelName());
				if(sysCfgFlowDef==null){
					subjectMap.put(lbpmTemplate.getFdId(),ResourceUtil
							.getString("sysLbpmMonitor.flow.docSubject.docIsNotExist","sys-lbpmmonitor")+
									"["+lbpmTemplate.getFdModelName()+"]"+
									ResourceUtil.getString("sysLbpmMonitor.flow.docSubject.moduleIsRemoved","sys-lbpmmonitor"));
				}else{
					subjectMap.put(lbpmTemplate.getFdId(),ResourceUtil
							.getString("sysLbpmMonitor.flow.docSubject.docIsNotExist","sys-lbpmmonitor"));
				}
				
			}
		}
		request.setAttribute("subjectMap",subjectMap);
		request.setAttribute("modelIdMap",modelIdMap);
		request.setAttribute("modelNameMap",modelNameMap);
		request.setAttribute("reviewTimeMap",reviewTimeMap);
		request.setAttribute("queryPage",page);
	}
	
	/**
	 * Lists current-version templates in the range, showing each latest definition's notify type,
	 * and forwards to "notify_type_list".
	 */
	public ActionForward listNotifyType(ActionMapping mapping, 
			ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.notifyType")+")");
			}
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			buildLbpmTemplateInfo(request, hqlInfo);
			Page page = getServiceImp(request).findPage(hqlInfo);
			setNotifyTypeInfo(page, request);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError())
		{
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("notify_type_list", mapping, form, request, response);
	}

	/**
	 * For each template row it records the model id and name, the escaped subject or a
	 * placeholder, and the notify type from the latest definition; a failing lookup leaves the
	 * notify entry out and is logged at debug level.
	 */
	private void setNotifyTypeInfo(Page page, HttpServletRequest request){
		List<LbpmTemplate> lbpmTemplates=page.getList();
		Map<String,String> subjectMap=new HashMap<String,String>();
		Map<String,String> modelIdMap=new HashMap<String,String>();
		Map<String,String> modelNameMap=new HashMap<String,String>();
		Map<String,String> notifyTypeMap=new HashMap<String,String>();
		for(LbpmTemplate lbpmTemplate:lbpmTemplates){
			IBaseModel model=null;
			try{
				if(lbpmTemplate != null){
					modelIdMap.put(lbpmTemplate.getFdId(), lbpmTemplate.getFdModelId());
					modelNameMap.put(lbpmTemplate.getFdId(), lbpmTemplate.getFdModelName());
					model = getServiceImp(request).getBaseDao()
							.findByPrimaryKey(lbpmTemplate.getFdModelId(),lbpmTemplate.getFdModelName(),true);
					ProcessDefinitionInfo lastDefinition = getLbpmTemplateService().getLastDefinitionByTemplate(lbpmTemplate);
					ProcessDefinition defintion = lastDefinition.getDefinition();
					// The value is stored exactly as getNotifyType returns it; the view decides
					// how to display it.
					notifyTypeMap.put(lbpmTemplate.getFdId(), defintion.getNotifyType());
				}
			}catch(Exception e){
				//过滤掉已经删除的模块
				logger.debug(lbpmTemplate.getFdId()+"所在模块:"+lbpmTemplate.getFdModelName()+"已经被移除,忽略......",e);
			}
			if(model!=null){
				String docSubject=LbpmTemplateUtil.getDocSubject(model);
				subjectMap.put(lbpmTemplate.getFdId(), StringUtil.XMLEscape(docSubject));
			}else{
				SysCfgFlowDef sysCfgFlowDef=SysConfigs.getInstance().getFlowDefByMain(lbpmTemplate.getFdModelName());
				if(sysCfgFlowDef==null){
					subjectMap.put(lbpmTemplate.getFdId(),ResourceUtil
							.getString("sysLbpmMonitor.flow.docSubject.docIsNotExist","sys-lbpmmonitor")+
									"["+lbpmTemplate.getFdModelName()+"]"+
									ResourceUtil.getString("sysLbpmMonitor.flow.docSubject.moduleIsRemoved","sys-lbpmmonitor"));
				}else{
					subjectMap.put(lbpmTemplate.getFdId(),ResourceUtil
							.getString("sysLbpmMonitor.flow.docSubject.docIsNotExist","sys-lbpmmonitor"));
				}
				
			}
		}
		request.setAttribute("subjectMap",subjectMap);
		request.setAttribute("modelIdMap",modelIdMap);
		request.setAttribute("modelNameMap",modelNameMap);
		request.setAttribute("notifyTypeMap",notifyTypeMap);
		request.setAttribute("queryPage",page);
		if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
			for (String key : subjectMap.keySet()) {
				if (modelNameMap.containsKey(key))
					UserOperContentHelper.putFind(key,subjectMap.get(key), modelNameMap.get(key));
				else
					UserOperContentHelper.putFind(key,subjectMap.get(key), null);
			}
		}
	}
	
	
	/**
	 * Sets the query entity to LbpmNodeDefinition and adds the process and template aliases that
	 * the where block and buildRange refer to. Only rows whose process is the current version and
	 * whose template has fdType '3' are kept. A nodeName is matched as a substring of fdFactName,
	 * so "Review" binds "%Review%".
	 */
	private void buildNodeDefinitionInfo(HttpServletRequest request,HQLInfo hqlInfo) throws Exception{
		String nodeName=request.getParameter("nodeName");
		hqlInfo.setModelName(LbpmNodeDefinition.class.getName());
		StringBuffer buff=new StringBuffer();
		if(StringUtil.isNotNull(hqlInfo.getJoinBlock()))
			buff.append(hqlInfo.getJoinBlock());
		buff.append(",LbpmProcessDefinition process,LbpmTemplate lbpmTemplate");
		hqlInfo.setJoinBlock(buff.toString());
		String whereBlock=StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", 
				"lbpmNodeDefinition.fdProcess.fdId=process.fdId and process.fdTemplateId=lbpmTemplate.fdId and process.fdIsCurrentVersion= :fdIsCurrentVersion and lbpmTemplate.fdType = '3'");
		// Bound as a named parameter, not written into the text, so it is always set together with
		// the clause that uses it.
		hqlInfo.setParameter("fdIsCurrentVersion",Boolean.TRUE);
		if(StringUtil.isNotNull(nodeName)){
			whereBlock=StringUtil.linkString(whereBlock, " and ", "lbpmNodeDefinition.fdFactName like :nodeName");
			hqlInfo.setParameter("nodeName","%"+nodeName+"%");
		}
		hqlInfo.setWhereBlock(whereBlock);
		// Must run last, since it extends the where block built here and filters on the
		// lbpmTemplate alias added above.
		buildRange(request,hqlInfo);
	}
	
	/**
	 * Like buildNodeDefinitionInfo, but it also joins LbpmNodeDefinitionHandler records of the
	 * same process and fact id whose attribute is 'handlerIds'. When handlerId is given, only
	 * nodes with a handler record for that exact handler id remain.
	 */
	private void buildHandlerDefinitionInfo(HttpServletRequest request,HQLInfo hqlInfo) throws Exception{
		String handlerId=request.getParameter("handlerId");
		hqlInfo.setModelName(LbpmNodeDefinition.class.getName());
		StringBuffer buff=new StringBuffer();
		if(StringUtil.isNotNull(hqlInfo.getJoinBlock()))
			buff.append(hqlInfo.getJoinBlock());
		buff.append(",LbpmProcessDefinition process,LbpmTemplate lbpmTemplate,LbpmNodeDefinitionHandler handler");
		hqlInfo.setJoinBlock(buff.toString());
		String whereBlock=StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", 
				"lbpmNodeDefinition.fdProcess.fdId=process.fdId and process.fdTemplateId=lbpmTemplate.fdId and handler.fdProcess.fdId = process.fdId and handler.fdProcess = lbpmNodeDefinition.fdProcess and handler.fdFactId = lbpmNodeDefinition.fdFactId and handler.fdAttribute = 'handlerIds'"
						+ "and process.fdIsCurrentVersion= :fdIsCurrentVersion and lbpmTemplate.fdType = '3'");
		hqlInfo.setParameter("fdIsCurrentVersion",Boolean.TRUE);
		if(StringUtil.isNotNull(handlerId)){
			whereBlock=StringUtil.linkString(whereBlock, " and ", "handler.fdHandler.fdId=:handlerId");
			hqlInfo.setParameter("handlerId",handlerId);
		}
		hqlInfo.setWhereBlock(whereBlock);
		buildRange(request,hqlInfo);
	}
	
	/**
	 * Sets the query entity to LbpmTemplate, joins its process and keeps templates of type '3'
	 * that have a current-version process; the range filter is added afterwards.
	 */
	private void buildLbpmTemplateInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		hqlInfo.setModelName(LbpmTemplate.class.getName());
		StringBuffer buff = new StringBuffer();
		if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
			buff.append(hqlInfo.getJoinBlock());
		}
		buff.append(",LbpmProcessDefinition process");
		hqlInfo.setJoinBlock(buff.toString());
		String whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "process.fdTemplateId=lbpmTemplate.fdId and process.fdIsCurrentVersion= :fdIsCurrentVersion and lbpmTemplate.fdType = '3' ");
		hqlInfo.setParameter("fdIsCurrentVersion",Boolean.TRUE);
		hqlInfo.setWhereBlock(whereBlock);
		// The default newest-id-first order applies only when buildPageHQLInfo left no order,
		// meaning no orderby was sent or the one sent failed the pattern check.
		if (StringUtil.isNull(hqlInfo.getOrderBy())) {
			hqlInfo.setOrderBy("lbpmTemplate.fdId desc");
		}
		buildRange(request,hqlInfo);
	}
	
	/**
	 * Narrows the query to the modules, categories and templates chosen on the page. The three
	 * ";"-separated parameters are read as parallel lists in which a single space means "not set".
	 * Index i is used for all three lists, so cateIds and templateIds must be present and have at
	 * least as many entries as modelNames. Entries without a configured flow definition or
	 * template model name are ignored.
	 */
	private void buildRange(HttpServletRequest request,HQLInfo hqlInfo)throws Exception{
		String modelNames=request.getParameter("modelNames");
		if(StringUtil.isNotNull(modelNames)){
			String cateIds=request.getParameter("cateIds");
			String templateIds=request.getParameter("templateIds");
			String[] _modelNames=modelNames.split(";");
			String[] _cateIds=cateIds.split(";");
			String[] _templateIds=templateIds.split(";");
			List<String> __modelNames=new ArrayList<String>();
			List<String> __templateIds=new ArrayList<String>();
			Map<String,List<String>> __cateIds=new HashMap<String,List<String>>();
			for(int i=0;i<_modelNames.length;i++){
				// A blank module entry is skipped, even when its category or template positions
				// hold values.
				if(" ".equals(_modelNames[i])){
					continue;
				}
				SysCfgFlowDef sysCfgFlowDef=SysConfigs.getInstance().getFlowDefByMain(_modelNames[i]);
				if(sysCfgFlowDef!=null&&!StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())){
					String templateModelName=sysCfgFlowDef.getTemplateModelName();
					// Per entry: no category and no template selects the whole template model; a
					// category without a template collects the category id under that model; both
					// set adds the template id. A template without a category matches no branch
					// and is dropped.
					if(" ".equals(_cateIds[i])&&" ".equals(_templateIds[i])){
						__modelNames.add(templateModelName);
					}else if(!" ".equals(_cateIds[i])&&" ".equals(_templateIds[i])){
						if(!__cateIds.containsKey(templateModelName)){
							List<String> list=new ArrayList<String>();
							list.add(_cateIds[i]);
							__cateIds.put(templateModelName, list);
						}else{
							__cateIds.get(templateModelName).add(_cateIds[i]);
						}
					}else if(!" ".equals(_cateIds[i])&&!" ".equals(_templateIds[i])){
						__templateIds.add(_templateIds[i]);
					}
				}
			}
			// Category choices are turned into template ids here, so the final clause only needs a
			// model-name list and an id list.
			if(!__cateIds.isEmpty()){
				for(String key:__cateIds.keySet()){
					// A model already selected as a whole needs no category lookup, and a model
					// that is neither a simple-category nor a global-category class cannot be
					// searched by hierarchy, so both cases are skipped.
					if(__modelNames.contains(key)||(!isSimpleCategory(key) && !isGlobalCategory(key))){
						continue;
					}
					// Global-category templates reach their hierarchy through docCategory, while
					// simple-category models carry fdHierarchyId themselves, giving
					// "alias.docCategory.fdHierarchyId" or "alias.fdHierarchyId".
					String categoryProperty = ".docCategory";
					if(isSimpleCategory(key)){
						categoryProperty = "";
					}
					// Query over the template model itself, selecting fdId and using the name
					// ModelUtil returns for the model as the alias in both the select and the
					// where block.
					HQLInfo info=new HQLInfo();
					info.setModelName(key);
					String tableName=ModelUtil.getModelTableName(key);
					info.setSelectBlock(tableName+".fdId");
					String fdHierarchyIdFiled=tableName+categoryProperty+".fdHierarchyId";
					String where="";
					List<String> ___cateIds=__cateIds.get(key);
					// Builds one "like" test per category, joined by " or ", each with its own
					// parameter; ids c1 and c2 give "f like :cateId0 or f like :cateId1" bound to
					// "%c1%" and "%c2%", so any record whose hierarchy id contains a chosen id
					// matches.
					for(int i=0;i<___cateIds.size();i++){
						where+=fdHierarchyIdFiled + " like :cateId"+i;
						info.setParameter("cateId"+i, "%"+___cateIds.get(i)+"%");
						if(i<___cateIds.size()-1){
							where+=" or ";
						}
					}
					info.setWhereBlock(where);
					List<String> templates=(List<String>) getServiceImp(request).findValue(info);
					// The found template ids are merged through ArrayUtil.concatTwoList with
					// __templateIds, the list that the IN clause below is built from.
					ArrayUtil.concatTwoList(templates, __templateIds);
				}
			}
			String whereBlock=hqlInfo.getWhereBlock();
			// The range is written as one parenthesized group: "(lbpmTemplate.fdModelName in
			// (:fdModelName) or (IN on fdModelId))" when both lists have entries, and "( (IN on
			// fdModelId))" when only ids do. The closing parenthesis is added only when one of
			// them was opened.
			if(!ArrayUtil.isEmpty(__modelNames)){
				whereBlock=StringUtil.linkString(whereBlock, " and ", "(lbpmTemplate.fdModelName in (:fdModelName)");
				hqlInfo.setParameter("fdModelName", __modelNames);
			}
			if(!ArrayUtil.isEmpty(__templateIds)){
				if(!ArrayUtil.isEmpty(__modelNames)){
					whereBlock=StringUtil.linkString(whereBlock, " or ", "");
				}else{
					whereBlock=StringUtil.linkString(whereBlock, " and ", "( ");
				}
				// Template ids are compared with lbpmTemplate.fdModelId, since they are ids of the
				// owning template or category records, not LbpmTemplate ids.
				whereBlock+="("+HQLUtil.buildLogicIN("lbpmTemplate.fdModelId", __templateIds)+")";
			}
			if(!ArrayUtil.isEmpty(__modelNames)||!ArrayUtil.isEmpty(__templateIds)){
				whereBlock+=")";
			}
			hqlInfo.setWhereBlock(whereBlock);
		}
	}

	/**
	 * Builds the paging and sorting part of a list query. pageno defaults to 0 and rowsize to the
	 * configured row size; text that is not a number makes parseInt throw, which the list methods
	 * catch and report. An orderby failing the pattern becomes null, and ordertype "down" in any
	 * case appends " desc".
	 */
	private HQLInfo buildPageHQLInfo(HttpServletRequest request) {
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String orderby = request.getParameter("orderby");
		if (orderby != null && !ORDER_BY_PATTERN.matcher(orderby.trim()).matches()) {
			orderby = null;
		}
		String ordertype = request.getParameter("ordertype");
		boolean isReserve = false;
		if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
			isReserve = true;
		}
		int pageno = 0;
		int rowsize = SysConfigParameters.getRowSize();
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// " desc" is added to the whole text, so orderby "a,b" with ordertype "down" gives "a,b
		// desc", which reverses only the last column.
		if (isReserve && orderby != null) {
			orderby += " desc";
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return hqlInfo;
	}
	
	/**
	 * Renames nodes for the selected ids through the service. A request that is not POST is turned
	 * into an UnexpectedRequestException and reported as failure. With no selection, the service
	 * is not called and the result is success.
	 */
	public ActionForward updateNodeName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response
			) throws Exception {
		TimeCounter.logCurrentTime("Action-disableall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.updateNodeName")+")");
			}
			// getParameterValues returns null when nothing was selected, so this check is the only
			// guard before the service call.
			if(ids != null){
				getServiceImp(request).updateNodeName(ids, request);	
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// The return page is saved with button 1 on both outcomes, so the success and failure
		// views show the same messages.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
			1).save(request);
		TimeCounter.logCurrentTime("Action-disableall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	/**
	 * Same POST check and flow as updateNodeName, for handler names; the selected ids come from
	 * the same "List_Selected" field.
	 */
	public ActionForward updateHandlerName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response
			) throws Exception {
		TimeCounter.logCurrentTime("Action-disableall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.updateHandlerName")+")");
			}
			if(ids != null){
				getServiceImp(request).updateHandlerName(ids, request);	
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
			1).save(request);
		TimeCounter.logCurrentTime("Action-disableall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}


	/**
	 * Same flow, calling the service's fingerprint update with the selected node ids.
	 */
	public ActionForward updateFingerPrint(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response
			) throws Exception {
		TimeCounter.logCurrentTime("Action-disableall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.updateFingerPrint")+")");
			}
			if(ids != null){
				getServiceImp(request).updateFingerPrint(ids, request);	
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
			1).save(request);
		TimeCounter.logCurrentTime("Action-disableall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	/**
	 * Same flow, calling the service's face-print update with the selected node ids.
	 */
	public ActionForward updateFacePrint(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response
			) throws Exception {
		TimeCounter.logCurrentTime("Action-disableall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.updateFacePrint")+")");
			}
			if(ids != null){
				getServiceImp(request).updateFacePrint(ids, request);	
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
			1).save(request);
		TimeCounter.logCurrentTime("Action-disableall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	/**
	 * Same flow for timeout settings; the service receives the whole request, so any timeout
	 * values it reads come from there.
	 */
	public ActionForward updateNodeTimeout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response
			) throws Exception {
		TimeCounter.logCurrentTime("Action-disableall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.updateNodeTmeout")+")");
			}
			if(ids != null){
				getServiceImp(request).updateNodeTimeout(ids, request);	
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
			1).save(request);
		TimeCounter.logCurrentTime("Action-disableall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	
	/**
	 * Recalculates statistics and does not check the HTTP method. Cost time is recalculated only
	 * when the cIsCostTime checkbox was sent as "on"; efficiency is then recalculated either for
	 * the templates in the chosen range or for everything.
	 */
	public ActionForward updateCostTimeData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-disableall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String strIsCostTime = request.getParameter("cIsCostTime");
			request.getParameter("templateId");
				
			// The three recalculations run in order: process, history work items, audit notes. An
			// exception in one stops the rest, including the efficiency step, and becomes an error
			// message.
			if (strIsCostTime != null && "on".equals(strIsCostTime)) {
				ILbpmCostTimeService lbpmCostTimeService = this
						.getLbpmCostTimeServiceImp(request);
				lbpmCostTimeService.updateCostTimeOfProcess();
				lbpmCostTimeService.updateCostTimeOfHistoryWorkitem();
				lbpmCostTimeService.updateCostTimeOfAuditNote();
			}

			ILbpmEfficiencyService lbpmEfficiencyService = this.getLbpmEfficiencyServiceImp();
			String modelNames=request.getParameter("modelNames");
			// With a module range, only LbpmTemplate fdIds matching buildRange are recalculated;
			// no process join is added here, so the current-version condition used by the listings
			// does not apply.
			if(StringUtil.isNotNull(modelNames)){
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setModelName(LbpmTemplate.class.getName());
				hqlInfo.setSelectBlock("fdId");
				this.buildRange(request, hqlInfo);
				List<String> value=(List<String>) getServiceImp(request).findValue(hqlInfo);
				// An empty result skips the update instead of falling back to the no-argument
				// call, so a range that matches nothing changes nothing.
				if(!ArrayUtil.isEmpty(value)){
					lbpmEfficiencyService.updateEfficiencyOfProcess(value.toArray(new String[value.size()]));
				}
			}else{
				// Without a module range, efficiency is recalculated through the no-argument
				// service call.
				lbpmEfficiencyService.updateEfficiencyOfProcess();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		TimeCounter.logCurrentTime("Action-disableall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	public ActionForward updateNotifyType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response
			) throws Exception {
		TimeCounter.logCurrentTime("Action-disableall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin")+"("+ResourceUtil
						.getString("sys-lbpmservice-support:lbpmTools.notifyType")+")");
			}
			if(ids != null){
				getServiceImp(request).updateNotifyType(ids, request);	
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		TimeCounter.logCurrentTime("Action-disableall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	/**
	 * Recalculates work-time data between startDate and endDate, parsed with the pattern
	 * "yyyy-MM-dd HH:mm". Text in another layout makes parse throw, which becomes an error
	 * message; if either date is missing, nothing runs and success is reported. The service bean
	 * is looked up on every call instead of being cached.
	 */
	public ActionForward updateWorkTimeData(ActionMapping mapping, 
			ActionForm form, HttpServletRequest request, 
			HttpServletResponse response) throws Exception {
		
		TimeCounter.logCurrentTime("Action-disableall", true, getClass());
		KmssMessages messages = new KmssMessages();
		String strStartDate = request.getParameter("startDate");
		String strEndDate = request.getParameter("endDate");
		try{
		ILbpmWorkTimeUpdateService lbpmWorkTimeUpdateService = (ILbpmWorkTimeUpdateService) getBean("lbpmWorkTimeUpdateService");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Both dates are parsed before the call, so a bad end date stops the update even when the
		// start date is valid.
		if(strStartDate != null && strEndDate != null){
			lbpmWorkTimeUpdateService.update(sdf.parse(strStartDate), sdf.parse(strEndDate));
		}
		
		}catch (Exception e){
			
			messages.addError(e);
			
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				1).save(request);
		TimeCounter.logCurrentTime("Action-disableall", false, getClass());
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("success", mapping, form, request, response);
		}	
		
		
	}
	
	
}
