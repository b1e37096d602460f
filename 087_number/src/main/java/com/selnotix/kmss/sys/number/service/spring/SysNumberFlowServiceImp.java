/*
 * Builds document numbers from a numbering rule whose simplified content lists elements (constant,
 * date, time, formula-driven custom value and flow counter), and keeps the flow counters of that
 * rule. A rule is resolved from an explicit id or from the model's mapping, and the flow record is
 * then chosen by the values of the rule's limit properties on the model. generateFlowNumberByType
 * reconciles the per-element counters of all records of the rule, builds the number through
 * buildElements and getNumOrNextNum, and writes the advanced counter back in its own transaction.
 * Preview and range methods run the same element logic but write nothing.
 */
package com.selnotix.kmss.sys.number.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.number.exception.NumberKmssException;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberMainModel;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.sys.number.util.DateTimeFormatCN;
import com.selnotix.kmss.sys.number.util.NumberContentElement;
import com.selnotix.kmss.sys.number.util.NumberPlugin;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Per-call counter state lives in a FlowNumber created inside each method. The only fields of the
 * class are the three injected services, the logger and the element field separator.
 */
public class SysNumberFlowServiceImp implements ISysNumberFlowService {

	/**
	 * Injected through the setters near the end of the class. The number-building methods call
	 * these services without null checks, so all three must be set before any of them runs.
	 */
	private ISysNumberMainMappService sysNumberMainMappService = null;
	private ISysNumberMainService sysNumberMainService = null;
	private ISysNumberMainFlowService sysNumberMainFlowService = null;

	/**
	 * Reads the first flow element of the record's simplified content and returns its start value
	 * as an int. If firstStart is set and the rule's creation time matches the current time in the
	 * field chosen by period (1 day of month, 2 month, 3 year), firstStart is used instead. Only
	 * that single field is compared, so with period 2 a rule created in March matches any March. A
	 * missing or non-numeric value yields 1: start "005" gives 5 and start "abc" gives 1.
	 */
	@Override
	public int getStartFlowNumber(SysNumberMainFlow sysNumberMainFlow)
			throws Exception {
		String strContentSimple = sysNumberMainFlow.getFdContentSimple();
		NumberContentElement[] contenEle = getElements(strContentSimple);
		NumberContentElement numberContentElement = null;
		for (int i = 0; i < contenEle.length; i++) {
			if ("flow".equals(contenEle[i].getType())) {
				numberContentElement = contenEle[i];
				break;
			}
		}
		String fdStart = null;
		if (numberContentElement != null) {
			fdStart = numberContentElement.getStart();
			String period = numberContentElement.getPeriod();
			Date docCreateTime = sysNumberMainFlow.getFdNumberMain()
					.getDocCreateTime();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(docCreateTime);
			Calendar calendarNow = Calendar.getInstance(); // 当前时间
			if (StringUtil.isNotNull(numberContentElement.getFirstStart())) {// 是否有首次编号
				// A period other than "1", "2" or "3" matches no case and keeps the plain start
				// value.
				switch (period) {
				case "1":
					if (calendar.get(Calendar.DAY_OF_MONTH) == calendarNow
							.get(Calendar.DAY_OF_MONTH)) {
						fdStart = numberContentElement.getFirstStart();
					}
					break;
				case "2":
					if (calendar.get(Calendar.MONTH) == calendarNow
							.get(Calendar.MONTH)) {
						fdStart = numberContentElement.getFirstStart();
					}
					break;
				case "3":
					if (calendar.get(Calendar.YEAR) == calendarNow
							.get(Calendar.YEAR)) {
						fdStart = numberContentElement.getFirstStart();
					}
					break;
				}
			}
			if (StringUtil.isNotNull(fdStart)) {// 如果设置了起始值
				try {
					return Integer.parseInt(fdStart);
				} catch (Exception e) {
					return 1;
				}
			}
		}
		return 1;
	}

	/**
	 * Resolves the rule and the flow record in the same way as generateFlowNumberByType, but only
	 * reads. It returns the record matching the model's limit values. When the rule has no limits,
	 * the model is null or no record matches, it returns the rule's default flow record instead.
	 * No counter is computed or stored here.
	 */
	@Override
    public SysNumberMainFlow getNumberMainFlow(IBaseModel model,
            String fdNumberMainId) throws Exception {
		SysNumberMain main = null;
		// An explicit rule id takes precedence over any mapping configured for the model.
		if (StringUtil.isNotNull(fdNumberMainId)) {// 设置了编号规则ID
			main = (SysNumberMain) sysNumberMainService
					.getSysNumberMain(fdNumberMainId);
		} else { // 自动获取编号规则ID
			String modelName = ModelUtil.getModelClassName(model);
			// This is the fdId of the model's template object, or null when the model's number
			// configuration names no template property. The mapping lookups use it together with
			// the class name.
			String modelId = getModelNameByModelObj(model);
			SysNumberMainMapp mainMapp = (SysNumberMainMapp) sysNumberMainMappService
					.getSysNumberMainMapp(modelName, modelId);
			String fdType = null;
			if (mainMapp != null) {
				fdType = mainMapp.getFdType();
			}
			// Mapping type "3" takes the rule id from the model itself. If the model is not an
			// ISysNumberMainModel or its id is empty, main stays null and the exception below is
			// thrown. Any other type, including no mapping at all, asks the mapping service for
			// the rule by class name and template id.
			if ("3".equals(fdType)) {
				if (model instanceof ISysNumberMainModel) {
					ISysNumberMainModel numberMainModel = (ISysNumberMainModel) model;
					if (StringUtil.isNotNull(numberMainModel.getFdNumberMainId())) {
						main = (SysNumberMain) sysNumberMainService
								.getSysNumberMain(numberMainModel.getFdNumberMainId());
					}
				}
			} else {
				main = (SysNumberMain) sysNumberMainMappService.getSysNumberMain(
						modelName, modelId);
			}
		}
		if (main == null) {
			throw new NumberKmssException("sys-number:sysNumber.error.noNumbersIsBinding");// 没有绑定编号规则或者没有开启编号规则
		}
		if (logger.isDebugEnabled()) {
			logger.debug("获得编号规则ID：" + main.getFdId() + "---name:"
					+ main.getFdName());
		}
		SysNumberMainFlow flow = (SysNumberMainFlow) sysNumberMainFlowService
				.getSysNumberMainFlow(main.getFdId(), null, false);
		flow.getFdContentSimpleClob();
		if (logger.isDebugEnabled()) {
			logger.debug("获得流水号对象：" + flow.getFdId() + "---flowVirtual:"
					+ flow.getFdVirtualNumberValue());
		}
		String limits = flow.getFdLimits();
		StringBuilder strWhere = new StringBuilder();
		SysNumberMainFlow sysNumberMainFlow = null;
		// fdLimits is a comma-separated list of model property names, and their current values are
		// joined into the lookup key. For example, with limits "fdDept,fdType", a department whose
		// fdId is d1 and an extension field fdType of "A", the key is "fdDept:d1,fdType:A".
		if (StringUtil.isNotNull(limits) && model != null) {
			String[] str = limits.split(",");
			for (int m = 0; m < str.length; m++) {
				String s = str[m];
				String properValue = "";
				boolean isInit = false;
				// Extension data wins over a bean property of the same name. Its raw value is
				// turned into text by getLimitsStringValue.
				if (model instanceof IExtendDataModel) { // 支持扩展字段模型
					IExtendDataModel extendModel = (IExtendDataModel) model;
					Map map = extendModel.getExtendDataModelInfo().getModelData();
					if (map != null && map.containsKey(s)) {
						isInit = true;
						properValue = getLimitsStringValue(map.get(s));
					}
				}
				// Otherwise the property is read reflectively, and a model value is reduced to its
				// fdId by getObjToString, so a limit on a related object is keyed by that object's
				// id.
				if (!isInit) {
					properValue = getObjToString(
							ObjectUtil.getObjPropertyValue(model, s), "fdId");
				}
				strWhere.append(s).append(":").append(properValue);
				if (m != (str.length - 1)) {
					strWhere.append(",");
				}
			}
			sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService
					.getSysNumberMainFlow(main.getFdId(), strWhere.toString(), false);
		} else {
			sysNumberMainFlow = flow;
		}
		// No record exists yet for this combination of limit values. The default record stands in,
		// so callers get it rather than null.
		if (sysNumberMainFlow == null) {
			sysNumberMainFlow = flow;
		}
		return sysNumberMainFlow;
	}

