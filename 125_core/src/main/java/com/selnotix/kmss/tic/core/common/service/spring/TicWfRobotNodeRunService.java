/*
 * Runs a workflow robot node that calls an integration function and writes the outcome back to the
 * process document. execute reads the node's JSON configuration and takes one of three paths: a
 * form REST call through the middleware, one function call per detail-table row, or a single call
 * for the whole document. executeFunc maps form values to input JSON, runs the function, decides
 * success from configured return keys, copies outputs into form fields and saves a log record.
 * Every path ends by publishing that log as an InterfaceLogEvent through publishLog.
 */
package com.selnotix.kmss.tic.core.common.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.formula.parser.FormulaParserByJS;
import com.selnotix.kmss.sys.formula.parser.JSONForumlaProvider;
import com.selnotix.kmss.sys.lbpmext.event.InterfaceLogEvent;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.workflow.engine.INodeServiceActionResult;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;
import com.selnotix.kmss.sys.workflow.support.oa.robot.interfaces.ISysWfRobotNodeService;
import com.selnotix.kmss.sys.workflow.support.oa.robot.support.AbstractRobotNodeServiceImp;
import com.selnotix.kmss.tic.core.common.exception.TicBusionessException;
import com.selnotix.kmss.tic.core.common.exception.TicProcedureException;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;
import com.selnotix.kmss.tic.core.common.service.ITicCoreTransSettService;
import com.selnotix.kmss.tic.core.common.util.TicCommonUtil;
import com.selnotix.kmss.tic.core.log.constant.TicCoreLogConstant;
import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogMainService;
import com.selnotix.kmss.tic.core.middleware.TicMiddlewareService;
import com.selnotix.kmss.tic.core.util.RecursionUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

public class TicWfRobotNodeRunService extends AbstractRobotNodeServiceImp implements ISysWfRobotNodeService{
	
	private static Log logger = LogFactory.getLog(TicWfRobotNodeRunService.class);

