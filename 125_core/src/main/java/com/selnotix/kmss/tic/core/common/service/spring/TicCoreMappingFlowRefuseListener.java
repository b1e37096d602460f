/*
 * Flow event listener that calls an integration function with values from the flow's main
 * document, logs the call and writes results back to the document. Its JSON parameter holds the
 * function id, an xformRest flag, import/export mappings and the businessException and
 * procedureException settings. The rest path builds input from xformParams and calls executeRest.
 * The other path maps the import, runs the TicCoreTransSett through executeByRobotNode, judges the
 * returned value against fdSuccess/fdFail and maps the export back. Failures either stop the flow
 * by throwing or write a fallback into a field; the main model is saved afterwards, and a log
 * event is published when a node instance exists.
 */
package com.selnotix.kmss.tic.core.common.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.formula.parser.FormulaParserByJS;
import com.selnotix.kmss.sys.formula.parser.JSONForumlaProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpmext.event.InterfaceLogEvent;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.tic.core.common.exception.TicBusionessException;
import com.selnotix.kmss.tic.core.common.exception.TicProcedureException;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;
import com.selnotix.kmss.tic.core.common.service.ITicCoreTransSettService;
import com.selnotix.kmss.tic.core.common.util.TicCommonUtil;
import com.selnotix.kmss.tic.core.log.constant.TicCoreLogConstant;
import com.selnotix.kmss.tic.core.log.model.TicCoreLogMain;
import com.selnotix.kmss.tic.core.log.service.ITicCoreLogMainService;
import com.selnotix.kmss.tic.core.mapping.service.ITicCoreMappingMetaParse;
import com.selnotix.kmss.tic.core.middleware.TicMiddlewareService;
import com.selnotix.kmss.tic.core.util.RecursionUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import org.springframework.context.ApplicationContext;

public class TicCoreMappingFlowRefuseListener implements IEventListener {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		// Services are fetched from Spring on each event rather than injected.
		ITicCoreLogMainService ticCoreLogMainService = (ITicCoreLogMainService) SpringBeanUtil
				.getBean("ticCoreLogMainService");
		ITicCoreMappingMetaParse ticCoreMappingMetaParse = (ITicCoreMappingMetaParse) SpringBeanUtil
				.getBean("ticCoreMappingMetaParse");
		TicCoreLogMain ticLog = new TicCoreLogMain();
		ticLog.setFdExecSource(TicCoreLogConstant.TIC_CORE_LOG_SOURCE_FLOW_EVENT.toString());
		IBaseModel mainModel = execution.getMainModel();
		
		// The parameter must be JSON; a parse failure happens before the try block, so no log or
		// model save takes place.
		JSONObject cfgJo = JSON.parseObject(parameter);