	@Override
    public String generateVirtualNumberByType(IBaseModel model,
            String fdNumberMainId) throws Exception {
		String fdVirtualNum = "";
		try {
			SysNumberMainFlow sysNumberMainFlow = getNumberMainFlow(model, fdNumberMainId);
			String strContentSimple = sysNumberMainFlow.getFdContentSimple();
			if (logger.isDebugEnabled()) {
				logger.debug("规则简版内容：" + strContentSimple);
			}
			fdVirtualNum = buildVirtualElements(getElements(strContentSimple), model);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			throw e;
		}
		return fdVirtualNum;
	}

	/**
	 * Turns parsed elements into text in their stored order. Date and time elements are both
	 * formatted through DateTimeFormatCN.getDateTime, with the element value as the pattern.
	 * Element types that none of the branches name add nothing.
	 */
	private String buildVirtualElements(NumberContentElement[] nce, Object object) {
		NumberContentElement ele = null;
		StringBuilder retuBuilder = new StringBuilder();
		DateTimeFormatCN dateTimeFormatCN = new DateTimeFormatCN();
		FormulaParser formulaParser = null;
		// Without a model there is nothing to evaluate formulas against, so custom elements are
		// dropped from the preview.
		if (object != null) {
			formulaParser = FormulaParser.getInstance(object);
		}
		for (int i = 0; i < nce.length; i++) {
			ele = nce[i];
			if("const".equals(ele.getType())){
				retuBuilder.append(ele.getValue());
			}else if ("date".equals(ele.getType())) {
				retuBuilder.append(
						dateTimeFormatCN
								.getDateTime(ele.getValue()));
			} else if ("time".equals(ele.getType())) {
				retuBuilder.append(dateTimeFormatCN.getDateTime(ele.getValue()));
			} else if ("custom".equals(ele.getType())) {
				boolean isHidden = false;
				if(ele.getIsHidden() != null && "true".equals(ele.getIsHidden())){
					isHidden = true;
				}
				// Hidden custom elements add nothing to the number.
				if(isHidden || formulaParser == null) {
					continue;
				}
				// The stored formula escapes the separators of the simplified content: "###"
				// stands for ";" and "~~~" for ",", and single quotes become double quotes. So a
				// stored value a###b~~~'c' is evaluated as a;b,"c".
				Object obj = formulaParser
						.parseValueScript(ele.getValue()
								.replaceAll("###", ";")
								.replace("~~~", ",").replaceAll("'","\""));
				// The $docStatus$ formula yields a status code, which getDocStatus turns into a
				// label. Any other result is reduced to its fdName or its text by getObjToString.
				if (ele.getValue() != null && "$docStatus$".equals(ele.getValue())) {
					retuBuilder.append(getDocStatus(obj));
				} else {
					retuBuilder.append(getObjToString(obj, "fdName"));
				}
			} else if ("flow".equals(ele.getType())) {
				retuBuilder.append(new StringBuilder().append("@").append(ele.getType())
						.append("@").toString());
			}

		}
		return retuBuilder.toString();
	}
	/**
	 * 按指定年份生成编号，流水号以占位符表示，末尾附加流水号长度
	 * 
	 * @param nce
	 * @param object
	 * @param fdYear
	 * @return
	 */
	private String buildElementsWithYear(NumberContentElement[] nce,
			Object object, String fdYear) {
		// Unlike buildVirtualElements, this method does not consult the isHidden flag, so hidden
		// custom elements still contribute. Date and time elements are formatted for the given
		// year, not through getDateTime.
		NumberContentElement ele = null;
		StringBuilder retuBuilder = new StringBuilder();
		DateTimeFormatCN dateTimeFormatCN = new DateTimeFormatCN();
		FormulaParser formulaParser = null;
		String fdFlowNo = "";
		if (object != null) {
			formulaParser = FormulaParser.getInstance(object);
		}
		for (int i = 0; i < nce.length; i++) {
			ele = nce[i];
			if ("const".equals(ele.getType())) {
				retuBuilder.append(ele.getValue());
			} else if ("date".equals(ele.getType())) {
				retuBuilder.append(dateTimeFormatCN.getDateTimeWithYear(
						ele.getValue(), fdYear));
			} else if ("time".equals(ele.getType())) {
				retuBuilder.append(dateTimeFormatCN.getDateTimeWithYear(
						ele.getValue(), fdYear));
			} else if ("custom".equals(ele.getType())) {
				if (formulaParser != null) {
					Object obj = formulaParser.parseValueScript(ele.getValue()
							.replaceAll("###", ";").replace("~~~", ",")
							.replaceAll("'", "\""));
					if (ele.getValue() != null
							&& "$docStatus$".equals(ele.getValue())) {
						retuBuilder.append(getDocStatus(obj));
					} else {
						retuBuilder.append(getObjToString(obj, "fdName"));
					}
				}
			} else if ("flow".equals(ele.getType())) {
				retuBuilder.append(new StringBuilder().append("@")
						.append(ele.getType()).append("@").toString());
				// When there are several flow elements, the len of the last one is what ends up
				// after "#". With no flow element the result ends in a bare "#".
				fdFlowNo = ele.getLen();
			}

		}
		retuBuilder.append(new StringBuilder().append("#").append(fdFlowNo)
				.toString());
		return retuBuilder.toString();
	}

	/**
	 * 按指定年份生成编号
	 */
	@Override
    public String generateFlowNumberByTypeWithYear(IBaseModel model,
            String fdNumberMainId, Boolean isGetFlow, String fdYear)
			throws Exception {
		// The result has the shape "<number with @flow@>#<flow length>#<flow record id>". For
		// example, a rule made of the constant HT and a flow element with len 4, on record r1,
		// gives HT@flow@#4#r1. The counter is neither computed nor stored here.
		String fdDocNum = "";
		SysNumberMainFlow sysNumberMainFlow = getNumberMainFlow(
				model, fdNumberMainId);
		String strContentSimple = sysNumberMainFlow.getFdContentSimple();
		if (logger.isDebugEnabled()) {
			logger.debug("规则简版内容：" + strContentSimple);
		}
		fdDocNum = buildElementsWithYear(getElements(strContentSimple), model, fdYear);
		fdDocNum = new StringBuilder().append(fdDocNum).append("#")
				.append(sysNumberMainFlow.getFdId()).toString();
		return fdDocNum;
	}