	@Override
	public INodeServiceActionResult execute(WorkflowEngineContext context, SysWfNode node) throws Exception {
		ITicCoreLogMainService ticCoreLogMainService=(ITicCoreLogMainService) SpringBeanUtil.getBean("ticCoreLogMainService");
		ISysMetadataParser sysMetadataParser=(ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
		IBaseModel mainModel=context.getMainModel();
		String cfgContent=getConfigContent(context, node);
		JSONObject cfgJo=JSON.parseObject(cfgContent);
		String xformRest=cfgJo.getString("xformRest");
		String funcId=cfgJo.getString("fdFunctionId");
		JSONObject splitTableExeFunc=cfgJo.getJSONObject("splitTableExeFunc");
		TicMiddlewareService ticMiddlewareService=(TicMiddlewareService) SpringBeanUtil.getBean("ticMiddlewareService");
		// Only the exact string "true" selects the REST path; a missing key or any other value
		// falls through to the function path.
		if("true".equals(xformRest)){
			/**
			 * 表单组件
			 */
			TicCoreLogMain ticLog=new TicCoreLogMain();
			ticLog.setFdExecSource(TicCoreLogConstant.TIC_CORE_LOG_SOURCE_ROBOT.toString());
			JSONArray xformParams=cfgJo.getJSONArray("xformParams");
			// The true flag asks fastjson for an ordered object, so input keys keep the order they
			// were built in.
			JSONObject modelJo=new JSONObject(true);
			FormulaParser oldFormulaParser=FormulaParser.getInstance(mainModel);
			// A null table id means the xformParams mapping is not limited to one detail table.
			RecursionUtil.recursionPaseFormArrayJsonTransModelJson(xformParams, modelJo, oldFormulaParser, null);
			ticLog.setFdImportParOri(modelJo.toJSONString());
			String result=ticMiddlewareService.executeRest(modelJo, funcId, ticLog);
			ticLog.setFdExportParOri(result);
			// The middleware may already have set an error flag on the log; "0" is written only
			// when it left the flag empty.
			if(StringUtil.isNull(ticLog.getFdIsErr())){
				ticLog.setFdIsErr("0");
			}
			ticCoreLogMainService.saveTicCoreLogMain(ticLog);
			this.publishLog(ticLog, node);
			return getDefaultActionResult(context, node);
		}else{
			// Detail splitting needs the main model to be an extend-data model, since it is cast
			// without a check.
			if(splitTableExeFunc!=null && "true".equals(splitTableExeFunc.getString("isEnable"))){
				
					IExtendDataModel extendDataModel=(IExtendDataModel) mainModel;
					/**
					 * 明细表拆分
					 */
					ExtendDataModelInfo extendDataModelInfo = extendDataModel.getExtendDataModelInfo();
					Map<String, Object> modelData = extendDataModelInfo.getModelData();
					String hidden_value = splitTableExeFunc.getString("hidden_value");
					// The first and last characters of hidden_value are stripped, then anything
					// from the first dot onward, so "$tab.col$" gives the table key "tab".
					String key=hidden_value.substring(1,hidden_value.length()-1);
					if(key.contains(".")){
						key=key.substring(0,key.indexOf("."));
					}
					// A null list for this key would fail in the loop below; an empty list makes
					// no function calls at all.
					List<Map<String, Object>> detailList =(List<Map<String, Object>>) modelData.get(key);
					try {
						for (Map<String, Object> detailMap : detailList) {
							List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
							list.add(detailMap);
							// The table entry briefly holds only the current row, so formulas that
							// read the detail table see that single row.
							modelData.put(key, list);
							this.executeFunc(key,extendDataModel, cfgJo, sysMetadataParser, ticMiddlewareService, ticCoreLogMainService, context, node);
						}
					} finally {
						// Runs even when a row's call throws, putting the full row list back; rows
						// after a failing one are not processed.
						modelData.put(key,detailList);
					}
					
				
			}else{
				this.executeFunc(null, mainModel, cfgJo, sysMetadataParser, ticMiddlewareService, ticCoreLogMainService, context, node);
			}
			return getDefaultActionResult(context, node);
		}
		
	}

	/**
	 * tableId, when set, narrows input mapping to that detail table. The log record passes through
	 * every branch and is always published in the finally block, whatever the outcome.
	 */
	private void executeFunc(String tableId,IBaseModel mainModel, JSONObject cfgJo,
			ISysMetadataParser sysMetadataParser,TicMiddlewareService ticMiddlewareService,ITicCoreLogMainService ticCoreLogMainService,WorkflowEngineContext context, SysWfNode node) throws Exception {
		TicCoreLogMain ticLog=new TicCoreLogMain();
		ticLog.setFdExecSource(TicCoreLogConstant.TIC_CORE_LOG_SOURCE_ROBOT.toString());
		String funcId=cfgJo.getString("fdFunctionId");
		try {
			FormulaParser oldFormulaParser=FormulaParser.getInstance(mainModel);
			// The underscore-suffixed keys take precedence; the plain names are only a fallback.
			JSONArray cfImportJo=cfgJo.getJSONArray("import_");
			if(cfImportJo==null){
				cfImportJo=cfgJo.getJSONArray("import");
			}
			JSONArray cfExportJo=cfgJo.getJSONArray("export_");
			if(cfExportJo==null){
				cfExportJo=cfgJo.getJSONArray("export");
			}
			JSONObject modelJo=new JSONObject(true);
			ITicCoreTransSettService ticCoreTransSettService=(ITicCoreTransSettService) SpringBeanUtil.getBean("ticCoreTransSettService");
			// The function settings supply the log metadata and the return-value rules used below.
			TicCoreTransSett transSett=(TicCoreTransSett) ticCoreTransSettService.findByPrimaryKey(funcId);
			/*
			 * 日志加入必要信息
			 * */
			ticLog.setFdAppType(transSett.getFdAppType());
			ticLog.setFdLogType(transSett.getFdFuncType());
			ticLog.setFuncName(transSett.getFdName());
			ticLog.setFdStartTime(new Date());
			ticLog.setFuncId(funcId);
			RecursionUtil.recursionPaseFormArrayJsonTransModelJson(cfImportJo, modelJo, oldFormulaParser,tableId);
			String transFuncJsonrtn=ticMiddlewareService.executeByRobotNode(modelJo, transSett, ticLog);
			ticLog.setFdExportParTrans(transFuncJsonrtn);
			// An empty or null result skips every success check and is treated as a procedure
			// error in the else branch.
			if(StringUtil.isNotNull(transFuncJsonrtn)){
				boolean isContinue=false;//是否继续执行下面步骤
				// This parser reads the function's JSON result and is used to fill export fields
				// and the business-exception field.
				FormulaParser oldOutformulaParser=FormulaParser.getInstance(net.sf.json.JSONObject.fromObject(transFuncJsonrtn),new JSONForumlaProvider(), null);
				/*
				 * 存在返回键值
				 * */
				String fdReturnValueKey=transSett.getFdReturnValue();
				// With no return key configured, the call counts as successful without inspecting
				// the result.
				if(StringUtil.isNotNull(fdReturnValueKey)){
					String fdSuccess=transSett.getFdSuccess();
					String fdFail=transSett.getFdFail();
					/*
					 *如果返回值 成功和失败都不存在，默认成功 
					 *
					 * */
					if(!StringUtil.isNotNull(fdSuccess) && !StringUtil.isNotNull(fdFail)){
						/*
						 * 成功
						 * */
						ticLog.setFdIsErr("0");
						isContinue=true;
					}else{
						/*
						 * 校验返回值是否正确
						 * */
						FormulaParserByJS formulaParser = FormulaParserByJS.getInstance(net.sf.json.JSONObject.fromObject(transFuncJsonrtn));
						// The return key is wrapped in dollar signs to form a value expression
						// against the result JSON.
						Object valueObj=formulaParser.parseValueScript("$"+fdReturnValueKey+"$");
						String value=null;
						if(valueObj!=null){
							value=valueObj.toString();
						}
						boolean isSuccess=true;
						// Outcomes: empty value with no success code succeeds; empty value with a
						// success code but no fail code fails. With both codes set, empty or
						// unmatched values stay successful, e.g. success "1", fail "0", value "2"
						// succeeds.
						if(StringUtil.isNull(value)){
							if(StringUtil.isNull(fdSuccess)){
								isSuccess=true;
							}else{
								if(StringUtil.isNull(fdFail)){
									isSuccess=false;
								}
							}
						}else{
							if(value.equals(fdSuccess)){
								isSuccess=true;
							}else{
								if(StringUtil.isNull(fdFail)){
									isSuccess=false;
								}else{
									if(value.equals(fdFail)){
										isSuccess=false;
									}
								}
							}
						}
						// Error flag "2" marks a failed return-value check, distinct from "1" used
						// for empty results and exceptions.
						if(isSuccess){
							isContinue=true;
							ticLog.setFdIsErr("0");
						}else{
							ticLog.setFdIsErr("2");
							/**
							 * 默认业务异常写入配置的隐藏域
							 * */
							JSONObject businessException=cfgJo.getJSONObject("businessException");
							if(businessException!=null){
								Boolean isStop=businessException.getBoolean("isStop");
								// A thrown business exception skips the export mapping and is
								// logged by the first catch clause.
								if(isStop){
									throw new TicBusionessException("[TIC业务异常]from tic business exception;func return json value:"+transFuncJsonrtn);
								}else{
									isContinue=true;
									String hiddenValue=businessException.getString("hidden_value");
									String fieldValue=businessException.getString("hidden_field_value");
									// Like the detail key, the surrounding delimiter characters
									// are removed before the field is written.
									hiddenValue=hiddenValue.substring(1,hiddenValue.length()-1);
									Object fieldRealValue=oldOutformulaParser.parseValueScript(fieldValue);
									sysMetadataParser.setFieldValue(mainModel, hiddenValue, fieldRealValue);
								}
							}else{
								// Without businessException settings, a failed check is logged as
								// success and processing continues.
								isContinue=true;
								ticLog.setFdIsErr("0");
							}
						}
					}
					/*
					 * 如果异常 继续执行
					 * */
					if(isContinue){
						// Exports run only after a success or a non-stopping business failure, and
						// the log is saved here rather than on the earlier failing paths.
						RecursionUtil.paseCfExportToForm(cfExportJo, oldOutformulaParser, sysMetadataParser, mainModel);
						ticCoreLogMainService.saveTicCoreLogMain(ticLog);
					}
				}else{
					/*
					 * 不存在成功失败判定 默认成功
					 * */
					RecursionUtil.paseCfExportToForm(cfExportJo, oldOutformulaParser, sysMetadataParser, mainModel);
					ticCoreLogMainService.saveTicCoreLogMain(ticLog);
				}
			}else{
				/*
				 * 当执行返回值为空，默认流程明细异常
				 * 当procedureException为空，抛出异常
				 * */
				ticLog.setFdIsErr("1");
				// A plain Exception thrown here is caught by the second catch clause below, which
				// then applies procedureException again.
				JSONObject procedureException=cfgJo.getJSONObject("procedureException");
				if(procedureException==null){
					throw new Exception("tic函数返回值为空");
				}
				Boolean isStop=procedureException.getBoolean("isStop");
				// When not stopping, the configured field_value is written as a literal string,
				// not evaluated as a formula.
				if(isStop){
					throw new Exception("tic函数返回值为空");
				}else{
					String hiddenValue=procedureException.getString("hidden_value");
					String fieldValue=procedureException.getString("field_value");
					hiddenValue=hiddenValue.substring(1,hiddenValue.length()-1);
					sysMetadataParser.setFieldValue(mainModel, hiddenValue, fieldValue);
					ticCoreLogMainService.saveTicCoreLogMain(ticLog);
				}
			}
		} catch (TicBusionessException e) {
			// Saves the log before rethrowing, because this clause bypasses the generic handler
			// below.
			ticLog.setFdMessages(TicCommonUtil.getExceptionToString(e));
			ticCoreLogMainService.saveTicCoreLogMain(ticLog);
			throw e;
		} catch (Exception e) {
			// Any other failure, including the empty-result exceptions above, is logged with flag
			// "1" and saved before deciding whether to stop.
			logger.error("执行报错", e);
			/*
			 * 流程部分异常
			 * 当procedureException为空，向上抛出异常
			 * */
			ticLog.setFdMessages(TicCommonUtil.getExceptionToString(e));
			ticLog.setFdIsErr("1");
			ticCoreLogMainService.saveTicCoreLogMain(ticLog);
			// With no procedureException settings, or isStop true, the error is wrapped in
			// TicProcedureException and rethrown; otherwise the field is set and the node
			// continues.
			JSONObject procedureException=cfgJo.getJSONObject("procedureException");
			if(procedureException!=null){
				Boolean isStop=procedureException.getBoolean("isStop");
				if(isStop){
					throw new TicProcedureException("[TIC程序异常]from tic procedure exception", e);
				}else{
					String hiddenValue=procedureException.getString("hidden_value");
					String fieldValue=procedureException.getString("field_value");
					hiddenValue=hiddenValue.substring(1,hiddenValue.length()-1);
					sysMetadataParser.setFieldValue(mainModel, hiddenValue, fieldValue);
				}
			}else{
				throw new TicProcedureException("[TIC程序异常]from tic procedure exception", e);
			}
		}finally{
			// Publishing in finally means every outcome, thrown or not, produces a monitoring
			// event.
			this.publishLog(ticLog, node);
		}
		
	}

	
	/**
	 * 发布集成监控日志
	 */
	private void publishLog(TicCoreLogMain ticLog,
			SysWfNode node) {
		/**
		 * 监听异常日志事件
		 */
		ApplicationContext applicationContext = SpringBeanUtil
				.getApplicationContext();
		// 异常事件对象
		InterfaceLogEvent event = new InterfaceLogEvent(
				applicationContext);

		// The event pairs the log's original and transformed parameters for both the outgoing
		// request and the returned data.
		event.setFuncOutgoingParam(ticLog.getFdImportParOri());//对应源集成接口传出参数
		event.setFormOutgoingParam(ticLog.getFdImportParTrans());//对应转换后传出参数
		event.setFormReturnParam(ticLog.getFdExportParTrans());//对应转换后的 传进参数
		event.setFuncReturnParam(ticLog.getFdExportParOri());//对应源集成接口返回参数
		event.setTransferDesc(ticLog.getFuncName());//集成函数名字
		event.setLbpmNodeId(node.getFdId());//运行时节点id
		event.setLbpmFactNodeId(node.getFdFactNodeId());//设计时节点ID
		event.setFdModelId(node.getFdProcess().getFdModelId());
		event.setFdModelName(node.getFdProcess().getFdModelName());
		
		
		event.setTransferSystem(ticLog.getFdAppType());
		
		event.setInterfaceAddress(ticLog.getFdUrl());
		event.setExcutBeginTime(ticLog.getFdStartTime());
		// End time is taken at publishing, so it includes the time spent saving the log.
		event.setExcutEntTime(new Date());
		event.setTimeConsuming(ticLog.getFdTimeConsumingOrg());
		event.setLbpmProcessId(node.getFdProcess().getFdId());
		node.getFdProcess().getFdModelName();
		// The result is the log's error flag as set by the caller, which may still be empty if no
		// branch set it.
		event.setTransferResult(ticLog.getFdIsErr());
		logger.debug("记录流程接口调用日志："+ticLog.getFuncName()+"，流程实例ID："+node.getFdProcess().getFdId());
		// Publishing goes through the Spring application context, so any registered listeners for
		// this event receive it.
		applicationContext.publishEvent(event);
	
	}
	
}
