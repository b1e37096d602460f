/*
 * Serves task statistical analysis in three ways. It saves analysis records with a default
 * include-child flag of "0". It folds task lists into TaskAnalyzeContext totals, grouped by
 * performing department or by appointer. It also hands chart, Excel, list and status-list requests
 * to an executor that SysTaskAnalyzeExecutorPlugin picks by fdAnalyzeType. Each of those request
 * methods first calls formatParameter, which merges request parameters and the form's getter
 * values into one map and turns the date fields into period or date values.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.context.TaskAnalyzeContext;
import com.selnotix.kmss.sys.task.model.SysTaskAnalyze;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskAnalyzeService;
import com.selnotix.kmss.sys.task.service.analyze.SysTaskAnalyzeExecutor;
import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.sys.task.util.SysTaskAnalyzeExecutorPlugin;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.WorkBook;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSON;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 工作任务-统计分析 服务实现
 */
public class SysTaskAnalyzeServiceImp extends BaseServiceImp implements
		ISysTaskAnalyzeService {

	private static final Log logger = LogFactory
			.getLog(SysTaskAnalyzeServiceImp.class);

	/**
	 * Sets the include-child flag to "0" when it is null or empty. Stamps the creation time and
	 * the current user as creator before the base save, which returns the new id.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysTaskAnalyze sysTaskAnalyze = (SysTaskAnalyze) modelObj;
		if (StringUtil.isNull(sysTaskAnalyze.getFdIsincludechild())) {
			sysTaskAnalyze.setFdIsincludechild("0");
		}
		sysTaskAnalyze.setDocCreateTime(new Date());
		sysTaskAnalyze.setDocCreator(UserUtil.getUser());
		return super.add(modelObj);
	}

	/**
	 * Applies the same "0" default as add, so an edit that clears the flag still stores a value.
	 * Creator and creation time are left untouched.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysTaskAnalyze sysTaskAnalyze = (SysTaskAnalyze) modelObj;
		if (StringUtil.isNull(sysTaskAnalyze.getFdIsincludechild())) {
			sysTaskAnalyze.setFdIsincludechild("0");
		}
		super.update(modelObj);
	}

	/**
	 * Builds one context per organisation element. Every entry of deptList is seeded first, so a
	 * department with no tasks still appears with an empty context. Each task is then processed
	 * once for each element in its performer list. A performer not in deptList gets a new context
	 * built from that task with kind "dept". Example: tasks A (d1, d2) and B (d1) with deptList
	 * [d1, d3] give d1 holding A and B, d2 built from A, and d3 empty. The result follows HashMap
	 * order, not input order.
	 */
	@Override
    public List converDeptGroupDataList(List sysTaskMainList,List deptList) {
		List rtnList = new ArrayList();
		HashMap deptMap = new HashMap();
		Iterator deptItera = deptList.iterator();
		while(deptItera.hasNext()){
			SysOrgElement sysOrgElement = (SysOrgElement) deptItera.next();
			TaskAnalyzeContext seedContext = new TaskAnalyzeContext();
			seedContext.setHbmOrgElement(sysOrgElement);
			deptMap.put(sysOrgElement.getFdId(), seedContext);
		}

		Iterator itera = sysTaskMainList.iterator();
		while (itera.hasNext()) {
			SysTaskMain sysTaskMain = (SysTaskMain) itera.next();
			List performList = sysTaskMain.getToSysOrgPerform();
			Iterator performItera = performList.iterator();
			while(performItera.hasNext()){
				String deptId = ((SysOrgElement)performItera.next()).getFdId();
				if(deptMap.containsKey(deptId)){
					TaskAnalyzeContext taskAnalyzeContext =
							(TaskAnalyzeContext) deptMap.get(deptId);
					taskAnalyzeContext.process(sysTaskMain);
				}else{
					TaskAnalyzeContext taskAnalyzeContext =
							new TaskAnalyzeContext(sysTaskMain,"dept");
					deptMap.put(deptId, taskAnalyzeContext);
				}
			}
		}
		Set keySet = deptMap.keySet();
		Iterator itera1 = keySet.iterator();
		while(itera1.hasNext()){
			String key = (String) itera1.next();
			rtnList.add(deptMap.get(key));
		}
		return rtnList;
    }

	/**
	 * Folds every task in the list into one context labelled with the given element. No task is
	 * checked against the element, so the totals cover the whole list.
	 */
	@Override
	public TaskAnalyzeContext converDeptGroupDataList(List sysTaskMainList,
			SysOrgElement sysOrgElement) {
		// 将任务列表转换成元素相关任务的综合统计
		TaskAnalyzeContext taskAnalyzeContext = new TaskAnalyzeContext();
		taskAnalyzeContext.setHbmOrgElement(sysOrgElement);
		Iterator itera = sysTaskMainList.iterator();
		while (itera.hasNext()) {
			SysTaskMain sysTaskMain = (SysTaskMain) itera.next();
			taskAnalyzeContext.process(sysTaskMain);
		}
		return taskAnalyzeContext;
	}

	/**
	 * Same folding as the department overload; the element only labels the context.
	 */
	@Override
	public TaskAnalyzeContext converPersonGroupDataList(List sysTaskMainList,
			SysOrgElement sysOrgElement) {
		// 将任务列表转换成元素相关任务的综合统计
		TaskAnalyzeContext taskAnalyzeContext = new TaskAnalyzeContext();
		taskAnalyzeContext.setHbmOrgElement(sysOrgElement);
		Iterator itera = sysTaskMainList.iterator();
		while (itera.hasNext()) {
			SysTaskMain sysTaskMain = (SysTaskMain) itera.next();
			taskAnalyzeContext.process(sysTaskMain);
		}
		return taskAnalyzeContext;
	}

	/**
	 * Groups tasks by the id of their appointer. The first task for a person creates a "person"
	 * context and later tasks are processed into it. Example: T1 and T3 appointed by p1 and T2 by
	 * p2 yield two contexts, in HashMap order.
	 */
	@Override
	public List converPersonGroupDataList(List sysTaskMainList) {
		List rtnList = new ArrayList();
		HashMap deptMap = new HashMap();

		Iterator itera = sysTaskMainList.iterator();
		while (itera.hasNext()) {
			SysTaskMain sysTaskMian = (SysTaskMain) itera.next();
			String personId = sysTaskMian.getFdAppoint().getFdId();
			if(deptMap.containsKey(personId)){
				TaskAnalyzeContext taskAnalyzeContext =
						(TaskAnalyzeContext) deptMap.get(personId);
				taskAnalyzeContext.process(sysTaskMian);
			}else{
				TaskAnalyzeContext taskAnalyzeContext =
						new TaskAnalyzeContext(sysTaskMian,"person");
				deptMap.put(personId, taskAnalyzeContext);
			}

		}
		Set keySet = deptMap.keySet();
		Iterator itera1 = keySet.iterator();
		while(itera1.hasNext()){
			String key = (String) itera1.next();
			rtnList.add(deptMap.get(key));
		}
		return rtnList;
	}

	/**
	 * Runs the chart statistics of the executor registered for fdAnalyzeType and tags the result
	 * with the chart type declared on the same extension. Returns null when the type is blank or
	 * unregistered.
	 */
	public StatResult statChart(IExtendForm form, RequestContext requestContext)
			throws Exception {
		Map<String, Object> parameters = formatParameter(form, requestContext);
		String statType = (String) parameters.get("fdAnalyzeType");
		StatResult result = null;
		if (StringUtil.isNotNull(statType)) {
			IExtension ext = SysTaskAnalyzeExecutorPlugin
					.getExtensionForStat(statType);
			if (ext != null) {
				SysTaskAnalyzeExecutor executor = SysTaskAnalyzeExecutorPlugin
						.getStat(ext);
				result = executor.executeStatChart(parameters);
				result.setChartType(SysTaskAnalyzeExecutorPlugin
						.getChartType(ext));
			}
			// The log label is set whenever logging is allowed, even if no extension matched. Only
			// types 1, 2, 4 and 5 have labels, so a value such as 3 leaves the event type unset.
			if(UserOperHelper.allowLogOper("statChart",getModelName())){
				switch (statType) {
				case "1":
					UserOperHelper.setEventType("负荷分析预览");
					break;
				case "2":
					UserOperHelper.setEventType("满意度分析预览");
					break;
				case "4":
					UserOperHelper.setEventType("类型分析预览");
					break;
				case "5":
					UserOperHelper.setEventType("趋势分析预览");
					break;
				default:
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Same lookup as statChart, but asks the executor for a workbook; returns null when the type
	 * is blank or unregistered.
	 */
	public WorkBook exportExcel(IExtendForm form, RequestContext requestContext)
			throws Exception {
		Map<String, Object> parameters = formatParameter(form, requestContext);
		String statType = (String) parameters.get("fdAnalyzeType");
		WorkBook workbook = null;
		if (StringUtil.isNotNull(statType)) {
			IExtension ext = SysTaskAnalyzeExecutorPlugin
					.getExtensionForStat(statType);
			if (ext != null) {
				SysTaskAnalyzeExecutor executor = SysTaskAnalyzeExecutorPlugin
						.getStat(ext);
				workbook = executor.executeExportExcel(parameters);
			}
			if(UserOperHelper.allowLogOper("exportExcel",getModelName())){
				switch (statType) {
				case "1":
					UserOperHelper.setEventType("负荷分析导出Excel");
					break;
				case "2":
					UserOperHelper.setEventType("满意度分析导出Excel");
					break;
				case "4":
					UserOperHelper.setEventType("类型分析导出Excel");
					break;
				case "5":
					UserOperHelper.setEventType("趋势分析导出Excel");
					break;
				default:
					break;
				}
			}
		}
		return workbook;
	}

	/**
	 * Returns the executor's JSON list, or null; unlike chart and export, no operation-log event
	 * is set.
	 */
	public JSON statList(IExtendForm form, RequestContext requestContext)
			throws Exception {
		Map<String, Object> parameters = formatParameter(form, requestContext);
		String statType = (String) parameters.get("fdAnalyzeType");
		JSON result = null;
		if (StringUtil.isNotNull(statType)) {
			IExtension ext = SysTaskAnalyzeExecutorPlugin
					.getExtensionForStat(statType);
			if (ext != null) {
				SysTaskAnalyzeExecutor executor = SysTaskAnalyzeExecutorPlugin
						.getStat(ext);
				result = executor.executeStatList(parameters);
			}
		}
		return result;
	}

	public JSON statStatusTypeList(IExtendForm form,
			RequestContext requestContext) throws Exception {
		Map<String, Object> parameters = formatParameter(form, requestContext);
		String statType = (String) parameters.get("fdAnalyzeType");
		JSON result = null;
		if (StringUtil.isNotNull(statType)) {
			IExtension ext = SysTaskAnalyzeExecutorPlugin
					.getExtensionForStat(statType);
			if (ext != null) {
				SysTaskAnalyzeExecutor executor = SysTaskAnalyzeExecutorPlugin
						.getStat(ext);
				result = executor.executeStatStatusTypeList(parameters);
			}
		}
		return result;
	}

	/**
	 * Returns the show-forward name configured on the extension. Yields an empty string, not null,
	 * when the type is blank or unregistered; no executor is created.
	 */
	public String getShowFardString(IExtendForm form,
			RequestContext requestContext) throws Exception {
		Map<String, Object> parameters = formatParameter(form, requestContext);
		String forWardString = "";
		String statType = (String) parameters.get("fdAnalyzeType");
		if (StringUtil.isNotNull(statType)) {
			IExtension ext = SysTaskAnalyzeExecutorPlugin
					.getExtensionForStat(statType);
			if (ext != null) {
				forWardString = SysTaskAnalyzeExecutorPlugin
						.getShowForward(ext);
			}
		}
		return forWardString;
	}

	/**
	 * Builds the single map that executors read. Precedence follows the order of writes:
	 * current-user bound defaults, then request parameters, then non-null form getter values, so a
	 * later source overwrites an earlier key.
	 */
	protected Map<String, Object> formatParameter(Object propObj,
			RequestContext requestContext) throws Exception {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		String ai = requestContext.getParameter("ai");
		String fdBoundNames = requestContext.getParameter("fdBoundNames");
		String fdBoundIds = requestContext.getParameter("fdBoundIds");
		// With ai=true and both bound fields blank, the current user becomes the bound object. The
		// later putAll calls can still replace these, for example with an empty fdBoundIds request
		// value or a non-null form getter.
		if (StringUtil.isNotNull(ai) && "true".equals(ai)
				&& StringUtil.isNull(fdBoundIds)
				&& StringUtil.isNull(fdBoundNames)) {
			paramMap.put("fdBoundIds", UserUtil.getUser().getFdId());
			paramMap.put("fdBoundNames", UserUtil.getUser().getFdName());
		}
		paramMap.putAll(getParameterMap(requestContext));
		paramMap.putAll(convertObjectToMap(propObj));
		String tempStart = (String) paramMap.get("fdStartDate");
		String tempEnd = (String) paramMap.get("fdEndDate");
		String fdDateType=(String) paramMap.get("fdDateType");
		// Any present fdDateType other than "7" means the strings name periods. The start becomes
		// the period's start, the end the period's end, and the PeriodModels go under
		// fdStartProdDate and fdEndProdDate. A null type or "7" parses plain dates with the
		// request locale and writes no ProdDate keys.
		if(!"7".equals(fdDateType)&&fdDateType!=null){
			if (StringUtil.isNotNull(tempStart)) {
				PeriodModel start = PeriodTypeModel
						.getSinglePeriod(tempStart);
				paramMap.put("fdStartProdDate", start);
				paramMap.put("fdStartDate", start.getFdStart());
			} else {
				paramMap.put("fdStartProdDate", null);
				paramMap.put("fdStartDate", null);
			}
			if (StringUtil.isNotNull(tempEnd)) {
				PeriodModel end = PeriodTypeModel
						.getSinglePeriod(tempEnd);
				paramMap.put("fdEndProdDate", end);
				paramMap.put("fdEndDate", end.getFdEnd());
			} else {
				paramMap.put("fdEndProdDate", null);
				paramMap.put("fdEndDate", null);
			}
		}else{
			if (StringUtil.isNotNull(tempStart)) {
				paramMap.put("fdStartDate", DateUtil
						.convertStringToDate(tempStart, "date",requestContext.getLocale()));
			} else {
				paramMap.put("fdStartDate", null);
			}
			if (StringUtil.isNotNull(tempEnd)) {
				paramMap.put("fdEndDate", DateUtil.convertStringToDate(tempEnd,
						"date",requestContext.getLocale()));
			} else {
				paramMap.put("fdEndDate", null);
			}
		}
		return paramMap;
	}

	/**
	 * Stores the non-null result of every public no-argument method starting with get, including
	 * inherited ones, under the name minus "get" with a lowered first letter. Example:
	 * getFdStartDate becomes fdStartDate. Because getClass qualifies, a "class" key is added as
	 * well. A getter that throws is logged and skipped, and the rest still run.
	 */
	protected Map<String, Object> convertObjectToMap(Object thisObj) {
		Map<String, Object> map = new HashMap<String, Object>();
		Class<?> clazz = null;
		Object value = null;
		try {
			// If the class cannot be reloaded by name, the error is logged and an empty map is
			// returned.
			clazz = ClassUtils.forName(thisObj.getClass().getName());
			Method[] methods = clazz.getMethods();
			for (int i = 0; i < methods.length; i++) {
				String method = methods[i].getName();
				boolean isProp = methods[i].getParameterTypes().length < 1;
				if (method.startsWith("get") && isProp) {
					try {
						value = methods[i].invoke(thisObj);
						if (value != null) {
							String key = method.substring(3);
							key = key.substring(0, 1).toLowerCase()
									+ key.substring(1);
							map.put(key, value);
						}
					} catch (Exception e) {
						logger.error(thisObj.getClass().getName() + "类对象读取属性\""
								+ method + "\"出错:" + e);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			logger.error("无对应类文件" + e);
		}
		return map;
	}

	/**
	 * Keeps only the first value of each request parameter. Names with a null or empty value array
	 * are skipped, and a null context gives an empty map.
	 */
	private Map<String, Object> getParameterMap(RequestContext requestContext) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		if (requestContext != null) {
			Map<String, String[]> params = requestContext.getParameterMap();
			for (Map.Entry<String, String[]> entry : params.entrySet()) {
				String[] para = entry.getValue();
				if (para == null || para.length == 0) {
					continue;
				}
				rtnMap.put(entry.getKey(), para[0]);
			}
		} else {
			return rtnMap;
		}
		return rtnMap;
	}

}