	/**
	 * 生成编号
	 * 
	 * @param model
	 *            业务模型
	 * @param fdNumberMainId
	 *            编号规则ID
	 * @param isGetFlow
	 *            true 直接拼入流水号 false 以占位符返回编号并附加流水号
	 * @return
	 * @throws Exception
	 */
	@Override
    public String generateFlowNumberByType(IBaseModel model,
            String fdNumberMainId, Boolean isGetFlow) throws Exception {
		// isNext is never changed below. So on this path getNumOrNextNum always advances the
		// counter, and an existing record is always updated at the end.
		boolean isNext = true;
		boolean boolAdd = false;
		Date beforeGetDate = null;// 上次获得流水时间
		// Carries the counter, the last-use date, the rule's creation time and the per-element
		// content between buildElements and the final write.
		FlowNumber flowNumber = new FlowNumber();
		String strNumber = null;
		// Stays null until the new transaction has begun, so a failure while resolving the rule
		// skips the rollback.
		TransactionStatus status = null;
		try {
			SysNumberMain main = null;
			if (StringUtil.isNotNull(fdNumberMainId)) {// 设置了编号规则ID
				main = (SysNumberMain) sysNumberMainService
						.getSysNumberMain(fdNumberMainId);
			} else { // 自动获取编号规则ID
				String modelName = ModelUtil.getModelClassName(model);
				String modelId = getModelNameByModelObj(model);
				if (logger.isDebugEnabled()) {
					logger.debug("modelName:" + modelName + "===modelId:"
							+ modelId + "===isNext:" + isNext
							+ "===object:" + model.toString());
				}
				SysNumberMainMapp mainMapp = (SysNumberMainMapp) sysNumberMainMappService
						.getSysNumberMainMapp(modelName, modelId);
				String fdType = null;
				if (mainMapp != null) {
					fdType = mainMapp.getFdType();
				}
				if ("3".equals(fdType)) {
					if (model instanceof ISysNumberMainModel) {
						ISysNumberMainModel numberMainModel = (ISysNumberMainModel) model;
						if (StringUtil.isNotNull(numberMainModel
								.getFdNumberMainId())) {
							main = (SysNumberMain) sysNumberMainService
									.getSysNumberMain(numberMainModel
											.getFdNumberMainId());
						}
					}
				} else {
					main = (SysNumberMain) sysNumberMainMappService
							.getSysNumberMain(modelName, modelId);
				}
			}
			if (main == null) {
				throw new NumberKmssException("sys-number:sysNumber.error.noNumbersIsBinding");// 没有绑定编号规则或者没有开启编号规则
			}
			if (logger.isDebugEnabled()) {
				logger.debug("获得编号规则ID：" + main.getFdId() + "---name:"
						+ main.getFdName());
			}
			// 开启事务
			DefaultTransactionDefinition td = new DefaultTransactionDefinition();
			// REQUIRES_NEW suspends any transaction of the caller. The read-increment-write of the
			// counter runs in a separate transaction that is committed on its own, so a number
			// taken here stays consumed even if the caller later rolls back.
			td.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			status = TransactionUtils.getTransactionManager().getTransaction(td);
			SysNumberMainFlow flow = (SysNumberMainFlow) sysNumberMainFlowService
					.getSysNumberMainFlow(main.getFdId(), null, true);
			String strContentSimple = flow.getFdContentSimpleClob();
			if (logger.isDebugEnabled()) {
				logger.debug("获得流水号对象：" + flow.getFdId() + "---flowVirtual:"
						+ flow.getFdVirtualNumberValue());
			}
			String limits = flow.getFdLimits();
			StringBuilder strWhere = new StringBuilder();
			SysNumberMainFlow sysNumberMainFlow = null;
			// Maps each limit property to its text value. compatHistory uses it to fill limit
			// values into the content of a new record, and resetFlowNumberContent uses it to
			// rebuild the comparison keys.
			Map<String, String> limitAndValue = new HashMap<String, String>();
			if (StringUtil.isNotNull(limits) && model != null) {
				String[] str = limits.split(",");
				for (int m = 0; m < str.length; m++) {
					String s = str[m];
					String properValue = "";
					boolean isInit = false;
					if (model instanceof IExtendDataModel) { // 支持扩展字段模型
						IExtendDataModel extendModel = (IExtendDataModel) model;
						Map map = extendModel.getExtendDataModelInfo().getModelData();
						if (map != null && map.containsKey(s)) {
							isInit = true;
							properValue = getLimitsStringValue(map.get(s));
						}
					}
					if (!isInit) {
						properValue = getObjToString(
								ObjectUtil.getObjPropertyValue(model, s), "fdId");
					}
					strWhere.append(s).append(":").append(properValue);
					limitAndValue.put(s, properValue);
					if (m != (str.length - 1)) {
						strWhere.append(",");
					}
				}
				sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService
						.getSysNumberMainFlow(main.getFdId(), strWhere.toString(),
								true);
			} else {
				sysNumberMainFlow = flow;// 使用默认的规则
			}
			// No stored record has these limit values. A clone of the default record is used, and
			// boolAdd makes the end of the method insert it, tagged with this key, instead of
			// updating.
			if (sysNumberMainFlow == null) {// 不存在就把父类顶过来
				sysNumberMainFlow = (SysNumberMainFlow) flow.clone();
				boolAdd = true;
			}
			strContentSimple = sysNumberMainFlow.getFdContentSimple();
			beforeGetDate = sysNumberMainFlow.getFdBeforeGetDate();
			// A record that has never issued a number is treated as last used at
			// DateUtil.getDate(0), the same value that is written after every generation.
			if (beforeGetDate == null) {
				beforeGetDate = DateUtil.getDate(0);
			}
			flowNumber.beforeGetDate = beforeGetDate;
			if(logger.isDebugEnabled()){
				logger.debug("规则简版内容：" + strContentSimple);
			}
			//重新校准numberContent
			flowNumber.flowNo = sysNumberMainFlow.getFdFlowNum();
			List sysNumberMainFlows = new ArrayList<SysNumberMainFlow>();
			// For a new record, the clone is appended to the stored records so that its content is
			// normalised along with them, using the current limit values. Otherwise only the
			// stored records are normalised.
			if (boolAdd) {
				sysNumberMainFlows = compatHistory(main, sysNumberMainFlow, limitAndValue);
			} else {
				sysNumberMainFlows = compatHistory(main, null, new HashMap<String, String>());
			}
			String flowNumberContent = sysNumberMainFlow.getFdFlowNumberContent();
			// Counters of one flow element are shared by every record whose entry has the same
			// element id and limit values. getRangeMaxValues takes the highest virtualNumber per
			// such key across all records, and resetFlowNumberContent raises the chosen record's
			// entries to it. If record A holds 7 and record B holds 12 under key f1:null, A
			// continues from 12.
			Map<String, String> rangeValues = getRangeMaxValues(sysNumberMainFlows);
			List numberContentList = resetFlowNumberContent(rangeValues, flowNumberContent, limitAndValue);
			// The content is stored as the List's toString text, not as serialised JSON, and later
			// steps parse it again with JSONArray.fromObject. The quotes put around limitvalues
			// keep its commas and colons inside one value.
			sysNumberMainFlow.setFdFlowNumberContent(numberContentList + "");
			
			// getNumOrNextNum uses this to decide whether firstStart applies.
			flowNumber.docCreateTime = sysNumberMainFlow.getFdNumberMain().getDocCreateTime();
			// isGetFlow must not be null, because it is unboxed in buildElements and below. With
			// false, the counter is kept out of the text: buildElements leaves the number with
			// "@flow@", followed by "#" and the padded counter.
			buildElements(getElements(strContentSimple), model, isNext,
					flowNumber, main.getFdFlowContent(), isGetFlow, sysNumberMainFlow.getFdFlowNumberContent());
			if (isGetFlow == false) {
				strNumber = flowNumber.strNumber;
			}
			// The record id is then appended, giving for example HT@flow@#0005#r1, so the caller
			// knows which record the counter belongs to.
			if (!isGetFlow) {
				strNumber = new StringBuilder().append(strNumber).append("#")
						.append(sysNumberMainFlow.getFdId()).toString();
				flowNumber.strNumber = strNumber;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("获得最新流水号值:" + flowNumber.strNumber);
			}
			// Writes back the counter left by the last flow element, the per-element content built
			// by getNumOrNextNum, and the last-use date that the next period check compares
			// against.
			sysNumberMainFlow.setFdFlowNum(flowNumber.flowNo);
			sysNumberMainFlow.setFdFlowNumberContent(flowNumber.flowNumberContent);
			sysNumberMainFlow.setFdBeforeGetDate(DateUtil.getDate(0));
			// The new record stores the key that the limit lookup is built from in fdLimitsValue,
			// so it carries the same limit values as the lookup.
			if (boolAdd) {
				sysNumberMainFlow.setFdLimitsValue(strWhere.toString());
				sysNumberMainFlowService.add(sysNumberMainFlow);
			} else {
				if (isNext) {
					sysNumberMainFlowService.update(sysNumberMainFlow);
				}
			}
			TransactionUtils.getTransactionManager().commit(status);
		} catch (Exception e) {
			e.printStackTrace();
			if (status != null)
				TransactionUtils.getTransactionManager().rollback(status);
			logger.error(e.toString());
			throw e;
		}
		return flowNumber.strNumber;
	}
	