		String funcId = cfgJo.getString("fdFunctionId");
		String xformRest=cfgJo.getString("xformRest");
		try {
			JSONObject modelJo=new JSONObject();
			// Parser over the main document, used to resolve form values when building the
			// function input.
			FormulaParser oldFormulaParser=FormulaParser.getInstance(mainModel);
			TicMiddlewareService ticMiddlewareService=(TicMiddlewareService)SpringBeanUtil.getBean("ticMiddlewareService");
			
			//xform rest方式：按表单参数组装入参后直接调用rest
			if("true".equals(xformRest)){
				JSONArray xformParams = cfgJo.getJSONArray("xformParams");
				RecursionUtil.recursionPaseFormArrayJsonTransModelJson(xformParams, modelJo, oldFormulaParser, null);
				
				ticLog.setFdImportParOri(modelJo.toJSONString());
				String result = ticMiddlewareService.executeRest(modelJo,funcId,ticLog);
				ticLog.setFdExportParOri(result);
				// A flag already set on the log is kept; only an empty flag is marked success
				// ("0").
				if(StringUtil.isNull(ticLog.getFdIsErr())){
					ticLog.setFdIsErr("0");
				}
				ticCoreLogMainService.saveTicCoreLogMain(ticLog);

				// Returning here skips the mapping path, but the finally block still saves the
				// model and publishes the log.
				return ;
			}
			
			// The underscore keys take precedence; the plain keys are read only when those are
			// absent.
			JSONArray cfImportJo = cfgJo.getJSONArray("import_");
			if (cfImportJo == null) {
				cfImportJo = cfgJo.getJSONArray("import");
			}

			JSONArray cfExportJo = cfgJo.getJSONArray("export_");
			if (cfExportJo == null) {
				cfExportJo = cfgJo.getJSONArray("export");
			}

			RecursionUtil.recursionPaseFormArrayJsonTransModelJson(cfImportJo, modelJo, oldFormulaParser, null);

			ITicCoreTransSettService ticCoreTransSettService = (ITicCoreTransSettService) SpringBeanUtil
					.getBean("ticCoreTransSettService");

			TicCoreTransSett transSett = (TicCoreTransSett) ticCoreTransSettService.findByPrimaryKey(funcId);
			// The returned JSON text is stored as the transformed export and drives everything
			// below.
			String transFuncJsonrtn = ticMiddlewareService.executeByRobotNode(modelJo, transSett, ticLog);
			ticLog.setFdExportParTrans(transFuncJsonrtn);

			if(StringUtil.isNotNull(transFuncJsonrtn)){
				boolean isContinue=false;
				// Parser over the returned JSON, used for export mapping and for the business
				// fallback value.
				FormulaParser oldOutformulaParser=FormulaParser.getInstance(net.sf.json.JSONObject.fromObject(transFuncJsonrtn), new JSONForumlaProvider(),
						null);
				String fdReturnValueKey=transSett.getFdReturnValue();
				if (StringUtil.isNotNull(fdReturnValueKey)) {
					// Strips the envelope prefix so the key addresses the returned JSON directly,
					// e.g. "Envelope.Body.result.code" becomes "result.code".
					fdReturnValueKey = fdReturnValueKey.replace("Envelope.Body.", "");
					String fdSuccess = transSett.getFdSuccess();
					String fdFail = transSett.getFdFail();
					boolean isSuccess = true;
					if (StringUtil.isNotNull(fdReturnValueKey)
							&& (StringUtil.isNotNull(fdSuccess) || StringUtil.isNotNull(fdFail))) {
						FormulaParserByJS formulaParser = FormulaParserByJS
								.getInstance(net.sf.json.JSONObject.fromObject(transFuncJsonrtn));
						// The key is wrapped in $...$ and evaluated as an expression against the
						// returned JSON.
						Object valueObj = formulaParser.parseValueScript("$" + fdReturnValueKey + "$");
						String value = null;
						if (valueObj != null) {
							value = valueObj.toString();
						}
						// Decision: an empty value fails only if fdSuccess is set and fdFail is
						// not; a non-empty value succeeds on matching fdSuccess and fails if
						// fdFail is empty or matches. With fdSuccess "0", fdFail "1" and value
						// "2", none of these match, so it stays a success.
						if (StringUtil.isNull(value)) {
							if (StringUtil.isNull(fdSuccess)) {
								isSuccess = true;
							} else if (StringUtil.isNull(fdFail)) {
								isSuccess = false;
							}
						} else {
							if (value.equals(fdSuccess)) {
								isSuccess = true;
							} else if (StringUtil.isNull(fdFail)) {
								isSuccess = false;
							}else if(value.equals(fdFail)){
								isSuccess=false;
							}
						}
						
						if(isSuccess){
							isContinue=true;
							ticLog.setFdIsErr("0");
						}else{
							// Error codes used on the log: "0" success, "1" procedure error, "2"
							// business error.
							ticLog.setFdIsErr("2");
							JSONObject businessException=cfgJo.getJSONObject("businessException");
							if(businessException!=null){
								//是否终止流程
								Boolean isStop=businessException.getBoolean("isStop");
								// Stopping throws TicBusionessException, which the first catch
								// logs and rethrows unchanged.
								if(isStop){
									throw new TicBusionessException("from tic business exception;func return json value:"+transFuncJsonrtn);
								}else{
									isContinue=true;
									String hiddenValue=businessException.getString("hidden_value");
									String fieldValue=businessException.getString("hidden_field_value");
									// Drops the first and last characters to get the field name,
									// e.g. "(abc)" gives "abc".
									hiddenValue=hiddenValue.substring(1, hiddenValue.length()-1);
									// Here the fallback value is evaluated against the returned
									// JSON, unlike the procedure fallback, which writes
									// field_value as given.
									Object fieldRealValue=oldOutformulaParser.parseValueScript(fieldValue);
									ISysMetadataParser sysMetadataParser=(ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
									sysMetadataParser.setFieldValue(mainModel, hiddenValue, fieldRealValue);
								}
							}else{
								// With no businessException setting, a failed check is treated as
								// success and mapping goes on.
								isContinue=true;
								ticLog.setFdIsErr("0");
							}
						}
					} else {
						ticLog.setFdIsErr("0");
						isContinue=true;
					}
					// Also true after a business failure that does not stop, so the export is
					// mapped and the log saved with code "2".
					if(isContinue){
						RecursionUtil.paseCfExportToForm(cfExportJo,oldOutformulaParser,ticCoreMappingMetaParse,mainModel);

						ticCoreLogMainService.saveTicCoreLogMain(ticLog);
					}
				}else{
					// No return-value key configured: the export is mapped without any success
					// check, and the error flag stays as the log already holds it.
					RecursionUtil.paseCfExportToForm(cfExportJo,oldOutformulaParser,ticCoreMappingMetaParse,mainModel);
					ticCoreLogMainService.saveTicCoreLogMain(ticLog);
				}
			}else{
				//函数返回值为空的情况
				ticLog.setFdIsErr("1");
				JSONObject procedureException=cfgJo.getJSONObject("procedureException");
				if(procedureException==null){
					// This exception, like the one below, lands in the generic catch, which marks
					// the log "1" and throws TicProcedureException.
					throw new Exception("tic函数返回值为空");
				}
				Boolean isStop=procedureException.getBoolean("isStop");
				if(isStop){
					throw new Exception("tic函数返回值为空");
				}else{
					String hiddenValue=procedureException.getString("hidden_value");
					String fieldValue=procedureException.getString("field_value");
					hiddenValue=hiddenValue.substring(1, hiddenValue.length()-1);
					// field_value is written to the document as literal text, without evaluation.
					ticCoreMappingMetaParse.setFieldValue(mainModel, hiddenValue, fieldValue);
					ticCoreLogMainService.saveTicCoreLogMain(ticLog);
				}
			}
		} catch (TicBusionessException e) {
			ticLog.setFdMessages(TicCommonUtil.getExceptionToString(e));
			ticCoreLogMainService.saveTicCoreLogMain(ticLog);
			throw e;
		} catch (Exception e) {
			ticLog.setFdMessages(TicCommonUtil.getExceptionToString(e));
			ticLog.setFdIsErr("1");
			ticCoreLogMainService.saveTicCoreLogMain(ticLog);
			JSONObject procedureException=cfgJo.getJSONObject("procedureException");
			if(procedureException!=null){
				Boolean isStop=procedureException.getBoolean("isStop");
				if(isStop){
					throw new TicProcedureException("from tic procedure exception",e);
				}else{
					String hiddenValue=procedureException.getString("hidden_value");
					String fieldValue=procedureException.getString("field_value");
					hiddenValue=hiddenValue.substring(1, hiddenValue.length()-1);
					ticCoreMappingMetaParse.setFieldValue(mainModel, hiddenValue, fieldValue);
				}
			}else{
				throw new TicProcedureException("from tic procedure exception",e);
			}
		}finally {
			// Runs even when an exception propagates, so fallback field values written above are
			// persisted.
			ticCoreMappingMetaParse.saveModel(mainModel);
			// The log event needs node and process ids, so it is published only when the execution
			// has a node instance.
			if(execution.getNodeInstance() != null){
				publishLog(ticLog,execution.getNodeInstance());
			}
		}
	}

