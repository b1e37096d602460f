/*
 * Saves statistics definitions, turns a form plus request parameters into one parameter map for a
 * pluggable executor chosen by fdAnalyzeType, and builds fixed chart payloads for received
 * documents. The fixed charts share one path: resolve a period, collect the ids of non-deleted
 * KmImissiveReceiveMain rows created in it through findDataByTimeScope, then run one count query
 * per category over those ids. Results are StatResult objects holding an empty title map, axis
 * definitions where a chart needs them, and a single series map. It also builds the HQL filter for
 * the current user's to-do entries on KmImissiveSendMain, KmImissiveReceiveMain and
 * KmImissiveSignMain records.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.km.imissive.model.KmImissiveEmergencyGrade;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveStat;
import com.selnotix.kmss.km.imissive.model.KmImissiveType;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveStatService;
import com.selnotix.kmss.km.imissive.service.stat.KmImissiveStatExecutor;
import com.selnotix.kmss.km.imissive.util.KmImissiveStatExecutorPlugin;
import com.selnotix.kmss.sys.task.util.StatAxis;
import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveReceiveStatServiceImp extends BaseServiceImp implements
		IKmImissiveReceiveStatService {
	private static final Logger logger = LoggerFactory
			.getLogger(KmImissiveReceiveStatServiceImp.class);
	/**
	 * Stamps the current time and current user as creator before saving. For analyze type "3" it
	 * also sets one date query type field to "1": main type "1" sets the receive-side field and
	 * "2" sets the other. Any other main type leaves both fields untouched.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImissiveStat kmImissiveStat = (KmImissiveStat) modelObj;
		kmImissiveStat.setDocCreateTime(new Date());
		kmImissiveStat.setDocCreator(UserUtil.getUser());
		if ("3".equals(kmImissiveStat.getFdAnalyzeType())) {
			if ("1".equals(kmImissiveStat.getFdMainType())) {
				kmImissiveStat.setFdDateQueryTypeReceive("1"); 
			}
			if ("2".equals(kmImissiveStat.getFdMainType())) {

				kmImissiveStat.setFdDateQueryType("1");
			}
		}
		return super.add(modelObj);
	}

	/**
	 * Repeats the stamping done in add, so every save overwrites docCreateTime and docCreator with
	 * the time and user of the latest edit rather than keeping the first ones.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmImissiveStat kmImissiveStat = (KmImissiveStat) modelObj;
		kmImissiveStat.setDocCreateTime(new Date());
		kmImissiveStat.setDocCreator(UserUtil.getUser());
		if ("3".equals(kmImissiveStat.getFdAnalyzeType())) {
			if ("1".equals(kmImissiveStat.getFdMainType())) {
				kmImissiveStat.setFdDateQueryTypeReceive("1");
			}
			if ("2".equals(kmImissiveStat.getFdMainType())) {
				kmImissiveStat.setFdDateQueryType("1");
			}
		}
		super.update(modelObj);
	}

	/**
	 * Looks up the executor registered for the map's fdAnalyzeType, lets it build the chart, then
	 * copies the extension's chart type onto the result. Returns null when fdAnalyzeType is empty
	 * or no extension matches it, so callers must handle a null result.
	 */
	@Override
	public StatResult statChart(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// fdAnalyzeType is read from the merged map, so a value from the form object wins over a
		// request parameter of the same name.
		Map<String, Object> parameters = formatParameter(form,requestContext);
		String statType = (String) parameters.get("fdAnalyzeType");
		StatResult result = null;
		if (StringUtil.isNotNull(statType)) {
			IExtension ext = KmImissiveStatExecutorPlugin.getExtensionForStat(statType);
			if (ext != null) {
				KmImissiveStatExecutor executor = KmImissiveStatExecutorPlugin.getStat(ext);
				result = executor.executeStatChart(parameters);
				result.setChartType(KmImissiveStatExecutorPlugin.getChartType(ext));
			}
		}

		return result;
	}

	/**
	 * Merges request parameters and the form's getter values into one map and rewrites fdStartDate
	 * and fdEndDate into Date objects. When fdDateType is set to anything other than "7", both
	 * strings are period ids: the start becomes the beginning of its period and the end becomes
	 * the end of its period. The parsed PeriodModel objects are also kept under fdStartProdDate
	 * and fdEndProdDate. Otherwise the strings are parsed as plain dates with
	 * DateUtil.PATTERN_DATE. Blank values become null entries in both modes.
	 */
	protected Map<String, Object> formatParameter(Object propObj,RequestContext requestContext)
			throws Exception {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Request values go in first so that properties read from the form object overwrite any
		// request parameter with the same key.
		paramMap.putAll(getParameterMap(requestContext));
		paramMap.putAll(convertObjectToMap(propObj));
		String tempStart = (String) paramMap.get("fdStartDate");
		String tempEnd = (String) paramMap.get("fdEndDate");
		String fdDateType = (String) paramMap.get("fdDateType");
		// A null fdDateType takes the plain-date branch, the same as "7".
		if (!"7".equals(fdDateType) && fdDateType != null) {
			if (StringUtil.isNotNull(tempStart)) {
				PeriodModel start = PeriodTypeModel
						.getSinglePeriod(tempStart);
				paramMap.put("fdStartProdDate", start);
				paramMap.put("fdStartDate", start.getFdStart());
			} else {
				paramMap.put("fdStartProdDate", null);
				paramMap.put("fdStartDate", null);
			}
			// Start and end may name different periods; the resulting range runs from the start
			// period's fdStart to the end period's fdEnd.
			if (StringUtil.isNotNull(tempEnd)) {
				PeriodModel end = PeriodTypeModel.getSinglePeriod(tempEnd);
				paramMap.put("fdEndProdDate", end);
				paramMap.put("fdEndDate", end.getFdEnd());
			} else {
				paramMap.put("fdEndProdDate", null);
				paramMap.put("fdEndDate", null);
			}
		} else {
			if (StringUtil.isNotNull(tempStart)) {
				paramMap.put("fdStartDate", DateUtil.convertStringToDate(
						tempStart, DateUtil.PATTERN_DATE));
			} else {
				paramMap.put("fdStartDate", null);
			}
			if (StringUtil.isNotNull(tempEnd)) {
				paramMap.put("fdEndDate", DateUtil.convertStringToDate(tempEnd,
						DateUtil.PATTERN_DATE));
			} else {
				paramMap.put("fdEndDate", null);
			}
		}
		return paramMap;
	}
	/**
	 * Reads every public no-argument method whose name begins with "get", including inherited
	 * ones. Each non-null result is stored under the name with "get" removed and the next letter
	 * lowercased, e.g. getFdAnalyzeType becomes fdAnalyzeType. Object.getClass also matches, so a
	 * "class" key is added too. A getter that throws is logged and skipped, and null values are
	 * left out, so they cannot overwrite request parameters in formatParameter.
	 */
	protected Map<String, Object> convertObjectToMap(Object thisObj) {
		Map<String, Object> map = new HashMap<String, Object>();
		Class clazz = null;
		try {
			// The class is looked up again by name through ClassUtils; if that lookup fails, the
			// error is logged and an empty map is returned.
			clazz = ClassUtils.forName(thisObj.getClass().getName());
			Method[] methods = clazz.getMethods();
			for (int i = 0; i < methods.length; i++) {
				String method = methods[i].getName();
				// Only methods without parameters count as property getters; a get method that
				// takes arguments is skipped.
				boolean isProp = methods[i].getParameterTypes().length < 1;
				if (method.startsWith("get") && isProp) {
					try {
						Object value = methods[i].invoke(thisObj);
						if (value != null) {
							String key = method.substring(3);
							key = key.substring(0, 1).toLowerCase()
									+ key.substring(1);
							map.put(key, value);
						}
					} catch (Exception e) {
						logger.error(
								thisObj.getClass().getName() + "类对象读取属性\""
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
	 * Flattens request parameters to their first value. Names with a null or empty value array are
	 * dropped, and a null context yields an empty map.
	 */
	private Map<String, Object> getParameterMap(RequestContext requestContext) {
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		if (requestContext != null) {
			Map<String, String[]> params = requestContext
					.getParameterMap();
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

	/**
	 * Returns the show forward configured on the extension for fdAnalyzeType. It returns an empty
	 * string when the type is blank or has no registered extension.
	 */
	@Override
	public String getShowFardString(IExtendForm form,
			RequestContext requestContext) throws Exception {
		Map<String, Object> parameters = formatParameter(form, requestContext);
		String forWardString = "";
		String statType = (String) parameters.get("fdAnalyzeType");
		if (StringUtil.isNotNull(statType)) {
			IExtension ext = KmImissiveStatExecutorPlugin.getExtensionForStat(statType);
			if (ext != null) {
				forWardString = KmImissiveStatExecutorPlugin.getShowForward(ext);
			}
		}
		return forWardString;
	}
	/**
	 * 获取所有的公文类型
	 * 
	 * @return
	 */
	public List getKmImissiveTypeList() {
		// Only rows whose fdIsAvailable is '1' are returned, and the query has no order by;
		// getChartType walks this list to build its pie slices.
		StringBuffer sb = new StringBuffer();
		sb.append("select kmImissiveType from "
				+ KmImissiveType.class.getName() + " kmImissiveType where "
				+ "kmImissiveType.fdIsAvailable = '1'");
		Query q = this.getBaseDao().getHibernateSession().createQuery(
				sb.toString());
		return q.list();
	}
	
	/**
	 * 获取所有的紧急程度
	 * 
	 * @return
	 */
	public List getKmImissiveEmergencyList() {
		// Only available grades are returned, and the bar order in getChartEmergency follows the
		// order of this list.
		StringBuffer sb = new StringBuffer();
		sb.append("select kmImissiveEmergencyGrade from "
				+ KmImissiveEmergencyGrade.class.getName()
				+ " kmImissiveEmergencyGrade where "
				+ "kmImissiveEmergencyGrade.fdIsAvailable = '1'");
		Query q = this.getBaseDao().getHibernateSession().createQuery(
				sb.toString());
		return q.list();
	}
	
	/**
	 * 获得根据所有的公文缓冲表和公文类型Id查询传进的分类下面包含的收文个数
	 * 
	 * @param mainlist
	 * @param typeId
	 * @return
	 */
	public int getCountByTypeId(List mainlist, String typeId) {
		// mainlist holds ids from findDataByTimeScope, which HQLUtil.buildLogicIN turns into an IN
		// condition; the count still applies docDeleteFlag = 0 itself.
		StringBuffer sb = new StringBuffer();
		String tableName = "kmImissiveReceiveMain";
		String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain";
		sb.append("select count(" + tableName + ".fdId) " + " from "
				+ modelName + " " + tableName + " where " + tableName
				+ ".fdDocType.fdId = '" + typeId + "' and "
				+ HQLUtil.buildLogicIN(tableName + ".fdId", mainlist)+"  and  kmImissiveReceiveMain.docDeleteFlag = 0");
		Query q = this.getBaseDao().getHibernateSession().createQuery(
				sb.toString());
		// A count query returns one Long row. The empty-list guard falls back to 0, and the Long
		// is narrowed to int.
		List l = q.list();
		if (l.size() > 0) {
			Long count = (Long) l.get(0);
			return count.intValue();
		}
		return 0;
	}
	
	/**
	 * 获得根据所有的公文缓冲表查询传进收文种类未知的个数
	 * 
	 * @param mainlist
	 * @return
	 */
	public int getUnKnownCount(List mainlist) {
		// Counts the documents in mainlist that have no document type; getChartType shows this as
		// the unknown slice next to the per-type counts.
		StringBuffer sb = new StringBuffer();
		String tableName = "kmImissiveReceiveMain";
		String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain";
		sb.append("select count(" + tableName + ".fdId) " + " from "
				+ modelName + " " + tableName + " where " + tableName
				+ ".fdDocType.fdId is null  and "
				+ HQLUtil.buildLogicIN(tableName + ".fdId", mainlist)+"  and  kmImissiveReceiveMain.docDeleteFlag = 0");
		Query q = this.getBaseDao().getHibernateSession().createQuery(
				sb.toString());
		List l = q.list();
		if (l.size() > 0) {
			Long count = (Long) l.get(0);
			return count.intValue();
		}
		return 0;
	}
	
	/**
	 * 获得根据所有的公文缓冲表和紧急程度Id查询传进的分类下面包含的收文个数
	 * 
	 * @param mainlist
	 * @param emergencyId
	 * @return
	 */
	public int getCountByEmergencyId(List mainlist, String emergencyId) {
		// Same shape as getCountByTypeId, but it matches on the emergency grade id instead of the
		// document type.
		StringBuffer sb = new StringBuffer();
		String tableName = "kmImissiveReceiveMain";
		String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain";
		sb.append("select count(" + tableName + ".fdId) " + " from "
				+ modelName + " " + tableName + " where " + tableName
				+ ".fdEmergencyGrade.fdId = '" + emergencyId + "' and "
				+ HQLUtil.buildLogicIN(tableName + ".fdId", mainlist)+"  and  kmImissiveReceiveMain.docDeleteFlag = 0");
		Query q = this.getBaseDao().getHibernateSession().createQuery(
				sb.toString());
		List l = q.list();
		if (l.size() > 0) {
			Long count = (Long) l.get(0);
			return count.intValue();
		}
		return 0;
	}
	
	/**
	 * 获得根据所有的公文缓冲表和状态Id查询传进的分类下面包含的收文个数
	 * 
	 * @param mainlist
	 * @param statusId
	 * @return
	 */
	public int getCountByStatusId(List mainlist, String statusId) {
		// Most status codes are matched against docStatus, with two exceptions. "41" counts
		// documents whose fdIsFiling is '1', whatever their docStatus. "30" counts docStatus 30
		// only when fdIsFiling is not '1', so a filed document with status 30 lands in the "41"
		// count and not in both.
		StringBuffer sb = new StringBuffer();
		String tableName = "kmImissiveReceiveMain";
		String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain";
		if ("41".equals(statusId)) {
			sb.append("select count(" + tableName + ".fdId) " + " from "
					+ modelName + " " + tableName + " where " + tableName
					+ ".fdIsFiling = '1' and "
					+ HQLUtil.buildLogicIN(tableName + ".fdId", mainlist)+"  and  kmImissiveReceiveMain.docDeleteFlag = 0");
		} else if ("30".equals(statusId)) {
			sb.append("select count(" + tableName + ".fdId) " + " from "
					+ modelName + " " + tableName + " where " + tableName
					+ ".docStatus = '" + statusId + "' and " + tableName
					+ ".fdIsFiling != '1' and "
					+ HQLUtil.buildLogicIN(tableName + ".fdId", mainlist)+"  and  kmImissiveReceiveMain.docDeleteFlag = 0");
		} else {
			sb.append("select count(" + tableName + ".fdId) " + " from "
					+ modelName + " " + tableName + " where " + tableName
					+ ".docStatus = '" + statusId + "' and "
					+ HQLUtil.buildLogicIN(tableName + ".fdId", mainlist)+"  and  kmImissiveReceiveMain.docDeleteFlag = 0");
		}
		Query q = this.getBaseDao().getHibernateSession().createQuery(
				sb.toString());
		List l = q.list();
		if (l.size() > 0) {
			Long count = (Long) l.get(0);
			return count.intValue();
		}
		return 0;
	}

	/**
	 * 获得根据所有的公文缓冲表查询紧急程度未知的个数
	 * 
	 * @param mainlist
	 * @return
	 */
	public int getUnKnownEmergencyCount(List mainlist) {
		// Counts the documents in mainlist with no emergency grade; getChartEmergency appends this
		// as the final bar.
		StringBuffer sb = new StringBuffer();
		String tableName = "kmImissiveReceiveMain";
		String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain";
		sb.append("select count(" + tableName + ".fdId) " + " from "
				+ modelName + " " + tableName + " where " + tableName
				+ ".fdEmergencyGrade is null and "
				+ HQLUtil.buildLogicIN(tableName + ".fdId", mainlist)+"  and  kmImissiveReceiveMain.docDeleteFlag = 0");
		Query q = this.getBaseDao().getHibernateSession().createQuery(
				sb.toString());
		List l = q.list();
		if (l.size() > 0) {
			Long count = (Long) l.get(0);
			return count.intValue();
		}
		return 0;
	}

	/**
	 * 根据开始和结束日期获收文的缓冲表中相关数据
	 * 
	 * @param fdStart
	 * @param fdEnd
	 * @return
	 */
	public List findDataByTimeScope(Date fdStart, Date fdEnd) {
		// Returns distinct fdId values of non-deleted receive documents created from fdStart to
		// fdEnd, with both bounds inclusive. Every count method filters on this id list.
		List aresult = new ArrayList();
		String sql = "select distinct kmImissiveReceiveMain.fdId from "
				+ KmImissiveReceiveMain.class.getName()
				+ " kmImissiveReceiveMain where "
				+ "kmImissiveReceiveMain.docCreateTime >= "
				+ ":fdStart and kmImissiveReceiveMain.docCreateTime <= :fdEnd and kmImissiveReceiveMain.docDeleteFlag = 0"; 
		Query aq = this.getBaseDao().getHibernateSession().createQuery(sql);
		aq.setDate("fdStart", fdStart);
		aq.setDate("fdEnd", fdEnd);
		aresult = aq.list();
		return aresult;
	}

	/**
	 * 获取收文种类的饼状图
	 */
	@Override
	public StatResult getChartType(RequestContext requestContext) throws Exception {
		// With no fdDate parameter, the period comes from PeriodTypeModel.getPeriodModel with
		// period type 1, the current time and the request locale; otherwise fdDate is read as a
		// period id.
		PeriodModel pm = null;
		String fdDate = requestContext.getParameter("fdDate");
		if(StringUtil.isNull(fdDate)){
			Date d = new Date();
			pm = PeriodTypeModel.getPeriodModel(1, d,requestContext.getLocale());
		}else{
			pm = PeriodTypeModel.getSinglePeriod(fdDate);
		}
		
		
		Date fdStart = pm.getFdStart();
		Date fdEnd = pm.getFdEnd();
		List aresult = this.findDataByTimeScope(fdStart, fdEnd);
		List typeList = this.getKmImissiveTypeList();
		List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
		// When no documents fall in the period, the count queries are skipped and the pie gets an
		// empty data list.
		if (aresult.size() > 0) {
			for (int m = 0; m < typeList.size(); m++) {
				KmImissiveType kmImissiveType = (KmImissiveType) typeList.get(m);
				int count = this.getCountByTypeId(aresult, kmImissiveType
						.getFdId());
				// Types with a zero count are left out, so the pie shows only non-empty slices.
				// For example, types A=3 and B=0 plus 2 untyped documents give the slices A:3 and
				// unknown:2.
				if(count>0){
					JSONObject obj = new JSONObject();
					obj.put("value",count);
					obj.put("name",kmImissiveType.getFdName());
					data.add(obj);
				}
			}
			int count = this.getUnKnownCount(aresult);
			if(count>0){
				JSONObject obj = new JSONObject();
				obj.put("value",count);
				obj.put("name",ResourceUtil.getString(
				"kmImissiveStat.chart.type.unknown", "km-imissive"));
				data.add(obj);
			}
		}
		// The series map carries the chart options directly: one pie series named by the count
		// label, a 50% radius, and the slice list as data.
		StatResult result = new StatResult();
		Map<String ,Object> title = new HashMap<String,Object>();
		result.setTitle(title);
		List<Map<String,Object>> seriesData = new ArrayList<Map<String,Object>>();
		Map<String,Object> unKnownMap = new HashMap<String,Object>();
		unKnownMap.put("name", ResourceUtil.getString("kmImissiveStat.chart.count", "km-imissive"));
		unKnownMap.put("type","pie"); 
		unKnownMap.put("radius", "50%");
		unKnownMap.put("data",data);
		
		seriesData.add(unKnownMap);
		result.setSeriesData(seriesData);
		return result;
	}

	
	@Override
	public StatResult getChartNum(RequestContext requestContext)
			throws Exception {
		// The year is taken from fdDate characters at index 1 to 4, or from the current calendar
		// year when fdDate is absent.
		String fdDate = requestContext.getParameter("fdDate");
		String year = "";
		if(StringUtil.isNull(fdDate)){
			Calendar date = Calendar.getInstance();
			year = String.valueOf(date.get(Calendar.YEAR));
		}else{
			year = fdDate.substring(1,5);
		}
		
		
		// Period ids are built as strings and parsed to Long. For year yyyy the range runs from
		// "1"+yyyy+"0000" to "1"+yyyy+"1100", and PeriodTypeModel.getPeriods returns the period
		// ids for that range.
		String startStr = "1"+year+"0000";
		String endStr = "1"+year+"1100";
		List periods = PeriodTypeModel.getPeriods(
				Long.valueOf(startStr), Long.valueOf(endStr), null);
		
		String xDataString = "";
		String sumString = "";
		
		if(periods!=null && !periods.isEmpty()){
			// Each period adds its name to the x labels and its document count to the values, both
			// comma-joined. A period that fails to parse is logged and skipped in both strings, so
			// labels and values stay aligned.
			for(Object tmpObj:periods){
				Long periodId = (Long)tmpObj;
				PeriodModel period = null;
				try{
					period = PeriodTypeModel.getSinglePeriod(periodId);
				}catch(Exception e){
					logger.error("解析时间区间错误："+e);
				}
				if(period!=null){
					List aresult = this.findDataByTimeScope(period.getFdStart(), period.getFdEnd());
					xDataString = xDataString + period.getFdName() + ",";
					sumString = sumString + aresult.size()+",";
				}
			}
		}
		
		StatResult result = new StatResult();
		Map<String ,Object> title = new HashMap<String,Object>();
		result.setTitle(title);
		List<StatAxis> y = new ArrayList<StatAxis>();
		y.add( new StatAxis(ResourceUtil.getString(
				"kmImissiveStat.chart.count", "km-imissive")+ResourceUtil.getString("kmImissiveStat.chart.allCount.unit", "km-imissive"),"value",null));
		result.setyAxis(y);
		List<StatAxis> x = new ArrayList<StatAxis>();
		// substring drops the trailing comma left by the loop. For example, names P1 and P2 with
		// counts 4 and 0 give x "P1,P2" and data "4,0".
		x.add( new StatAxis(null,"category",xDataString.substring(0, xDataString.length()-1)));
		result.setxAxis(x);
		List<Map<String,Object>> seriesData = new ArrayList<Map<String,Object>>();
		Map<String,Object> unKnownMap = new HashMap<String,Object>();
		unKnownMap.put("name", ResourceUtil.getString("kmImissiveStat.chart.count", "km-imissive"));
		// A line series bound to the single y axis at index 0; its data is the comma-joined count
		// string, not a list.
		unKnownMap.put("type","line"); 
		unKnownMap.put("yAxisIndex","0");
		unKnownMap.put("data",sumString.substring(0, sumString.length()-1));
		seriesData.add(unKnownMap);
		result.setSeriesData(seriesData);
		return result;
	}

	/**
	 * 获取收文紧急程度的柱状图
	 */
	@Override
	public StatResult getChartEmergency(RequestContext requestContext)
			throws Exception {
		// Uses the same period selection as getChartType, but with period type 3 when fdDate is
		// absent.
		PeriodModel pm = null;
		String fdDate = requestContext.getParameter("fdDate");
		if(StringUtil.isNull(fdDate)){
			Date d = new Date();
			pm = PeriodTypeModel.getPeriodModel(3, d,requestContext.getLocale());
		}else{
			pm = PeriodTypeModel.getSinglePeriod(fdDate);
		}
		Date fdStart = pm.getFdStart();
		Date fdEnd = pm.getFdEnd();
		List aresult = this.findDataByTimeScope(fdStart, fdEnd);
		List emergnecyList = this.getKmImissiveEmergencyList();
		String xDataString = "";
		String sumString = "";
		// Every available grade gets a bar even with a zero count, followed by the unknown bar.
		// The unknown entry is appended without a trailing comma, so these strings need no
		// trimming. For example, grades G1 and G2 with counts 2 and 0 plus 1 ungraded document
		// give labels "G1,G2,<unknown label>" and data "2,0,1".
		if (aresult.size() > 0) {
			for (int m = 0; m < emergnecyList.size(); m++) {
				KmImissiveEmergencyGrade kmImissiveEmergencyGrade = (KmImissiveEmergencyGrade) emergnecyList
						.get(m);
				int count = this.getCountByEmergencyId(aresult,
						kmImissiveEmergencyGrade.getFdId());
				xDataString = xDataString + kmImissiveEmergencyGrade.getFdName() + ",";
				sumString = sumString + count +",";
			}
			xDataString = xDataString + ResourceUtil.getString(
			"kmImissiveStat.chart.type.unknown", "km-imissive");
			sumString = sumString + this.getUnKnownEmergencyCount(aresult);
		}else{
			for (int j = 0; j < emergnecyList.size(); j++) {
				KmImissiveEmergencyGrade kmImissiveEmergencyGrade = (KmImissiveEmergencyGrade) emergnecyList
						.get(j);
				xDataString = xDataString +  kmImissiveEmergencyGrade.getFdName() + ",";
				sumString = sumString + "0"+ ",";
			}
			xDataString = xDataString + ResourceUtil.getString(
			"kmImissiveStat.chart.type.unknown", "km-imissive");
			sumString = sumString + "0";
		}
		StatResult result = new StatResult();
		Map<String ,Object> title = new HashMap<String,Object>();
		result.setTitle(title);
		List<StatAxis> y = new ArrayList<StatAxis>();
		y.add( new StatAxis(ResourceUtil.getString(
				"kmImissiveStat.chart.count", "km-imissive")+ResourceUtil.getString("kmImissiveStat.chart.allCount.unit", "km-imissive"),"value",null));
		result.setyAxis(y);
		List<StatAxis> x = new ArrayList<StatAxis>();
		// substring over the full length returns the whole label string unchanged.
		x.add( new StatAxis(null,"category",xDataString.substring(0, xDataString.length())));
		result.setxAxis(x);
		List<Map<String,Object>> seriesData = new ArrayList<Map<String,Object>>();
		Map<String,Object> unKnownMap = new HashMap<String,Object>();
		unKnownMap.put("name", ResourceUtil.getString("kmImissiveStat.chart.count", "km-imissive"));
		// A bar series on y axis 0 whose comma-joined counts follow the label order built above.
		unKnownMap.put("type","bar"); 
		unKnownMap.put("yAxisIndex","0");
		unKnownMap.put("data",sumString);
		seriesData.add(unKnownMap);
		result.setSeriesData(seriesData);
		return result;
	}

	/**
	 * 获取所有的公文状态
	 * 
	 * @return
	 */
	public List getKmImissiveStatusList() {
		// Each entry is "label:code". getChartStatus splits it on ':', passes the code to
		// getCountByStatusId and uses the label as the slice name. The list from Arrays.asList has
		// a fixed size.
		String[] statusArr = new String[] { "待审:20", "退回:11", "办结:30",
				"归档:41", "废弃:00" };
		return Arrays.asList(statusArr);
	}

	/**
	 * 获取收文状态饼状图
	 * 
	 * @throws Exception
	 */
	@Override
	public StatResult getChartStatus(RequestContext requestContext)
			throws Exception {
		PeriodModel pm = null;
		String fdDate = requestContext.getParameter("fdDate");
		if(StringUtil.isNull(fdDate)){
			Date d = new Date();
			pm = PeriodTypeModel.getPeriodModel(1, d,requestContext.getLocale());
		}else{
			pm = PeriodTypeModel.getSinglePeriod(fdDate);
		}
		Date fdStart = pm.getFdStart();
		Date fdEnd = pm.getFdEnd();
		List aresult = this.findDataByTimeScope(fdStart, fdEnd);
		List statusList = this.getKmImissiveStatusList();
		List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
		// Statuses are counted in this fixed order and zero counts are omitted; with no documents
		// in the period, the pie data stays empty.
		if (aresult.size() > 0) {
			for (int m = 0; m < statusList.size(); m++) {
				String status = (String) statusList.get(m);
				// statusArr[0] is the display label and statusArr[1] the code, e.g. "归档:41" yields
				// the label 归档 and the code 41.
				String[] statusArr = status.split(":");
				int count = this.getCountByStatusId(aresult, statusArr[1]);
				if(count>0){
					JSONObject obj = new JSONObject();
					obj.put("value",count);
					obj.put("name",statusArr[0]);
					data.add(obj);
				}
			}
		}
		StatResult result = new StatResult();
		Map<String ,Object> title = new HashMap<String,Object>();
		result.setTitle(title);
		List<Map<String,Object>> seriesData = new ArrayList<Map<String,Object>>();
		Map<String,Object> unKnownMap = new HashMap<String,Object>();
		unKnownMap.put("name", ResourceUtil.getString("kmImissiveStat.chart.count", "km-imissive"));
		unKnownMap.put("type","pie"); 
		unKnownMap.put("radius", "50%");
		unKnownMap.put("data",data);
		seriesData.add(unKnownMap);
		result.setSeriesData(seriesData);
		return result;
	}

	/**
	 * Builds only the where block, parameters and order for to-do notifications addressed to the
	 * current user whose model is one of the send, receive or sign main classes. The conditions
	 * refer to the alias sysNotifyTodo, so the query they are used in must use that alias.
	 */
	@Override
	public HQLInfo buildMyTodoHql(String dataType, Integer fdLevel) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		StringBuilder whereBlock = new StringBuilder();
		whereBlock
				.append(" sysNotifyTodo.fdModelName in (:sendModelName,:receiveModelName,:signModelName)")
				.append(" and sysNotifyTodo.hbmTodoTargets.fdId = :userId");
		hqlInfo.setParameter("sendModelName",
				KmImissiveSendMain.class.getCanonicalName());
		hqlInfo.setParameter("receiveModelName",
				KmImissiveReceiveMain.class.getCanonicalName());
		hqlInfo.setParameter("signModelName",
				KmImissiveSignMain.class.getCanonicalName());
		hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
		if ("todo".equals(dataType)) {
			whereBlock.append(" and (sysNotifyTodo.fdType = 1 or sysNotifyTodo.fdType = 3)");
		} else {
			whereBlock.append(" and sysNotifyTodo.fdType = 2");
		}
		// fdLevel is optional; when it is null, no level condition is added and no fdLevel
		// parameter is bound.
		if (fdLevel != null) {
			whereBlock.append(" and sysNotifyTodo.fdLevel = :fdLevel");
			hqlInfo.setParameter("fdLevel", fdLevel);
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		// Results sort by fdLevel ascending, then by fdId descending.
		hqlInfo.setOrderBy(" sysNotifyTodo.fdLevel asc,sysNotifyTodo.fdId desc");
		return hqlInfo;
	}

}
