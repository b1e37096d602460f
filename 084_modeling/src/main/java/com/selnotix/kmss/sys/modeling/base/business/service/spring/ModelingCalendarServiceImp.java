/*
 * Builds and serves calendar views for modeling forms, driven by the JSON configuration stored in
 * each ModelingCalendar's fdConfig. buildIndex loads a calendar from the businessId request
 * parameter and hands it to findModelByCondition. That method turns the config into an unsaved
 * list view via getModelingAppListview, adds a date-field condition, and queries records with a
 * reader check. buildIndexData then turns each record into a calendar event, and buildOperList
 * supplies the operation buttons; all results reach the page as request attributes. The class also
 * handles delete checks, cascading deletes by application or model, access checks, the
 * getIncParams data-bean call and copying calendars.
 */
package com.selnotix.kmss.sys.modeling.base.business.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingCalendarService;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingCalendarUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.result.context.ListviewConditionEntry;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingWhereEntry;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.util.CopyModelViewUtils;
import com.selnotix.kmss.sys.modeling.base.util.MechanismUtils;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewEnumUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewIncParamUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewoperUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 日历视图
 */
public class ModelingCalendarServiceImp extends ModelingFieldMappingDataServiceImp implements IModelingCalendarService, IXMLDataBean {

	/**
	 * Written to only by buildOperList, when loading the operation buttons fails.
	 */
	private static final Logger logger = LoggerFactory.getLogger( ModelingCalendarServiceImp.class);

	private IModelingAppModelService modelingAppModelService;

	public void setModelingAppModelService(
			IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	private ISysDictLoader sysDictLoader;

	public void setSysDictLoader(ISysDictLoader sysDictLoader) {
		this.sysDictLoader = sysDictLoader;
	}

	/**
	 * Returns a new, unsaved calendar stamped with the current time and user, then filled from the
	 * request, so request values are applied last.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
	throws Exception {
		ModelingCalendar modelingCalendar = new ModelingCalendar();
		modelingCalendar.setDocCreateTime(new Date());
		modelingCalendar.setDocCreator(UserUtil.getUser());
		SysModelingUtil.initModelFromRequest(modelingCalendar, requestContext);
		return modelingCalendar;
	}

	/**
	 * Loads every id in one call and keeps only the per-record results that are non-empty. An
	 * empty array means either no calendar was found or none reported a blocking relation.
	 */
	@Override
	public JSONArray checkDelete(String[] ids) throws Exception{
		JSONArray arr = new JSONArray();
		List<ModelingCalendar> list = findByPrimaryKeys(ids);
		if (ArrayUtil.isEmpty(list)) {
			return arr;
		}
		for(ModelingCalendar Calendar : list) {
			JSONObject json = checkDelete(Calendar);
			if (!json.isEmpty()) {
				arr.add(json);
			}
		}
		return arr;
	}

	/**
	 * CheckDeleteUtil.checkNavRelation writes into json. Id and name are added only when that call
	 * left something, so an empty object means the calendar may be deleted.
	 */
	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		ModelingCalendar Calendar = (ModelingCalendar) modelObj;
		JSONObject json = new JSONObject();
		CheckDeleteUtil.checkNavRelation(this, Calendar.getFdId(), json);
		if (!json.isEmpty()) {
			json.put("fdId", Calendar.getFdId());
			json.put("subject", Calendar.getFdName());
		}
		return json;
	}