	/**
	 * Loads every flow record of the rule, adds piontNumberMainFlow when it is given, and rewrites
	 * each record's fdFlowNumberContent so that each non-empty element entry has a limitvalues
	 * field. An existing limitvalues is kept. Otherwise the value is built from the limit
	 * properties selected for that element in the record's clob content, filled from the record's
	 * own fdLimitsValue or, when that is empty, from limitAndValue. An element without selected
	 * limits gets "null". The records are changed in place and also returned.
	 */
	public List<SysNumberMainFlow> compatHistory(SysNumberMain main,
			SysNumberMainFlow piontNumberMainFlow,
			Map<String, String> limitAndValue) throws Exception {
		List<SysNumberMainFlow> resultList = new ArrayList<SysNumberMainFlow>();
		List<SysNumberMainFlow> sysNumberMainFlows = (List<SysNumberMainFlow>) sysNumberMainFlowService.getSysNumberMainFlows(main.getFdId());
		if (piontNumberMainFlow != null) {
			sysNumberMainFlows.add(piontNumberMainFlow);
		}
		for (SysNumberMainFlow sysNumberMainFlow : sysNumberMainFlows) {
			List numberContentList = new ArrayList();
			String flowNumberContent = sysNumberMainFlow.getFdFlowNumberContent();
			String fdLimitsValue = sysNumberMainFlow.getFdLimitsValue();
			Map<String, String> mapLimitsValue = new HashMap<String, String>();
			// fdLimitsValue has the form "fdDept:d1,fdType:A". Only the first two parts of each
			// pair are kept, and a pair without a colon is skipped.
			if (fdLimitsValue != null && !"".equals(fdLimitsValue)) {
				String[] fdLimitsValues = fdLimitsValue.split(",");
				for (String limitsValue : fdLimitsValues) {
					String[] limitsValues = limitsValue.split(":");
					if (limitsValues.length > 1) {
						mapLimitsValue.put(limitsValues[0], limitsValues[1]);
					}
				}
			}
			// 解析各流水号所选的限定字段
			Map<String, String> dSimpleClobs = dealFlowContentSimpleClob(sysNumberMainFlow);
			
			if (StringUtil.isNotNull(flowNumberContent)) {
				JSONArray jsonArr = JSONArray.fromObject(flowNumberContent);
				for (int j = 0; j < jsonArr.size(); j++) {
					Map numberContentMap = new HashMap();
					JSONObject json = (JSONObject) jsonArr.get(j);
					if (!json.isEmpty() && json.containsKey("limitvalues")) {
						String ruleId = String.valueOf(json.get("id"));
						String startNumber = String.valueOf(json.get("startNumber"));
						String virNumber = String.valueOf(json.get("virtualNumber"));
						String limitvalues = JSONUtils.stripQuotes(String.valueOf(json.get("limitvalues")));
						numberContentMap.put("id", ruleId);
						numberContentMap.put("virtualNumber", virNumber);
						numberContentMap.put("startNumber", startNumber);
						numberContentMap.put("limitvalues", new StringBuilder().append("\"").append(limitvalues).append("\"").toString());
					} else if (!json.isEmpty() && !json.containsKey("limitvalues")) {
						String ruleId = String.valueOf(json.get("id"));
						String startNumber = String.valueOf(json.get("startNumber"));
						String virNumber = String.valueOf(json.get("virtualNumber"));
						numberContentMap.put("id", ruleId);
						numberContentMap.put("virtualNumber", virNumber);
						numberContentMap.put("startNumber", startNumber);
						// Example: selected limits "fdDept,fdType" for element f1 and record
						// values {fdDept=d1, fdType=A} give limitvalues "fdDept:d1,fdType:A". A
						// property absent from the chosen map appears as fdDept:null. With both
						// maps empty, the bare property list "fdDept,fdType" is stored.
						if (dSimpleClobs.containsKey(ruleId)) {
							String[] clobs = dSimpleClobs.get(ruleId).split(",");
							String clobValue = "";
							for (String clob : clobs) {
								if (!mapLimitsValue.isEmpty()) {
									clobValue = clobValue + clob + ":"+mapLimitsValue.get(clob)+",";
								} else if(!limitAndValue.isEmpty()){
									clobValue = clobValue + clob + ":"+limitAndValue.get(clob)+",";
								}
							}
							
							if (!"".equals(clobValue)) {
								clobValue = clobValue.substring(0, clobValue.length() - 1);
								numberContentMap.put("limitvalues", new StringBuilder().append("\"").append(clobValue).append("\"").toString());
							} else {
								numberContentMap.put("limitvalues", new StringBuilder().append("\"").append(dSimpleClobs.get(ruleId)).append("\"").toString());
							}
						} else {
							numberContentMap.put("limitvalues", "\"null\"");
						}
					}
					// Empty JSON objects are kept as empty maps.
					numberContentList.add(numberContentMap);
				}
			}
			sysNumberMainFlow.setFdFlowNumberContent(numberContentList + "");
			// A record without fdLimitsValue also hands its normalised content to
			// piontNumberMainFlow. If several such records exist, the last one processed wins.
			if (sysNumberMainFlow.getFdLimitsValue() == null && piontNumberMainFlow != null) {
				piontNumberMainFlow.setFdFlowNumberContent(numberContentList + "");
			}
			resultList.add(sysNumberMainFlow);
		}
		return resultList;
	}
	
	public Map<String, String> dealFlowContentSimpleClob(SysNumberMainFlow sysNumberMainFlow) {
		Map<String, String> resultValues = new HashMap<String, String>();
		String fdContentSimpleClob = sysNumberMainFlow.getFdContentSimpleClob();
		String[] fdContentSimpleClobs = fdContentSimpleClob.split(";");
		int index = 0;
		StringBuilder selLimit = new StringBuilder();
		for (int i = 0; i < fdContentSimpleClobs.length; i++) {
			String simpleClob = fdContentSimpleClobs[i];
			String[] simpleClobs = simpleClob.split(",");
			String type = simpleClobs[0];
			if ("type@@@limits".equals(type)) {
				String id = simpleClobs[1].split("@@@")[1];
				String selected = simpleClobs[3].split("@@@")[1];
				if ("true".equals(selected)) {
					selLimit.append(id).append(",");
				}
				index++;
			} else {
				// index counts the limit entries of the run that just ended, and one more steps
				// back over them to the entry that opened it. For example, two limit entries
				// before position 5 lead back to position 2.
				if (!"".equals(selLimit.toString())) {
					index++;
					String idNote = fdContentSimpleClobs[i-index];
					String[] flowIdText = idNote.split(",");
					String flowId = flowIdText[0].split("@@@")[1];
					String limitVal = selLimit.toString().substring(0, selLimit.toString().length() - 1);
					resultValues.put(flowId, limitVal);
				}
				index = 0;
				selLimit = new StringBuilder();
			}
		}
		// 处理末尾数据
		if (index > 0 &&  !"".equals(selLimit.toString())) {
			index++;
			String idNote = fdContentSimpleClobs[fdContentSimpleClobs.length-index];
			String[] flowIdText = idNote.split(",");
			String flowId = flowIdText[0].split("@@@")[1];
			String limitVal = selLimit.toString().substring(0, selLimit.toString().length() - 1);
			resultValues.put(flowId, limitVal);
		}
		return resultValues;
	}
	
	/**
	 * 过归整理流水号，拿到最大流水号
	 * @param sysNumberMainFlows
	 * @throws Exception 
	 */
	public Map<String, String> getRangeMaxValues(List<SysNumberMainFlow> sysNumberMainFlows) throws Exception {
		// Keys are "id:limitvalues" with the surrounding quotes removed, such as f1:fdDept:d1 or
		// f1:null, and each keeps the highest virtualNumber seen across all records. Once a key
		// repeats, virtualNumber must be integer text, or Integer.valueOf throws
		// NumberFormatException.
		Map<String, String> rangeValues = new HashMap<String, String>();
		for (SysNumberMainFlow sysNumberMainFlow : sysNumberMainFlows) {
			String flowNumberContent = sysNumberMainFlow.getFdFlowNumberContent();
			if (StringUtil.isNotNull(flowNumberContent)) {
				JSONArray jsonArr = JSONArray.fromObject(flowNumberContent);
				for (int j = 0; j < jsonArr.size(); j++) {
					JSONObject json = (JSONObject) jsonArr.get(j);
					if (!json.isEmpty()) {
						String id = String.valueOf(json.get("id"));
						String virNumber = String.valueOf(json.get("virtualNumber"));
						String limitvalues = JSONUtils.stripQuotes(String.valueOf(json.get("limitvalues")));
						String key = new StringBuilder().append(id).append(":").append(limitvalues).toString();
						if (rangeValues.containsKey(key)) {
							String flowNumber = rangeValues.get(key);
							Integer intFlowNumber = Integer.valueOf(flowNumber);
							Integer intVirNumber = Integer.valueOf(virNumber);
							if (intVirNumber > intFlowNumber) {
								rangeValues.put(key, String.valueOf(intVirNumber));
							}
						} else {
							rangeValues.put(key, virNumber);
						}
					}
				}
			}
		}
		return rangeValues;
	}
	
