/*
 * Starts one or more new workflow documents in another module as a follow-on to the running
 * process. handleEvent parses the event parameter into a SeriesProcessConfiguration, resolves
 * candidate drafters, keeps only org type 8, and works out how many documents to start. For each
 * drafter, StartSeriesProcess.execute switches to that user and fills a RequestContext with
 * process, create and form parameters. It then initializes the target module's form, copies
 * attachments from the main document, and adds and flushes the new document. An exception for any
 * drafter is logged and rethrown, so the drafters after it are not processed.
 */
package com.selnotix.kmss.sys.lbpmservice.event.seriesprocess;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.event.LowestOrdered;
import com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration.Paramenter;
import com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration.SeriesProcessConfiguration;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.operation.drafter.DrafterSubmitParameterUtils;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCoreService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.base.service.controls.relevance.ISysFormRelevanceService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 启动串联流程事件
 * 
 */
public class StartSeriesProcessListener
		implements IEventListener, LowestOrdered {

	private static final Logger logger = LoggerFactory
			.getLogger(StartSeriesProcessListener.class);

	/**
	 * Used by execute to run the whole creation as the resolved person; it is set only through its
	 * setter, so handleEvent fails with a NullPointerException if it was never injected.
	 */
	private IBackgroundAuthService backgroundAuthService;

	/**
	 * Used only to clone attachments of the main document into the new document's form.
	 */
	private ISysAttachmentService sysAttachmentService;

	/**
	 * Key in the temp-parameter map under which the current process instance id is passed to the
	 * new document's process.
	 */
	final static String SERIES_PROCESS_PARENT_ID = "seriesProcessParentId";

	/**
	 * Key in the same temp-parameter map carrying the configuration's skip-draft-node flag.
	 */
	final static String SERIES_PROCESS_IS_SKIP_DRAFT_NODE = "seriesProcessIsSkipDraftNode";

	/**
	 * Used by getFieldExpressionValue to read the dict model and sub-table values of the main
	 * document.
	 */
	private ISysMetadataParser sysMetadataParser;

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {

		if (logger.isDebugEnabled())
			logger.debug(parameter);

		SeriesProcessConfiguration config = new SeriesProcessConfiguration(
				parameter);

		List<SysOrgElement> drafters = getDrafters(execution, config);

		// The count never exceeds drafters.size(), so the drafters.get(i) call below stays in
		// range.
		int count = getStartCount(config, drafters);

		if (logger.isInfoEnabled())
			logger.debug("需要启动串联流程数为：" + count);

		// With count type ONE only the first drafter in the list is used; the order of the list
		// decides who that is.
		for (int i = 0; i < count; i++) {
			try {

				SysOrgElement element = drafters.get(i);

				new StartSeriesProcess().execute(execution, config, element);

			} catch (Exception e) {

				logger.error("启动串联流程出错，回滚事务 process id = "
						+ execution.getProcessInstance().getFdId(), e);

				// Rethrowing ends the loop, so later drafters are skipped and the failure reaches
				// the caller of handleEvent.
				throw e;
			}
		}
	}

	/**
	 * 获取起草者对象的集合
	 * 
	 * @param context
	 * @param configuration
	 * @return
	 * @throws Exception
	 */
	private List<SysOrgElement> getDrafters(EventExecutionContext context,
			SeriesProcessConfiguration configuration) throws Exception {

			List<SysOrgElement> drafters = new ArrayList<>();

			SeriesProcessConfiguration.Identity identity = configuration.getIdentity();

			String values = identity.getValues();

			// The identity type decides where drafters come from; a type not handled here leaves
			// the list empty, which makes the start count zero.
			switch (identity.getType()) {
			case DRAFTSMAN:

				// The main model must implement IBaseCreateInfoModel or this cast throws a
				// ClassCastException.
				drafters.add(
						((IBaseCreateInfoModel) context.getMainModel()).getDocCreator());

				break;
			case PRE_HANDLER:
				// The previous handler id is read from the execute parameters' temp map under the
				// key previousHandlerId.
				String handlerId = (String)context.getExecuteParameters().getTempParameters().get("previousHandlerId");
				drafters.add(context.getServiceManager().getOrgParseService().findByPrimaryKey(handlerId));
				
				break;
			case ORG_ELEMENT:
				// Assert.hasLength throws an IllegalArgumentException when the configured values
				// are null or empty.
				Assert.hasLength(values);
				// Ids may be separated by semicolons or commas, so "a;b,c" yields three ids.
				drafters.addAll(context.getServiceManager().getOrgParseService()
						.findByPrimaryKeys(values.split("[;,]")));

				break;
			case FORMULA:
				Assert.hasLength(values);
				IRuleProvider provider = getRuleProvider(context);
				RuleFact fact = getRuleFact(context);
				fact.setScript(values);

				// The formula is evaluated against the main model; a single element is added as
				// is, and any other result is cast to a collection of elements.
				Object persons = provider.executeRules(fact);

				if (persons instanceof SysOrgElement) {
					drafters.add((SysOrgElement) persons);
				} else {
					drafters.addAll((Collection<SysOrgElement>) persons);
				}

				break;
			}
			
			// Every branch passes through the org-type filter, so only elements of type 8 come
			// back.
			return filterDrafters(drafters);
		
	}

	/**
	 * 过滤对象
	 * 仅保留 人员
	 * @param drafters
	 * @return
	 */
	private List<SysOrgElement> filterDrafters(List<SysOrgElement> drafters) {
		// A null input yields an empty list rather than null, so callers can call size() safely.
		List<SysOrgElement> _drafters = new ArrayList<>();
		if (drafters != null) {
			for (SysOrgElement drafter : drafters) {
				// Only elements whose org type is 8 are kept; for a list holding one type-8
				// element and one element of another type, one element remains.
				if (drafter.getFdOrgType() == 8) {
					_drafters.add(drafter);
				}
			}
			return _drafters;
		}

		return _drafters;
	}

	/**
	 * Fetches a provider for the current execute parameters and registers LbpmFunction on it;
	 * getDrafters and setFormParameter each obtain a new provider this way.
	 */
	protected IRuleProvider getRuleProvider(EventExecutionContext context) {
		IRuleProvider provider = context.getServiceManager().getRuleService()
				.getRuleProvider(context.getExecuteParameters());
		provider.addRuleParser(LbpmFunction.class.getName());
		return provider;
	}

	protected RuleFact getRuleFact(EventExecutionContext context) {
		// 默认为主文档实体
		return new RuleFact(context.getMainModel());
	}

	/**
	 * 获取需要启动的流程数
	 * 
	 * @param configuration
	 * @param drafters
	 * @return
	 */
	private int getStartCount(SeriesProcessConfiguration configuration,
			List<SysOrgElement> drafters) {

		SeriesProcessConfiguration.CountType countType = configuration.getCountType();

		int count = 0;

		switch (countType) {
		case ONE:

			// ONE caps the count at one, so three drafters give 1 and none gives 0; DRAFTSMAN
			// starts one document per drafter.
			count = drafters.size() > 1 ? 1 : drafters.size();
			break;

		case DRAFTSMAN:

			count = drafters.size();
			break;
		}

		return count;
	}

	/**
	 * A person is returned unchanged; any other element is converted by the org parse service, and
	 * a ClassCastException follows if the result is not a person.
	 */
	protected SysOrgPerson format(EventExecutionContext context,
			SysOrgElement element) throws Exception {
		if (element instanceof SysOrgPerson)
			return (SysOrgPerson) element;
		return (SysOrgPerson) context.getServiceManager().getOrgParseService()
				.format(element);
	}

	public void setBackgroundAuthService(
			IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}

	public void setSysAttachmentService(
			ISysAttachmentService sysAttachmentService) {
		this.sysAttachmentService = sysAttachmentService;
	}

	/**
	 * Returns a fixed order value of 0.
	 */
	public int getOrder() {
		return 0;
	}

	public void setSysMetadataParser(ISysMetadataParser sysMetadataParser) {
		this.sysMetadataParser = sysMetadataParser;
	}

	/**
	 * Builds and saves one new document for one drafter; it is an inner class so it can use the
	 * listener's services and helper methods.
	 */
	class StartSeriesProcess {

		/*
		 * 设置流程的自定义参数
		 */
		private void setProcessParameter(EventExecutionContext context,
				SeriesProcessConfiguration configuration,
				RequestContext requestContext) {
			
			// The parent process id and skip flag are stored together in one map under
			// TEMP_PARAMETERS_KEY; the notify level of the current context is then copied as well.
			Map<String, Object> params = new HashMap<>();
			params.put(SERIES_PROCESS_PARENT_ID,
					context.getProcessInstance().getFdId());

			params.put(SERIES_PROCESS_IS_SKIP_DRAFT_NODE,
					configuration.isSkipDraftNode());

			requestContext.setAttribute(
					ILbpmProcessCoreService.TEMP_PARAMETERS_KEY, params);

			/**
			 * 通知级别
			 */
			requestContext.setAttribute("notifyLevel",
					context.getNotifyLevel());
		}

		/*
		 * 初始化创建的参数
		 */
		private void setCreateParameter(SeriesProcessConfiguration.ProcessInfo info,
				RequestContext requestContext) {

			// Parses a query-like string: pairs are split on "&", then on "@", then on "="; for
			// example "a=1&b=2@c=3" sets a=1, b=2 and c=3.
			String paramsStr = info.getCreateParam();

			String[] params = StringUtil.isNull(paramsStr) ? new String[0]
					: paramsStr.split("&");

			for (String paramStr : params) {

				if (paramStr.indexOf("@") != -1) {
					for (String one : paramStr.split("@")) {
						String[] param = one.split("=");
						if (param.length == 2) {
							// A piece without exactly one "=" is ignored, such as "flag" or
							// "x=1=2".
							requestContext.setParameter(param[0], param[1]);
						}
					}
				} else {
					String[] param = paramStr.split("=");
					if (param.length == 2) {
						requestContext.setParameter(param[0], param[1]);
					}
				}
			}
		}

		/*
		 * 设置表单参数
		 */
		private void setFormParameter(SeriesProcessConfiguration configuration,
				RequestContext requestContext, EventExecutionContext context) {

			// The map is attached before it is filled; later puts are still visible through the
			// same reference, and execute reads it back for detail attachments.
			Map<String, Object> values = new HashMap<>();
			requestContext.setAttribute("INIT_MODELDATA_KEY", values);

			// docStatus is "20" when the draft node is skipped and "10" otherwise.
			if (configuration.isSkipDraftNode()) {
				values.put("docStatus", "20");
			} else {
				values.put("docStatus", "10");
			}

			IRuleProvider provider = getRuleProvider(context);
			RuleFact fact = getRuleFact(context);

			// Each parameter is first resolved as a $field$ expression and only falls back to rule
			// evaluation when that yields null, which also happens when the field exists but holds
			// null.
			for (Paramenter paramenter : configuration.getParamenters()) {
				// 获取表达式的值
				String script = paramenter.getExpression().getValue();

				Object value = null;
				/**
				 * 判断是否为字段表达式
				 */
				value = getFieldExpressionValue(context.getMainModel(),script);

				if (value == null) {
					fact.setScript(script);
					value = provider.executeRules(fact);
				}
				/**
				 * 添加需要的表单值
				 */
				if (value != null) {
					String name = paramenter.getName().getValue();
					// The raw value is stored first; the list-property check below may replace it
					// with a list of ids.
					values.put(name, value);
					/**
					 * 根据是否为列表属性进行转换
					 */
					SeriesProcessConfiguration.ProcessInfo info = configuration.getProcessInfo();
					// The target module's dict model is looked up for each non-null value;
					// Assert.notNull throws if the model name is not registered.
					SysDictModel dictModel = SysDataDict.getInstance()
							.getModel(info.getModelName());
					Assert.notNull(dictModel);
					SysDictCommonProperty property = dictModel.getPropertyMap()
							.get(name);
					// For a list property whose type starts with com.selnotix.kmss and whose value
					// is a map, the map's "id" string is split on ";"; for example {"id":"a;b"}
					// becomes ["a","b"]. If the id is empty, the map is kept.
					if (property != null && property instanceof SysDictListProperty) {// 列表属性
						String type = property.getType();
						if (StringUtil.isNotNull(type)
								&& type.startsWith("com.selnotix.kmss") && value instanceof Map) {// 人员
							Map<?, ?> tempVal = (Map<?, ?>) value;
							String ids = (String) tempVal.get("id");
							if (StringUtil.isNotNull(ids)) {
								String[] idArr = ids.split(";");
								List<String> asList = ArrayUtil.asList(idArr);
								values.put(name, asList);
							}
						}
					}
				}

				if (logger.isDebugEnabled()) {
					logger.debug("传递参数数据：name=" + paramenter.getName().getValue()
							+ " | value=" + value);
				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug("开始启动串联流程...\r\n@串联流程启动参数为:\r\n"
						+ "@串联流程表单参数为:" + values);
			}
		}
		
		/**
		 * 
		 * 根据字段表达式，获取对应的表单字段值
		 * 
		 * @param model 主模块对象
		 * @param expression 可能是一个给定的变量名称
		 * @return
		 */
		private Object getFieldExpressionValue(IBaseModel model,String expression) {
			// Only expressions wrapped in "$" are resolved; "$fdName$" becomes the field fdName,
			// and any other expression returns null.
			String fieldName = null;
			if (expression.startsWith("$") && expression.endsWith("$")) {// 字段表达式
				// 判断是否为字段表达式
				fieldName = expression.substring(1, expression.length() - 1);
				try {
					SysDictModel dictModel = sysMetadataParser.getDictModel(model);
					if(dictModel == null) {
						return null;
					}
					ISysFormRelevanceService sysFormRelevanceService = (ISysFormRelevanceService)SpringBeanUtil.getBean("sysFormRelevanceService");
					// A dotted name such as "table.col" addresses a column of a sub-table: the
					// text before the first dot names the table and the rest names the column.
					if (fieldName.indexOf('.') > -1) {// 存在子表字段
						int index = fieldName.indexOf(".");
						String firstPropertyName = fieldName.substring(0, index);
						String subPropertyName = fieldName.substring(index+1);
						SysDictCommonProperty commonProperty = dictModel
								.getPropertyMap().get(firstPropertyName);// 查找面字段
						if(commonProperty instanceof SysDictExtendSubTableProperty){
							Object subTable = sysMetadataParser.getFieldValue(model, firstPropertyName, false);
							// Each row is treated as a map; non-null column values are collected,
							// and relevance columns are formatted first. An empty result returns
							// null.
							if(subTable!=null && subTable instanceof List<?>){
								List<?> subList = (List<?>)subTable;
								List<Object> vs = new ArrayList<Object>();
								for(int i=0;i<subList.size();i++){
									Map<String,Object> row = (Map<String, Object>) subList.get(i);
									Object obj = row.get(subPropertyName);
									if(obj!=null){
										SysDictExtendSubTableProperty sub = (SysDictExtendSubTableProperty)commonProperty;
										SysDictCommonProperty sysDictCommonProperty = sub.getElementDictExtendModel()
												.getPropertyMap().get(subPropertyName);
										if(sysDictCommonProperty!=null 
												&& "relevance".equals(sysDictCommonProperty.getBusinessType())){
											obj = sysFormRelevanceService.formatRelevanceInfo(obj);
										}
										vs.add(obj);
									}
								}
								if(!vs.isEmpty()){
									return vs;
								}
							}
						}
						return null;
					}
					// A plain field must be an extend property and the model must implement
					// IExtendDataModel; otherwise null is returned.
					SysDictCommonProperty commonProperty = dictModel
							.getPropertyMap().get(fieldName);// 查找面字段
					if(!(commonProperty instanceof SysDictExtendProperty)){
						return null;
					}
					if (model instanceof IExtendDataModel) {
						Map<String, Object> m_data = ((IExtendDataModel) model)
								.getExtendDataModelInfo().getModelData();
						Object rtnVal = m_data.get(fieldName);
						if ("relevance".equals(commonProperty.getBusinessType())) {
							rtnVal = sysFormRelevanceService.formatRelevanceInfo(rtnVal);
						}
						return rtnVal;
					}
				} catch (Exception e) {
					// Errors are logged and null is returned, so setFormParameter then evaluates
					// the expression as a rule script.
					logger.error("根据变量id获取表单数据时出错！");
					e.printStackTrace();
				}
			}
			return null;
		}
		
		/*
		 * 设置flow相关参数
		 */
		private void setLbpmFlowParameter(EventExecutionContext context,
				IExtendForm subForm) throws Exception {

			// Copies the flow submit settings from the current execution onto the new form; the
			// form must implement ISysLbpmMainFormAdapter or the cast fails.
			DrafterSubmitParameterUtils
					.setParameter((AbstractExecutionContext) context,
							(ISysLbpmMainFormAdapter) subForm);

		}

		/**
		 * The request context is filled before initFormSetting so the form is initialized from
		 * those parameters. Flow settings come after it because they need the created form, and
		 * attachments are copied before add so they are saved with the document.
		 */
		void execute(final EventExecutionContext context,
				final SeriesProcessConfiguration configuration,
				final SysOrgElement element) throws Exception {
			SysOrgPerson person = format(context, element);

			backgroundAuthService.switchUser(person, new Runner() {

						@Override
						public Object run(Object parameter) throws Exception {
							RequestContext requestContext = new RequestContext();

							SeriesProcessConfiguration.ProcessInfo info = configuration.getProcessInfo();

							/**
							 * 设置流程的自定义参数
							 */
							setProcessParameter(context, configuration,
									requestContext);

							/**
							 * 表单 创建的参数
							 */
							setCreateParameter(info, requestContext);

							/**
							 * 流程运行的表单值
							 */
							setFormParameter(configuration, requestContext,
									context);

							// The target service bean is named by the dict model and must
							// implement IExtendDataService.
							SysDictModel dictModel = SysDataDict.getInstance().getModel(info.getModelName());
							Assert.notNull(dictModel);
							IExtendDataService targetService = (IExtendDataService) SpringBeanUtil
									.getBean(dictModel.getServiceBean());
							
							IExtendForm subForm = targetService
									.initFormSetting(null, requestContext);
							
							/**
							 * Flow 的配置项
							 */
							setLbpmFlowParameter(context, subForm);
							
							/**
							 * 将主文档的附件进行拷贝  到 子文档中
							 */
							if(context.getMainModel() instanceof IAttachment && subForm instanceof IAttachmentForm){
								/**
								 * 拷贝 主文档
								 */
								IAttachmentForm attachmentForm=(IAttachmentForm)subForm;
								// Each attachment parameter maps a main-document attachment key,
								// given by the expression, to a key in the new form, given by the
								// name.
								for (Paramenter paramenter : configuration
										.getAttachmentParamenters()) {
									String key = paramenter.getExpression().getValue();
									// An expression containing both "$" and "." is read as a
									// sub-table field; only the first id in the resulting list is
									// cloned, and its entry is moved to the parameter's name.
									if(key.indexOf("$")!=-1 && key.indexOf(".")!=-1){
										// 子表的附件id
										Object value=getFieldExpressionValue(context.getMainModel(), key);
										String newKey=paramenter.getName().getValue();
										if (value instanceof List<?>) {
											List<?> list = (List<?>) value;
											if(!list.isEmpty()){
												String dkey = (String) list.get(0);
												Map map = sysAttachmentService.getCloneAttachmentMapForModel((IAttachment)context.getMainModel(), info.getModelName(), null, dkey);
												map.put(newKey, map.remove(dkey));
												attachmentForm.getAttachmentForms().putAll(map);
												
											}
										}
									}else{
										// Otherwise the expression is the attachment key itself;
										// for example key "att1" with name "fdFile" stores the
										// cloned entry under "fdFile".
										Map map = sysAttachmentService.getCloneAttachmentMapForModel((IAttachment)context.getMainModel(), info.getModelName(), null, key);
										String newKey=paramenter.getName().getValue();
										map.put(newKey, map.remove(key));
										attachmentForm.getAttachmentForms().putAll(map);
									}
								}
								/**
								 * 拷贝明细表
								 */
								for (Paramenter paramenter : configuration
										.getAttachmentParamenters4DetailAttachment()){
									
									// Detail attachment ids are read from the form-value map built
									// in setFormParameter and cast to a list of strings; each id
									// is cloned under its own key, without renaming.
									String detailAttIdName = paramenter.getName().getValue();
									Map<String, Object> values = ((Map<String, Object>)requestContext.getAttribute("INIT_MODELDATA_KEY"));
									@SuppressWarnings("unchecked")
									List<String> detailAttIdValues = (List<String>)values.get(detailAttIdName);
									if(detailAttIdValues!=null){
										for(int i=0;i<detailAttIdValues.size();i++){
											String key = detailAttIdValues.get(i);
											Map map = sysAttachmentService.getCloneAttachmentMapForModel((IAttachment)context.getMainModel(), info.getModelName(), null, key);
											attachmentForm.getAttachmentForms().putAll(map);
										}
									}
								}
							}else{
								// Reached when the main model is not an IAttachment or the form is
								// not an IAttachmentForm; no attachments are copied and the
								// document is still added.
								logger.warn("模块"+info.getModelName()+"不支持附件");
							}
								
							// The new document is added as the switched user, and the session is
							// then flushed so its writes are sent to the database before
							// switchUser returns.
							targetService.add(subForm, requestContext);

							targetService.getBaseDao().flushHibernateSession();

							if (logger.isDebugEnabled()) {
								logger.debug("串联流程启动完毕！");
							}

							return null;
						}
					}, null);
		}
	}

}