	/**
	 * Left-joins each calendar to its main model and matches the model's application id. Records
	 * are removed one at a time through this.delete, so each delete takes the service's normal
	 * path.
	 */
	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingCalendar.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId",fdAppId);
		List<ModelingCalendar> mainList=this.findList(hqlInfo);
		for (int i=0; i<mainList.size(); i++) {
			this.delete(mainList.get(i));
		}
	}

	/**
	 * Same as deleteByApplication, but matches the main model's own id.
	 */
	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingCalendar.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
		hqlInfo.setParameter("modelId",appModel.getFdId());
		List<ModelingCalendar> mainList=this.findList(hqlInfo);
		for (int i=0; i<mainList.size(); i++) {
			this.delete(mainList.get(i));
		}
	}

	/**
	 * Checks run in a fixed order: argument, record existence, system admin role, business admin
	 * of the owning application, GET permission on the application index page, and finally the PC
	 * reader list. The first admin match returns true before the URL or reader checks are reached.
	 */
	@Override
	public boolean isAuthEnabled(String listviewId) throws Exception {
		if (StringUtil.isNull(listviewId)) {
			throw new IllegalArgumentException("listviewId is null");
		}
		ModelingCalendar modelingCalendar = (ModelingCalendar) this.findByPrimaryKey(listviewId);
		if (modelingCalendar == null) {
			throw new NoRecordException();
		}
		if(UserUtil.checkRole("SYSROLE_ADMIN")) {
			return true;
		}
		if (SysModelingAuthUtils.isBusinessAdmin(modelingCalendar.getModelMain().getFdApplication())) {
			return true;
		}
		// Only the application id varies in the URL, so permission on that application's main
		// index page gates every calendar in it.
		String url = new StringBuilder("/sys/modeling/main/index.jsp?fdAppId=")
						.append(modelingCalendar.getModelMain().getFdApplication().getFdId()).toString();
		if (!UserUtil.checkAuthentication(url, "GET")) {
			return false;
		}
		List<SysOrgElement> readers = modelingCalendar.getPcAuthReaders();
		// An empty reader list means no reader restriction beyond the URL check above.
		if (ArrayUtil.isEmpty(readers)) {
			return true;
		}
		// Access is granted when any reader id is among the user's authorised org ids. For
		// example, readers [A, B] and user ids [B, C] share B, so the result is true.
		List<String> readerIds = new ArrayList<String>();
		for (int i = 0; i < readers.size(); i++) {
			readerIds.add(readers.get(i).getFdId());
		}
		return ArrayUtil.isListIntersect(readerIds, UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
	}

	/**
	 * The record query runs first, and its list feeds buildIndexData. The operation list, model id
	 * and flow flag are then set as separate request attributes for the page.
	 */
	@Override
	public void buildIndex(HttpServletRequest request) throws Exception {
		String businessId = request.getParameter("businessId");
		ModelingCalendar modelingCalendar = (ModelingCalendar) this.findByPrimaryKey(businessId);
		List list = findModelByCondition(modelingCalendar, request);
		buildIndexData(modelingCalendar,list,request);
		request.setAttribute("operList", buildOperList(modelingCalendar));
		request.setAttribute("fdAppModelId", modelingCalendar.getModelMain().getFdId());
		// 当前模块是否是流程模块
		Boolean fdEnableFlow = modelingCalendar.getModelMain().getFdEnableFlow();
		request.setAttribute("isFlow", fdEnableFlow);
	}

	protected List findModelByCondition(ModelingCalendar modelingCalendar, HttpServletRequest request) throws Exception {
		ModelingAppListview listView = getModelingAppListview(modelingCalendar);

		// 表单模块
		ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder
				.buildHqlCxt(this.getModelName(), listView, request);
		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
				.getBean("modelingAppModelDataService");
		//日期字段规则
		JSONObject fdConfig = JSONObject.fromObject(modelingCalendar.getFdConfig());
		JSONObject fdPcCfg = fdConfig.getJSONObject("fdPcCfg");
		JSONObject fdDateField = fdPcCfg.optJSONObject("fdDateField");
		String fieldName = fdDateField.optString("field");
		//日期字段property
		SysDictCommonProperty fieldProperty = ModelingCalendarUtil.findSysDictCommonProperty(listView,fieldName);

		// A null entry means no date restriction is added to the dynamic where list.
		ModelingWhereEntry whereEntry = ModelingCalendarUtil.buildWhereEntry(listHqlContext,fieldProperty,999);
		if (whereEntry != null) {
			listHqlContext.getDyWhereEntryList().add(whereEntry);
		}

		// Conditions come from the context built by ModelingHQLCtxBuilder and are exposed to the
		// page before the query runs.
		List<ListviewConditionEntry> conditions = listHqlContext.getConditionEntries();
		request.setAttribute("conditions", conditions);

		// Requests the reader-level authorization check, so the query applies reader filtering to
		// the returned records.
		listHqlContext.getCheckParams().put(SysAuthConstant.CheckType.AuthCheck, SysAuthConstant.AuthCheck.SYS_READER);

		// fixModelMainList is called on the same list that is then returned; its own return value
		// is not used.
		List list = modelDataService.findModelMainList(listHqlContext);
		modelDataService.fixModelMainList(list);

		return list;
	}
	/**
	 * Builds an unsaved ModelingAppListview that borrows the calendar's id, name and model, so the
	 * list-view query machinery can run against calendar settings. fdPcCfg, fdCommon, fdCondition,
	 * fdOrder and fdWhereBlock must all exist, or the getJSON* calls throw.
	 */
	@Override
	public ModelingAppListview getModelingAppListview(ModelingCalendar modelingCalendar) throws Exception{
		IModelingAppViewService viewService = (IModelingAppViewService) SpringBeanUtil
				.getBean("modelingAppViewService");

		ModelingAppModel fdModel = modelingCalendar.getModelMain();
		ModelingAppListview listView = new ModelingAppListview();
		JSONObject fdConfig = JSONObject.fromObject(modelingCalendar.getFdConfig());
		JSONObject fdPcCfg = fdConfig.getJSONObject("fdPcCfg");
		JSONObject fdCommon = fdConfig.getJSONObject("fdCommon");

		// The condition and order arrays are stored back as JSON strings, the form the list view
		// holds them in.
		String fdCondition = fdPcCfg.getJSONArray("fdCondition").toString();
		String fdOrderBy = fdPcCfg.getJSONArray("fdOrder").toString();

		String whereBlockSettingType = fdConfig.getJSONObject("fdCommon")
				.getJSONObject("fdWhereBlock").getString("whereBlockSettingType");
		// Defaults used when no where-block entry overrides them: an empty array and type "0" for
		// both where types.
		String fdWhereBlock = "[]";
		String fdWhereType = "0";
		String fdInWhereType = "0";
		// Setting type "0" reads commonCfg; any other value, including missing, reads pcCfg.
		// Each key must exist or getJSONObject/getJSONArray throws.
		if ("0".equals(whereBlockSettingType)) {
			JSONArray fdWhereBlockArr = fdCommon.getJSONObject("fdWhereBlock").getJSONArray("commonCfg");
			fdWhereBlock = fdWhereBlockArr.toString();
			if (!fdWhereBlockArr.isEmpty()) {
				// whereType "0" sets fdWhereType and "1" sets fdInWhereType; other values are
				// ignored. Later entries overwrite earlier ones: with [{whereType:0,
				// whereBlockType:1}, {whereType:0, whereBlockType:2}], fdWhereType ends up "2".
				for (Object obj : fdWhereBlockArr) {
					JSONObject json = (JSONObject)obj;
					String whereType = json.getString("whereType");
					if ("0".equals(whereType)) {
						fdWhereType = json.getString("whereBlockType");
					} else if ("1".equals(whereType)) {
						fdInWhereType = json.getString("whereBlockType");
					}
				}
			}
		} else {
			// Same scan as the commonCfg branch, applied to the PC-specific where block.
			JSONArray fdWhereBlockArr = fdCommon.getJSONObject("fdWhereBlock").getJSONArray("pcCfg");
			fdWhereBlock = fdWhereBlockArr.toString();
			if (!fdWhereBlockArr.isEmpty()) {
				for (Object obj : fdWhereBlockArr) {
					JSONObject json = (JSONObject)obj;
					String whereType = json.getString("whereType");
					if ("0".equals(whereType)) {
						fdWhereType = json.getString("whereBlockType");
					} else if ("1".equals(whereType)) {
						fdInWhereType = json.getString("whereBlockType");
					}
				}
			}
		}

		listView.setFdName(modelingCalendar.getFdName());
		listView.setFdModel(fdModel);
		listView.setFdId(modelingCalendar.getFdId());
		// The flag is true only when the stored value is exactly "1". A missing key yields null
		// through getString, which gives false.
		listView.setFdAuthEnabled("1".equals(getString(fdCommon, "fdAuthEnabled")));
		listView.setFdCondition(fdCondition);
		listView.setFdModelName(fdModel.getFdMainModelName());
		listView.setFdOrderBy(fdOrderBy);
		// The mobile parent id is set to the main model's id, not to a list view id.
		listView.setFdMobileParentId(fdModel.getFdId());
		listView.setFdWhereType(fdWhereType);
		listView.setFdInWhereType(fdInWhereType);
		listView.setFdWhereBlock(fdWhereBlock);
		// As with fdAuthEnabled, only "1" turns on the view flag.
		listView.setFdViewFlag("1".equals(getString(fdPcCfg, "fdViewFlag")));
		// The view is loaded only when an id is configured; otherwise no view is set.
		String fdViewId = getString(fdPcCfg, "fdViewId");
		if (StringUtil.isNotNull(fdViewId)) {
			listView.setFdView((ModelingAppView)viewService.findByPrimaryKey(fdViewId));
		}
		if (listView.getFdModel() == null) {
			throw new NoRecordException();
		}
		return listView;
	}

	/**
	 * Returns null for a missing key. net.sf.json's JSONObject.getString would throw in that case,
	 * so this allows optional keys.
	 */
	private String getString(JSONObject view, String key) {
		if (view.containsKey(key)) {
			return view.getString(key);
		}
		return null;
	}

	/**
	 * Re-parses the same fdConfig with fastjson, whose getJSONObject and getString return null for
	 * absent keys instead of throwing.
	 */
	private void buildIndexData(ModelingCalendar modelingCalendar, List list, HttpServletRequest request) throws Exception{
		com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
		com.alibaba.fastjson.JSONArray array = new com.alibaba.fastjson.JSONArray();
		com.alibaba.fastjson.JSONObject fdConfig = com.alibaba.fastjson.JSONObject.parseObject(modelingCalendar.getFdConfig());
		com.alibaba.fastjson.JSONObject fdPcCfg = fdConfig.getJSONObject("fdPcCfg");
		com.alibaba.fastjson.JSONArray fdSummary = fdPcCfg.getJSONArray("fdSummary");
		com.alibaba.fastjson.JSONObject fdCalendarTitle = fdPcCfg.getJSONObject("fdCalendarTitle");
		//自定义日历标题
		String calendarTitle = ModelingCalendarUtil.generateFormula(new ModelingAppModelMainBase(),
				fdCalendarTitle.getString("value"));
		request.setAttribute("calendarTitle", StringUtil.isNotNull(calendarTitle)?
				calendarTitle:"日历视图");
		com.alibaba.fastjson.JSONObject fdCalendarShowField = fdPcCfg.getJSONObject("fdCalendarShowField");
		com.alibaba.fastjson.JSONObject fdDateField = fdPcCfg.getJSONObject("fdDateField");
		com.alibaba.fastjson.JSONObject fdDisplaySet = fdPcCfg.getJSONObject("fdDisplaySet");
		// A missing or empty showMode becomes "0".
		String showMode = fdPcCfg.getString("showMode");
		if (StringUtil.isNull(showMode)) {
			showMode = "0";
		}
		String viewId = fdPcCfg.getString("fdViewId");
		ModelingAppModel fdModel = modelingCalendar.getModelMain();
		// A null or empty list still produces an empty data array, and all request attributes
		// below are still set.
		if (list!=null&&list.size()>0) {
			for(Object o:list) {
				ModelingAppModelMainBase mainBase = (ModelingAppModelMainBase)o;
				com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();

				// start and end come from the same date field, so each event spans the single date
				// stored in that field.
				data.put("start", ModelingCalendarUtil.getValue(fdDateField.getString("field"),mainBase));
				data.put("end", ModelingCalendarUtil.getValue(fdDateField.getString("field"),mainBase));
				data.put("title", ModelingCalendarUtil.getValue(fdCalendarShowField.getString("field"),mainBase));
				data.put("id", mainBase.getFdId());
				//额外显示信息
				com.alibaba.fastjson.JSONArray summaryJsonArray = ModelingCalendarUtil.buildSummary(fdSummary,mainBase);
				data.put("summary",summaryJsonArray);
				//背景颜色
				data.put("color",ModelingCalendarUtil.buildColor(mainBase,fdDisplaySet,fdCalendarShowField));
				//构建连接
				JSONObject view = new JSONObject();
				view.put("id", viewId);
				view.put("type", "0");
				data.put("href",ModelingPcAndMobileUtil.getLink(view,mainBase,fdModel.getFdMainModelName()));
				array.add(data);
			}
		}
		// The same array is exposed twice: wrapped under "data" in result, and bare as datas.
		result.put("data", array);
		request.setAttribute("result", result);
		request.setAttribute("datas", array);
		request.setAttribute("showMode", showMode);
	}

	/**
	 * Fetches the model's default operations of type "0" and turns each into a button map. On any
	 * exception the error is logged and the list built so far is returned, so the page may get a
	 * partial or empty list.
	 */
	private List<Map<String, String>> buildOperList(ModelingCalendar modelingCalendar) {
		List<Map<String,String>> listOpers = new ArrayList<>();
		try {
			ISysModelingOperationService sysModelingOperationService =
					(ISysModelingOperationService)SpringBeanUtil.getBean("sysModelingOperationService");
			String[] type = {String.valueOf(0)};
			List<SysModelingOperation> listOperation = sysModelingOperationService
					.getDefOperation(modelingCalendar.getModelMain()
					.getFdId(), type);
			if(!ArrayUtil.isEmpty(listOperation)) {
				for(SysModelingOperation oper:listOperation){
					//导入、打印机制未开启时跳过对应操作
					if((String.valueOf(9)).equals(oper.getFdDefType())
							&&!MechanismUtils.importEnable(oper.getModelMain().getFdMechanismConfig())){
						continue;
					}
					if((String.valueOf(10)).equals(oper.getFdDefType())
							&&!MechanismUtils.printEnable(oper.getModelMain().getFdMechanismConfig())){
						continue;
					}
					Map<String, String> map = ViewoperUtil.buildOper(oper, null);
					listOpers.add(map);
				}
				return listOpers;
			}
		} catch (Exception e) {
			logger.error("构造页面业务操作按钮列表失败：", e);
		}
		return listOpers;
	}

	/**
	 * Entry point for the IXMLDataBean interface. Only method=getIncParams is handled; any other
	 * method returns an empty list.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String method = requestInfo.getParameter("method");
		if ("getIncParams".equals(method)) {
			return getIncParams(requestInfo);
		}
		return new ArrayList<>();
	}

	/**
	 * The result always starts as ["[]"], and each missing piece returns it unchanged. Unlike
	 * getModelingAppListview, the where block is picked by which key exists first, in the order
	 * commonCfg, pcCfg, mobileCfg; whereBlockSettingType is not consulted.
	 */
	public List<String> getIncParams(RequestContext requestInfo) throws Exception {
		List<String> result = new ArrayList<>();
		result.add("[]");
		String fdId = requestInfo.getParameter("fdId");
		if(StringUtil.isNull(fdId)){
			return result;
		}
		IBaseModel model = findByPrimaryKey(fdId);
		if (model==null){
			return result;
		}
		ModelingCalendar calendar = (ModelingCalendar) model;
		String fdConfig = calendar.getFdConfig();
		if (StringUtil.isNull(fdConfig)) {
			return result;
		}
		JSONObject config = JSONObject.fromObject(fdConfig);
		if (!config.containsKey("fdCommon")) {
			return result;
		}
		JSONObject common = config.getJSONObject("fdCommon");
		if (!common.containsKey("fdWhereBlock")) {
			return result;
		}
		JSONObject fdWhereBlock = common.getJSONObject("fdWhereBlock");
		if (fdWhereBlock.containsKey("commonCfg")) {
			JSONArray arr = fdWhereBlock.getJSONArray("commonCfg");
			getIncParamsArr(result, arr, calendar);
		} else if (fdWhereBlock.containsKey("pcCfg")) {
			JSONArray pcArr = fdWhereBlock.getJSONArray("pcCfg");
			getIncParamsArr(result, pcArr, calendar);
		} else if (fdWhereBlock.containsKey("mobileCfg")) {
			JSONArray mobileArr = fdWhereBlock.getJSONArray("mobileCfg");
			getIncParamsArr(result, mobileArr, calendar);
		}
		return result;
	}

	/**
	 * Keeps only where-block entries whose fieldValue is exactly "!{dynamic}" and describes each
	 * one with its parameter name, operator text, display text and field type. An empty input
	 * array leaves result untouched.
	 */
	private List<String> getIncParamsArr(List<String> result, JSONArray arr, ModelingCalendar calendar) throws Exception {
		if (ArrayUtil.isEmpty(arr)) {
			return result;
		}
		JSONArray resultArr = new JSONArray();
		for (Object obj : arr) {
			JSONObject json = (JSONObject) obj;
			if (!json.containsKey("fieldValue")) {
				continue;
			}
			String inputType = json.getString("fieldValue");
			if (!"!{dynamic}".equals(inputType)) {
				continue;
			}
			String field = json.getString("field");
			String fieldOperator = json.getString("fieldOperator");
			String fieldType = json.getString("fieldType");
			String paramName = ViewIncParamUtil.handleParamName(field, fieldOperator);
			String operator = "";
			if (StringUtil.isNotNull(fieldOperator)) {
				// Only the last "|"-separated part of fieldType selects the enum used for operator
				// text; for example, "a|b|c" uses "c". Without a field operator, the operator
				// stays "".
				String[] split = fieldType.split("\\|");
				JSONArray enumArr = ViewIncParamUtil.getEnumArrayByFieldType(split[split.length - 1]);
				operator = ViewIncParamUtil.getOperatorText(fieldOperator, enumArr);
			}
			String paramText = ModelingAppListviewEnumUtil.getPropertyByFieldAndType(calendar, field, fieldType);
			JSONObject resultJSON = new JSONObject();
			resultJSON.put("paramText", paramText);
			resultJSON.put("operator", operator);
			resultJSON.put("paramName", paramName);
			resultJSON.put("fieldType", fieldType);
			resultArr.add(resultJSON);
		}
		// Inserted at index 0, so the built array comes before the "[]" placeholder. With no
		// dynamic entries, the list becomes ["[]", "[]"].
		result.add(0, resultArr.toString());
		return result;
	}

	/**
	 * Each existing calendar is shallow-copied and given a null id so that add creates a new
	 * record; missing ids are skipped. nowDate is taken once, so every copy in one call gets the
	 * same time suffix.
	 */
	@Override
	public void copyView(String[] ids) throws Exception {
		String fdName = null;
		ModelingCalendar modelingCalendar = null;
		ModelingCalendar copyModelingCalendar = null;
		Date nowDate = new Date();
		for (int i = 0; i < ids.length; i++) {
			IBaseModel baseModel = findByPrimaryKey(ids[i]);
			if (baseModel != null) {
				modelingCalendar = (ModelingCalendar) baseModel;
				copyModelingCalendar = new ModelingCalendar();
				BeanUtils.copyProperties(modelingCalendar, copyModelingCalendar);
				// The name becomes original + "_" + HHmm + "复制": "Tasks" copied at 14:05 gives
				// "Tasks_1405复制", and a null name turns into "null_1405复制".
				fdName = new StringBuilder(String.valueOf(modelingCalendar.getFdName()))
						.append("_")
						.append(new SimpleDateFormat("HHmm").format(nowDate))
						.append("复制")
						.toString();
				copyModelingCalendar.setFdId(null);
				copyModelingCalendar.setFdName(fdName);
				new CopyModelViewUtils<>().setFileds(modelingCalendar, copyModelingCalendar);
				// BeanUtils.copyProperties copies references, so the reader lists are rebuilt as
				// new ArrayLists. This way the copy does not share list instances with the
				// original.
				List<SysOrgElement> pcAuthReadersList = new ArrayList<SysOrgElement>();
				pcAuthReadersList.addAll(modelingCalendar.getPcAuthReaders());
				copyModelingCalendar.setPcAuthReaders(pcAuthReadersList);

				List<SysOrgElement> mobileAuthReadersList = new ArrayList<SysOrgElement>();
				mobileAuthReadersList.addAll(modelingCalendar.getMobileAuthReaders());
				copyModelingCalendar.setMobileAuthReaders(mobileAuthReadersList);

				this.add(copyModelingCalendar);
			}
		}
	}
}