	/**
	 * Re-reads the chosen record's content and raises each entry's virtualNumber to the shared
	 * maximum in rangeValues; a counter is never lowered. Entries whose limitvalues is a property
	 * list are re-expressed with the current values. So "fdDept,fdType" becomes
	 * "fdDept:d1,fdType:A", and the key f1:fdDept:d1,fdType:A matches what getRangeMaxValues built
	 * from records that store those values.
	 */
	public List resetFlowNumberContent(Map<String, String> rangeValues, String flowNumberContent, Map<String, String> limitAndValue) {
		List numberContentList = new ArrayList();
		if (StringUtil.isNotNull(flowNumberContent)) {
			JSONArray jsonArr = JSONArray.fromObject(flowNumberContent);
			for (int j = 0; j < jsonArr.size(); j++) {
				Map numberContentMap = new HashMap();
				JSONObject json = (JSONObject) jsonArr.get(j);
				if (!json.isEmpty()) {
					String ruleId = String.valueOf(json.get("id"));
					String startNumber = String.valueOf(json.get("startNumber"));
					String virNumber = String.valueOf(json.get("virtualNumber"));
					String limitvalues = JSONUtils.stripQuotes(String.valueOf(json.get("limitvalues")));
					numberContentMap.put("id", ruleId);
					numberContentMap.put("virtualNumber", virNumber);
					numberContentMap.put("startNumber", startNumber);
					numberContentMap.put("limitvalues", new StringBuilder().append("\"").append(limitvalues).append("\"").toString());
					
					// 按当前限定值重新拼接key
					String key = "";
					if (limitvalues != null && !"".equals(limitvalues) && !"null".equals(limitvalues)) {
						String[] limitValuesArray = limitvalues.split(",");
						String limit = "";
						for (String lva : limitValuesArray) {
							// Entries that already hold name:value pairs match no property name
							// here, so their key stays id:limitvalues unchanged.
							if (limitAndValue.containsKey(lva)) {
								limit = limit + lva + ":" + limitAndValue.get(lva) + ",";
							}
						}
						if (!"".equals(limit)) {
							key = new StringBuilder().append(ruleId).append(":").append(limit.substring(0, limit.length() - 1)).toString();
							limit = new StringBuilder().append("\"").append(limit.substring(0, limit.length() - 1)).append("\"").toString();
							numberContentMap.put("limitvalues", limit);
						} else {
							key = new StringBuilder().append(ruleId).append(":").append(limitvalues).toString();
						}
					}
					// Entries without limits keep the key id:null. An empty limitvalues leaves the
					// key empty, which no key in rangeValues can equal, because every key there
					// contains a colon.
					if (limitvalues != null && !"".equals(limitvalues) && "null".equals(limitvalues)) {
						key = new StringBuilder().append(ruleId).append(":").append(limitvalues).toString();
					}
					
					if (rangeValues.containsKey(key)) {
						Integer intVirNumber = Integer.valueOf(virNumber);
						Integer intRangeValue = Integer.valueOf(rangeValues.get(key));
						if (intVirNumber < intRangeValue) {
							// The raised value is stored as an Integer while the other values in
							// the map are Strings. Both print the same way in the stored text.
							numberContentMap.put("virtualNumber", intRangeValue);
						}
					}
				}
				numberContentList.add(numberContentMap);
			}
		} else {
			// Without content the list is empty, and the caller stores "[]".
			return numberContentList;
		}
		return numberContentList;
	}

	/**
	 * Issues the next number with the counter written into the text, and advances the stored
	 * counter.
	 */
	@Override
    public String generateFlowNumber(IBaseModel model,
            String fdNumberMainId) throws Exception {
		return generateFlowNumberByType(model, fdNumberMainId, true);
	}

	/**
	 * The rule is found through the model's mapping only.
	 */
	@Override
    public String generateFlowNumber(IBaseModel model)
			throws Exception {
		return generateFlowNumber(model, null);
	}

	/**
	 * 只获取最新的编号值，不进行更新
	 */
	@Override
    public String getFlowNumber(IBaseModel model) throws Exception {
		return getFlowNumberOrNo(model, false);
	}

	/**
	 * 只获取最新的流水号，不进行更新
	 */
	@Override
    public int getFlowNo(IBaseModel model) throws Exception {
		// Parses the preview counter that getFlowNumberOrNo returns as text. The value is the
		// stored counter, or start when that is higher, not the next counter.
		return Integer.parseInt(getFlowNumberOrNo(model, true));
	}

	/**
	 * Preview path. It resolves the rule only through the model's mapping, picks the record by
	 * limit values, and runs buildElements with isNext false. So the counter shown is the stored
	 * one, or start when the stored one is lower or was never set. Nothing is written. With isNo
	 * it returns the bare counter; otherwise it returns the full number with padding.
	 */
	private String getFlowNumberOrNo(IBaseModel model, boolean isNo)
			throws Exception {
		String modelName = ModelUtil.getModelClassName(model);
		String modelId = getModelNameByModelObj(model);
		FlowNumber flowNumber = new FlowNumber();
		String strNumber = null;
		// 判断是否使用模板，模板规则获得
		SysNumberMainMapp mainMapp = (SysNumberMainMapp) sysNumberMainMappService
				.getSysNumberMainMapp(modelName, modelId);
		String fdType = null;
		if (mainMapp != null) {
			fdType = mainMapp.getFdType();
		}
		SysNumberMain main = null;
		if ("3".equals(fdType)) {
			if (model instanceof ISysNumberMainModel) {
				ISysNumberMainModel numberMainModel = (ISysNumberMainModel) model;
				if (StringUtil.isNotNull(numberMainModel.getFdNumberMainId())) {
					main = (SysNumberMain) sysNumberMainService
							.getSysNumberMain(numberMainModel.getFdNumberMainId());
				}
			}
		} else {
			main = (SysNumberMain) sysNumberMainMappService.getSysNumberMain(
					modelName, modelId);
		}
		if (main == null) {
			throw new NumberKmssException("sys-number:sysNumber.error.noNumbersIsBinding");// 没有绑定编号规则或者没有开启编号规则
		}
		if (logger.isDebugEnabled()) {
			logger.debug("获得编号规则ID：" + main.getFdId() + "---name:"
					+ main.getFdName());
		}
		SysNumberMainFlow flow = (SysNumberMainFlow) sysNumberMainFlowService
				.getSysNumberMainFlow(main.getFdId(), null);
		if (logger.isDebugEnabled()) {
			logger.debug("获得流水号对象：" + flow.getFdId() + "---flowVirtual:"
					+ flow.getFdVirtualNumberValue());
		}
		String limits = flow.getFdLimits();
		StringBuilder strWhere = new StringBuilder();
		SysNumberMainFlow sysNumberMainFlow = null;
		// The limit key is built in the same way as in getNumberMainFlow.
		if (StringUtil.isNotNull(limits)) {
			String[] str = limits.split(",");
			for (int m = 0; m < str.length; m++) {
				String s = str[m];
				String properValue = "";
				boolean isInit = false;
				if (model instanceof IExtendDataModel) { // 支持扩展字段模型
					IExtendDataModel extendModel = (IExtendDataModel) model;
					Map map = extendModel.getExtendDataModelInfo().getModelData();
					if (map != null && map.containsKey(s)) {
						isInit = true;
						properValue = getLimitsStringValue(map.get(s));
					}
				}
				if (!isInit) {
					properValue = getObjToString(
							ObjectUtil.getObjPropertyValue(model, s), "fdId");
				}
				strWhere.append(s).append(":").append(properValue);
				if (m != (str.length - 1)) {
					strWhere.append(",");
				}
			}
			sysNumberMainFlow = (SysNumberMainFlow) sysNumberMainFlowService
					.getSysNumberMainFlow(main.getFdId(), strWhere.toString());
		} else {
			sysNumberMainFlow = flow;// 使用默认的规则
		}
		if (sysNumberMainFlow == null) {// 不存在就把父类顶过来
			sysNumberMainFlow = flow;
		}
		String strContentSimple = sysNumberMainFlow.getFdContentSimple();
		Date beforeGetDate = sysNumberMainFlow.getFdBeforeGetDate();
		if (beforeGetDate == null) {
			beforeGetDate = DateUtil.getDate(0);
		}
		flowNumber.beforeGetDate = beforeGetDate;
		if (logger.isDebugEnabled()) {
			logger.debug("规则简版内容：" + strContentSimple);
		}
		flowNumber.flowNo = sysNumberMainFlow.getFdFlowNum();
		flowNumber.docCreateTime = sysNumberMainFlow.getFdNumberMain().getDocCreateTime();
		buildElements(getElements(strContentSimple), model, false, flowNumber,
				main.getFdFlowContent(), true, sysNumberMainFlow.getFdFlowNumberContent());
		if (isNo) {
			strNumber = new StringBuilder().append(flowNumber.flowNo).toString();
		} else {
			strNumber = flowNumber.strNumber;
		}
		return strNumber;
	}