	/**
	 * Copies the log's parameters, timing and result onto an InterfaceLogEvent, sets the end time
	 * to now and publishes it through the Spring application context.
	 */
	private void publishLog(TicCoreLogMain ticLog,LbpmNode node) {

		ApplicationContext applicationContext = SpringBeanUtil.getApplicationContext();
		InterfaceLogEvent event = new InterfaceLogEvent(applicationContext);
		event.setFuncOutgoingParam(ticLog.getFdImportParOri());
		event.setFormOutgoingParam(ticLog.getFdImportParTrans());
		event.setFormReturnParam(ticLog.getFdExportParTrans());
		event.setFuncReturnParam(ticLog.getFdExportParOri());
		event.setTransferDesc(ticLog.getFuncName());
		event.setTransferSystem(ticLog.getFdAppType());
		event.setLbpmNodeId(node.getFdId());
		event.setLbpmProcessId(node.getFdProcess().getFdId());
		event.setLbpmFactNodeId(node.getFdFactNodeId());
		event.setFdModelId(node.getFdProcess().getFdModelId());
		event.setFdModelName(node.getFdProcess().getFdModelName());
		event.setInterfaceAddress(ticLog.getFdUrl());
		event.setExcutBeginTime(ticLog.getFdStartTime());
		event.setExcutEntTime(new java.util.Date());
		event.setTimeConsuming(ticLog.getFdTimeConsumingOrg());
		// Carries the log's error code ("0", "1" or "2"), or whatever value the log holds.
		event.setTransferResult(ticLog.getFdIsErr());
		applicationContext.publishEvent(event);

	}
}