	private String SPLIT_STRING = "@@@";

	@Override
	public NumberContentElement[] getElements(String ele) {
		String key = "";
		String value = "";
		NumberContentElement[] nce = null;
		String[] elementList = ele.split(";");
		if (elementList.length > 0) {
			nce = new NumberContentElement[elementList.length];
			int i = 0;
			for (String elementStr : elementList) {
				nce[i] = new NumberContentElement();
				String[] childEles = elementStr.split(",");
				if (childEles.length > 0) {
					for (String childStr : childEles) {
						String[] suns = childStr.split(SPLIT_STRING);
						if (suns.length == 2) {
							key = suns[0];
							value = suns[1];
							if ("type".equals(key)) {
								nce[i].setType(value);
							} else if ("value".equals(key)) {
								nce[i].setValue(value);
							} else if ("len".equals(key)) {
								nce[i].setLen(value);
							} else if ("period".equals(key)) {
								nce[i].setPeriod(value);
							} else if ("start".equals(key)) {
								nce[i].setStart(value);
							} else if ("firstStart".equals(key)) {
								nce[i].setFirstStart(value);
							} else if ("step".equals(key)) {
								nce[i].setStep(value);
							} else if ("isHidden".equals(key)) {
								nce[i].setIsHidden(value);
							} else if ("id".equals(key)) {
								nce[i].setId(value);
							}
						}
					}
				}
				i++;
			}
			return nce;
		}
		return nce;
	}

	/**
	 * Builds the real number. Flow elements get their counter from getNumOrNextNum, which also
	 * updates flowNumber.flowNo. Each element adds one map to the content list, and that map is
	 * empty for non-flow elements. Visible custom elements need a non-null object, because the
	 * formula parser exists only then.
	 */
	private void buildElements(NumberContentElement[] nce, Object object,
			boolean isNext, FlowNumber flowNumber, String fdFlowContent, Boolean isGetFlow, String fdFlowNumberContent) {
		NumberContentElement ele = null;
		StringBuilder retuBuilder = new StringBuilder();
		DateTimeFormatCN dateTimeFormatCN = new DateTimeFormatCN();
		FormulaParser formulaParser = null;
		if (object != null) {
			formulaParser = FormulaParser.getInstance(object);
		}
		String flowNum = "";
		List numberContentList = new ArrayList();
		for (int i = 0; i < nce.length; i++) {
			Map<String, String> numberContentMap = new HashMap<String, String>();
			ele = nce[i];
			if ("const".equals(ele.getType())) {
				retuBuilder.append(ele.getValue());
			} else if ("date".equals(ele.getType())) {
				retuBuilder.append(dateTimeFormatCN.getDateTime(ele.getValue()));
			} else if ("time".equals(ele.getType())) {
				retuBuilder.append(dateTimeFormatCN.getDateTime(ele.getValue()));
			} else if ("custom".equals(ele.getType())) {
				boolean isHidden = false;
				if (ele.getIsHidden() != null && "true".equals(ele.getIsHidden())) {
					isHidden = true;
				}
				if (!isHidden) {
					Object obj = formulaParser.parseValueScript(ele.getValue()
							.replaceAll("###", ";").replace("~~~", ",")
							.replaceAll("'", "\""));
					if (ele.getValue() != null
							&& "$docStatus$".equals(ele.getValue())) {
						retuBuilder.append(getDocStatus(obj));
					} else {
						retuBuilder.append(getObjToString(obj, "fdName"));
					}
				}
			} else if ("flow".equals(ele.getType())) {
				// With several flow elements, each one advances flowNumber.flowNo in turn, and
				// only the last one's value ends up after "#".
				if (isGetFlow) {
					retuBuilder.append(getNumOrNextNum(flowNumber, ele, isNext, fdFlowContent, fdFlowNumberContent, numberContentMap));
				} else {
					retuBuilder.append(new StringBuilder().append("@").append(
							ele.getType()).append("@").toString());
					flowNum = getNumOrNextNum(flowNumber, ele, isNext, fdFlowContent, fdFlowNumberContent, numberContentMap);
				}

			}
			numberContentList.add(numberContentMap);
		}
		// With isGetFlow false, a constant HT and a four-digit counter at 5 give HT@flow@#0005.
		if (isGetFlow) {
			flowNumber.strNumber = retuBuilder.toString();
		} else {
			flowNumber.strNumber = new StringBuilder().append(retuBuilder.toString()).append("#").append(flowNum).toString();
		}
		// The caller writes this list back as the record's new fdFlowNumberContent.
		if (numberContentList.size() > 0) {
			flowNumber.flowNumberContent = numberContentList + "";
		}
	}

	/**
	 * Maps a document status code to its display label: 00 discarded, 10 draft, 20 under approval,
	 * 30 published, 40 expired, 11 rejected. Only String values can match. Anything else,
	 * including null, gives an empty string.
	 */
	public String getDocStatus(Object object) {
		if (object != null) {
			if ("00".equals(object)) {
				return "废弃";
			}
			if ("10".equals(object)) {
				return "草稿";
			}
			if ("20".equals(object)) {
				return "审批中";
			}
			if ("30".equals(object)) {
				return "发布";
			}
			if ("40".equals(object)) {
				return "过期";
			}
			if ("11".equals(object)) {
				return "审批驳回";
			}
		}
		return "";
	}

	/**
	 * Reduces a formula result to text. A model yields the named property. A list yields the
	 * properties or texts of its items, joined without a separator. Any other value yields its
	 * toString. Only when this gives nothing (a null property or an empty list) is obj's own text
	 * used as a fallback, cut to its first 49 characters when longer than 50. A null obj gives "".
	 */
	public String getObjToString(Object obj, String propName) {
		Object scriptValue = null;
		String reString = "";
		List<Object> scriptListValue = new ArrayList<Object>();
		if (obj instanceof Collection) {
			// A collection argument must be a List, because it is cast to one.
			List objList = (List) obj;
			for (int i = 0; i < objList.size(); i++) {
				Object object = objList.get(i);
				Object scriptListValueObject = null;
				if (object instanceof IBaseModel) {
					// The property must hold a String or null, because it is cast. A null item
					// property is later appended as the text null.
					scriptListValueObject = (String)ObjectUtil.getObjPropertyValue(
							object, propName);
				} else {
					scriptListValueObject = ObjectUtils.toString(object);
				}
				scriptListValue.add(scriptListValueObject);
			}
		} else if (obj != null) {
			if (obj instanceof IBaseModel) {
				scriptValue = ObjectUtil.getObjPropertyValue(obj, propName);
			} else {
				scriptValue = ObjectUtils.toString(obj);
			}
		}
		if (scriptValue == null && scriptListValue.size() <= 0) {
			scriptValue = obj;
			if (scriptValue == null) {
				reString = "";
			} else {
				if (scriptValue.toString().length() > 50) {
					reString = scriptValue.toString().substring(0, 49);
				} else {
					reString = scriptValue.toString();
				}
			}
		} else {
			if (scriptValue != null) {
				reString = (String) scriptValue;
			} else {
				if (scriptListValue.size() > 0) {
					for (Object oj : scriptListValue) {
						reString += (String) oj;
					}
					return reString;
				}
			}
		}
		return reString;
	}

	/**
	 * Computes one flow element's counter, stores it in flowNumber.flowNo, records the element's
	 * entry in numberContentMap and returns the formatted text. start, len, step and period must
	 * all be integer text, or parsing fails.
	 */
	private String getNumOrNextNum(FlowNumber flowNumber,
			NumberContentElement ele, boolean isNext, String fdFlowContent, String fdFlowNumberContent,
			Map<String, String> numberContentMap) {
		int start = Integer.parseInt(ele.getStart());
		int len = Integer.parseInt(ele.getLen());
		int step = Integer.parseInt(ele.getStep());
		int period = Integer.parseInt(ele.getPeriod());
		String id = ele.getId();
		int currNum = flowNumber.flowNo;
		String limitvalue = "\"null\"";
		// 根据id读取最新的对象值
		if (StringUtil.isNotNull(fdFlowNumberContent)) {
			JSONArray jsonArr = JSONArray.fromObject(fdFlowNumberContent);
			for (int j = 0; j < jsonArr.size(); j++) {
				JSONObject json = (JSONObject) jsonArr.get(j);
				String _id = String.valueOf(json.get("id"));
				Integer virtualNumber = (Integer) json.get("virtualNumber");
				// The quotes around limitvalues are dropped on reading (json-lib keeps them on the
				// text "null"), and added back before the value is stored in numberContentMap again.
				String limitvalues = new StringBuilder().append("\"").append(JSONUtils.stripQuotes(String.valueOf(json.get("limitvalues")))).append("\"").toString();
				if (_id.equals(id)) {
					currNum = virtualNumber;
					limitvalue = limitvalues;
				}
			}
		}

		Date beforeGetDate = flowNumber.beforeGetDate;
		Date docCreateTime = flowNumber.docCreateTime;
		int lastint;
		if (isNext == true) {
			// 首次编号处理
			boolean firstPeriod = false;
			String firstStartStr = ele.getFirstStart();
			Calendar cal;
			Calendar calendarNow = Calendar.getInstance(); // 当前时间
			// firstStart applies only while the counter was never set (-1) and the rule's creation
			// time matches now in the field that period selects. As in getStartFlowNumber, only
			// that field is compared.
			if (StringUtil.isNotNull(firstStartStr) && currNum == -1) {// 是否有首次编号
				Calendar calDocCreateTime = Calendar.getInstance();
				calDocCreateTime.setTime(docCreateTime);
				switch (period) {
				case 1:
					if (calDocCreateTime.get(Calendar.DAY_OF_MONTH) == calendarNow
							.get(Calendar.DAY_OF_MONTH)) {
						firstPeriod = true;
					}
					break;
				case 2:
					if (calDocCreateTime.get(Calendar.MONTH) == calendarNow
							.get(Calendar.MONTH)) {
						firstPeriod = true;
					}
					break;
				case 3:
					if (calDocCreateTime.get(Calendar.YEAR) == calendarNow
							.get(Calendar.YEAR)) {
						firstPeriod = true;
					}
					break;
				}
			}
			if (firstPeriod) {
				int firstStart = Integer.parseInt(firstStartStr);
				lastint = firstStart;
			} else {
				// Normal advance: a fresh counter takes start, and otherwise the counter goes up
				// by step, so 41 with step 1 gives 42.
				if (currNum == -1) {
					lastint = start;
				} else {
					lastint = currNum + step;
				}
				cal = Calendar.getInstance();
				cal.setTime(beforeGetDate);
				// A new period restarts at start. Period 1 compares the last-use value with
				// DateUtil.getDate(0) exactly, period 2 compares month and year, and period 3
				// compares the year. With period 3, a counter at 41 last used in an earlier year
				// yields start instead of 42.
				switch (period) {
				case 1:
					long btime = beforeGetDate.getTime();
					long ntime = DateUtil.getDate(0).getTime();
					if (btime != ntime) {
						lastint = start;
					}
					break;
				case 2:
					if (cal.get(Calendar.MONTH) != calendarNow.get(Calendar.MONTH)
							|| cal.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR)) {
						lastint = start;
					}
					break;
				case 3:
					if (cal.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR)) {
						lastint = start;
					}
					break;
				}
			}
		} else {
			// Preview: no step and no period reset are applied. The stored counter is shown,
			// raised to start when lower, so a fresh counter (-1) with start 1 shows 1.
			if (currNum <= start) {
				lastint = start;
			} else {
				lastint = currNum;
			}
		}
		// 是否补零
		boolean isZeroFill = true;
		// 是否自动提升
		boolean isAutoElevation = false;
		// Reads per-element options from the rule's flow content, matched by id. Zero fill is on
		// unless isZeroFill is "false", and auto elevation is off unless isAutoElevation is
		// "true". Only the first entry with this id is read.
		if (StringUtil.isNotNull(fdFlowContent)) {
			JSONArray jsonArr = JSONArray.fromObject(fdFlowContent);
			for (int j = 0; j < jsonArr.size(); j++) {
				JSONObject json = (JSONObject) jsonArr.get(j);
				String _id = (String) json.get("id");
				String _isZeroFill = (String) json.get("isZeroFill");
				String _isAutoElevation = (String) json.get("isAutoElevation");
				if (_id.equals(id)) {
					if("false".equals(_isZeroFill)){
						isZeroFill = false;
					}
					if("true".equals(_isAutoElevation)){
						isAutoElevation = true;
					}
					break;
				}
			}
		}
		// Without auto elevation, a value wider than len wraps back to start, so with len 3 the
		// value 1000 becomes start. With auto elevation, 1000 is kept and padding adds nothing.
		if (isAutoElevation == false) { //非自动提升
			if (Integer.toString(lastint).length() > len) {
				flowNumber.flowNo =start;
			} else {
				flowNumber.flowNo = lastint;
			}
		} else { //自动提升
			flowNumber.flowNo = lastint;
		}
		// buildElements collects this map into the content written back to the record, so the next
		// call reads this counter by id.
		numberContentMap.put("id", id);
		numberContentMap.put("virtualNumber", String.valueOf(flowNumber.flowNo));
		numberContentMap.put("startNumber", String.valueOf(start));
		numberContentMap.put("limitvalues", limitvalue);
		
		if (isZeroFill) { // 补零
			return getLenNum(len, flowNumber);
		}else {//无需补零
			return new StringBuilder().append(flowNumber.flowNo).toString();
		}
	}

	/**
	 * Left-pads the counter with zeros to len characters, so len 4 and 37 give 0037. A counter
	 * that is already len characters or wider is returned as it is.
	 */
	private String getLenNum(int len, FlowNumber flowNumber) {
		int num = flowNumber.flowNo;
		int length = len - Integer.toString(num).length();
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			stringBuilder.append("0");
		}
		stringBuilder.append(num);
		return stringBuilder.toString();
	}

	public void setSysNumberMainMappService(
			ISysNumberMainMappService sysNumberMainMappService) {
		this.sysNumberMainMappService = sysNumberMainMappService;
	}

	public void setSysNumberMainService(
			ISysNumberMainService sysNumberMainService) {
		this.sysNumberMainService = sysNumberMainService;
	}

	public void setSysNumberMainFlowService(
			ISysNumberMainFlowService sysNumberMainFlowService) {
		this.sysNumberMainFlowService = sysNumberMainFlowService;
	}

	/**
	 * Returns the fdId of the object held in the template property configured for the model class
	 * in NumberPlugin, or null when no such property is configured. Callers pass it as the modelId
	 * of the mapping lookups.
	 */
	private String getModelNameByModelObj(IBaseModel model) {
		String modelName = ModelUtil.getModelClassName(model);
		Map<String, String> valueMap = NumberPlugin.getModeCfgMap(modelName);
		String templatePropertyName = valueMap.get("templatePropertyName");
		if (StringUtil.isNotNull(templatePropertyName)) {
			Object obj = ObjectUtil.getObjPropertyValue(model,
					templatePropertyName);
			return (String) ObjectUtil.getObjPropertyValue(obj, "fdId");
		}

		return null;
	}

	/**
	 * Mutable holder passed by reference through the build steps of one call. flowNo starts at -1,
	 * which getNumOrNextNum reads as a counter that was never set.
	 */
	class FlowNumber {
		public String strNumber = null;
		public int flowNo = -1;
		public Date beforeGetDate = null;
		public Date docCreateTime  = null;
		// 流水号相关字段
		public String flowNumberContent = null;
		public String id = null;
	}

	private static final Logger logger = LoggerFactory
			.getLogger(SysNumberFlowServiceImp.class);

	/**
	 * Formats a given value rather than the stored counter. No step, firstStart or auto elevation
	 * is applied. A new period since the last use still replaces the value with start, and a value
	 * wider than len wraps to start. For example, 7 with len 3 and zero fill gives 007.
	 */
	private String getNumByValue(FlowNumber flowNumber,
			NumberContentElement ele, boolean isNext, String fdFlowContent, int intValue) {
		int start = Integer.parseInt(ele.getStart());
		int len = Integer.parseInt(ele.getLen());
		int period = Integer.parseInt(ele.getPeriod());
		String id = ele.getId();
		int currNum = intValue;
		Date beforeGetDate = flowNumber.beforeGetDate;
		int lastint = 0;
		// -1 is read as a counter that was never set, so it formats as start.
		if (currNum == -1) {
			lastint = start;
		} else {
			lastint = currNum;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(beforeGetDate);
		Calendar calendarNow = Calendar.getInstance(); // 当前时间
		switch (period) {
		case 1:
			long btime = beforeGetDate.getTime();
			long ntime = DateUtil.getDate(0).getTime();
			if (btime != ntime) {
				lastint = start;
			}
			break;
		case 2:
			if (cal.get(Calendar.MONTH) != calendarNow.get(Calendar.MONTH)
					|| cal.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR)) {
				lastint = start;
			}
			break;
		case 3:
			if (cal.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR)) {
				lastint = start;
			}
			break;
		}
		if (Integer.toString(lastint).length() > len) {
			flowNumber.flowNo = start;
		} else {
			flowNumber.flowNo = lastint;
		}
		// 是否补零
		boolean isZeroFill = true;
		// Zero fill is turned off only by an entry with this id whose isZeroFill is "false".
		if (StringUtil.isNotNull(fdFlowContent)) {
			JSONArray jsonArr = JSONArray.fromObject(fdFlowContent);
			for (int j = 0; j < jsonArr.size(); j++) {
				JSONObject json = (JSONObject) jsonArr.get(j);
				String _id = (String) json.get("id");
				String _isZeroFill = (String) json.get("isZeroFill");
				if (_id.equals(id) && "false".equals(_isZeroFill)) {
					isZeroFill = false;
					break;
				}
			}
		}
		if (isZeroFill) { // 补零
			return getLenNum(len, flowNumber);
		}else {//无需补零
			return new StringBuilder().append(flowNumber.flowNo).toString();
		}
	}

	/**
	 * Formats a single flow element through getNumByValue, without the other elements of the rule.
	 */
	private String buildElementsWithoutCustom(NumberContentElement ele,
			boolean isNext, FlowNumber flowNumber, String fdFlowContent, int intValue) {
		StringBuilder retuBuilder = new StringBuilder();
		retuBuilder.append(getNumByValue(flowNumber, ele, isNext, fdFlowContent, intValue));
		return retuBuilder.toString();
	}

	/**
	 * Lists the formatted numbers 1 to range-1 of the rule's first flow element, so range 4 and
	 * len 3 give 001, 002, 003. The list is empty when flow is null, when the content has no flow
	 * element, or when a new period has begun since the record's last use.
	 */
	@Override
	public List buildNumberWithRange(SysNumberMain main, SysNumberMainFlow flow, int range) throws Exception {
		List l = new ArrayList<>();
		FlowNumber flowNumber = new FlowNumber();
		Date beforeGetDate = null;// 上次获得流水时间

		if (flow != null) {
			String strContentSimple = flow.getFdContentSimple();
			beforeGetDate = flow.getFdBeforeGetDate();
			if (beforeGetDate == null) {
				beforeGetDate = DateUtil.getDate(0);
			}
			flowNumber.beforeGetDate = beforeGetDate;

			NumberContentElement[] contenEle = getElements(strContentSimple);
			NumberContentElement numberContentElement = null;
			for (int i = 0; i < contenEle.length; i++) {
				if ("flow".equals(contenEle[i].getType())) {
					numberContentElement = contenEle[i];
					break;
				}
			}
			// 判断上次取号后是否已进入新周期
			boolean newPeriod = false;
			if (numberContentElement != null) {
				int period = Integer.parseInt(numberContentElement.getPeriod());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(beforeGetDate);
				Calendar calendarNow = Calendar.getInstance(); // 当前时间
				switch (period) {
					case 1:
						long btime = beforeGetDate.getTime();
						long ntime = DateUtil.getDate(0).getTime();
						if (btime != ntime) {
							newPeriod = true;
						}
						break;
					case 2:
						if (calendar.get(Calendar.MONTH) != calendarNow.get(Calendar.MONTH)
								|| calendar.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR)) {
							newPeriod = true;
						}
						break;
					case 3:
						if (calendar.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR)) {
							newPeriod = true;
						}
						break;
				}
				// 仍在同一周期内
				if (!newPeriod) {
					// Still within the period, so getNumByValue keeps each value as given.
					for (int i = 1; i < range; i++) {
						l.add(buildElementsWithoutCustom(numberContentElement, false, flowNumber, main.getFdFlowContent(), i));
					}
					return l;
				}
			}
			return l;
		}
		return l;
	}

	/**
	 * Lists the formatted numbers 1 to fdFlowNum-1 of the record that matches fdLimitValue. A
	 * counter of 5 gives four entries, and -1 or 0 gives none. Unlike buildNumberWithRange, this
	 * method checks no period, but getNumByValue still turns every value into start once a new
	 * period has begun. No transaction is started and nothing is written.
	 */
	@Override
	public List generateFlowNumberWithoutCustom(String fdNumberMainId, String fdLimitValue)
			throws Exception {
		boolean isNext = false;
		FlowNumber flowNumber = new FlowNumber();
		TransactionStatus status = null;
		Date beforeGetDate = null;// 上次获得流水时间
		List l = new ArrayList<>();
		try {
			SysNumberMain main = null;
			if (StringUtil.isNotNull(fdNumberMainId)) {// 设置了编号规则ID
				main = (SysNumberMain) sysNumberMainService
						.getSysNumberMain(fdNumberMainId);
			}
			if (main == null) {
				throw new NumberKmssException("sys-number:sysNumber.error.noNumbersIsBinding");// 没有绑定编号规则或者没有开启编号规则
			}
			if (logger.isDebugEnabled()) {
				logger.debug("获得编号规则ID：" + main.getFdId() + "---name:" + main.getFdName());
			}
			
			// fdLimitValue is used in place of the key that the other methods build from the
			// model's limit properties.
			SysNumberMainFlow flow = (SysNumberMainFlow)sysNumberMainFlowService.getSysNumberMainFlow(main.getFdId(), fdLimitValue, false);
			String strContentSimple = flow != null ? flow.getFdContentSimpleClob() : null;
			
			if (flow != null && logger.isDebugEnabled()) {
				logger.debug("获得流水号对象："+flow.getFdId()+"---flowVirtual:"+flow.getFdVirtualNumberValue());
			}
			
			if (flow != null) {
				strContentSimple = flow.getFdContentSimple();
				beforeGetDate = flow.getFdBeforeGetDate();
				if (beforeGetDate == null) {
					beforeGetDate = DateUtil.getDate(0);
				}
				flowNumber.beforeGetDate = beforeGetDate;
				
				int xx = flow.getFdFlowNum();
				
				// The content must hold a flow element whenever the counter is above 1, because
				// the element is passed on without a null check.
				NumberContentElement[] contenEle = getElements(strContentSimple);
				NumberContentElement numberContentElement = null;
				for (int i = 0; i < contenEle.length; i++) {
					if ("flow".equals(contenEle[i].getType())) {
						numberContentElement = contenEle[i];
						break;
					}
				}
				for (int i = 1; i < xx; i++) {
					l.add(buildElementsWithoutCustom(numberContentElement, isNext, flowNumber, main.getFdFlowContent(), i));
				}
				return l;
			}
			return l;
		} catch (Exception e) {
			e.printStackTrace();
			if (status != null)
				TransactionUtils.getTransactionManager().rollback(status);
			logger.error(e.toString());
			throw e;
		}
	}

	/**
	 * Turns an extension field value into limit-key text. Strings are kept as they are, numbers go
	 * through NumberUtil.roundDecimal, maps give their "id" entry and organisation elements give
	 * their fdId. Any ArrayList, any other type and null give an empty string.
	 */
	public static String getLimitsStringValue(Object obj) {
		if (obj instanceof String) {
			return (String) obj;
		} else if (obj instanceof Long || obj instanceof Integer || obj instanceof Double
				|| obj instanceof Float || obj instanceof BigDecimal) {
			return NumberUtil.roundDecimal(obj, null);
		} else if (obj instanceof Map) {
			Map map = (Map) obj;
			return (String) map.get("id");
		} else if (obj instanceof Date) {
			Date date = (Date) obj;
			Calendar cal = DateUtil.getCalendar(date);
			String value = "";
			// A date whose hour and minute are both zero is written with the date pattern only.
			// Seconds are not checked, so a time of 00:00:30 also counts as date only.
			if (cal.get(Calendar.HOUR_OF_DAY) == 0
					&& cal.get(Calendar.MINUTE) == 0) {
				value = DateUtil.convertDateToString(cal.getTime(),
						DateUtil.PATTERN_DATE);
			} else {
				value = DateUtil.convertDateToString(cal.getTime(),
						DateUtil.PATTERN_DATETIME);
			}
			return value;
		} else if (obj instanceof ArrayList<?>) {
			return "";
		} else if (obj instanceof SysOrgElement) {
			SysOrgElement orgElement = (SysOrgElement) obj;
			return orgElement.getFdId();
		}
		return "";
	}

}
