/*
 * Stores and serves Gantt-chart views built over a modeling app's main model. It creates, copies
 * and deletes these views, checks for blocking links before delete, and decides whether the
 * current user may search a view. buildIndex is the main path. It loads a view, turns it into a
 * GanttConfig, pages the main-model data through a list-view HQL context, and reads the user's
 * saved time dimension and colour scheme. It then puts table JSON, paging, filters and operations
 * on the request. getDataList lets the XML data bean interface reach getIncParams, which lists the
 * dynamic parameters of a view's custom where block.
 */
package com.selnotix.kmss.sys.modeling.base.business.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.business.handle.GanttServiceHandle;
import com.selnotix.kmss.sys.modeling.base.business.json.GanttConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGantt;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttColorProgramme;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttTimeDimension;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttColorCustomService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttColorProgrammeService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttTimeDimensionService;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingColorUtil;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingGanttUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.context.ListviewConditionEntry;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.model.ViewOrderBy;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.util.CopyModelViewUtils;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewEnumUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewIncParamUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewoperUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * Record loading, listing, deleting and adding come from the superclass. The IXMLDataBean side is
 * reached through getDataList.
 */
public class ModelingGanttServiceImp extends ModelingFieldMappingDataServiceImp implements IModelingGanttService, IXMLDataBean {
	private static final Logger logger = LoggerFactory.getLogger(ModelingGanttServiceImp.class);

	/**
	 * The collaborators below are filled through their setters and stay null until then.
	 * buildIndex needs the time dimension and colour programme services. getSysDictModel needs the
	 * app model service and the dictionary loader.
	 */
	private IModelingAppModelService                   modelingAppModelService;

	private ISysModelingOperationService               sysModelingOperationService;

	private ISysDictLoader sysDictLoader;

	private IModelingGanttColorCustomService modelingGanttColorCustomService;

	private IModelingGanttColorProgrammeService modelingGanttColorProgrammeService;

	private IModelingGanttTimeDimensionService modelingGanttTimeDimensionService;

	public void setModelingAppModelService(IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	public void setSysModelingOperationService(ISysModelingOperationService sysModelingOperationService) {
		this.sysModelingOperationService = sysModelingOperationService;
	}


	public void setSysDictLoader(ISysDictLoader sysDictLoader) {
		this.sysDictLoader = sysDictLoader;
	}


	public void setModelingGanttColorCustomService(IModelingGanttColorCustomService modelingGanttColorCustomService) {
		this.modelingGanttColorCustomService = modelingGanttColorCustomService;
	}
	public void setModelingGanttColorProgrammeService(IModelingGanttColorProgrammeService modelingGanttColorProgrammeService) {
		this.modelingGanttColorProgrammeService = modelingGanttColorProgrammeService;
	}
	public void setModelingGanttTimeDimensionService(IModelingGanttTimeDimensionService modelingGanttTimeDimensionService) {
		this.modelingGanttTimeDimensionService = modelingGanttTimeDimensionService;
	}

	/**
	 * The new view gets the current time and user as creation time and creator before
	 * SysModelingUtil applies the request's values to it.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		ModelingGantt modelingGantt = new ModelingGantt();
		modelingGantt.setDocCreateTime(new Date());
		modelingGantt.setDocCreator(UserUtil.getUser());
		SysModelingUtil.initModelFromRequest(modelingGantt, requestContext);
		return modelingGantt;
	}

	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		JSONArray arr = new JSONArray();
		List<ModelingGantt> list = findByPrimaryKeys(ids);
		if (ArrayUtil.isEmpty(list)) {
			return arr;
		}
		for (ModelingGantt modelingGantt : list) {
			JSONObject json = checkDelete(modelingGantt);
			if (!json.isEmpty()) {
				arr.add(json);
			}
		}
		return arr;
	}

	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		// CheckDeleteUtil writes any navigation relations into json. Id and name are added only
		// when it wrote something, so an empty object keeps meaning "no blockers", which the array
		// overload relies on to filter.
		ModelingGantt doc = (ModelingGantt) modelObj;
		JSONObject json = new JSONObject();
		CheckDeleteUtil.checkNavRelation(this, doc.getFdId(), json);
		if (!json.isEmpty()) {
			json.put("fdId", doc.getFdId());
			json.put("subject", doc.getFdName());
		}
		return json;
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		// Finds every view whose main model belongs to the given application, through a left join
		// on modelMain. Each one is deleted separately so the per-record delete logic runs for
		// each view.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingGantt.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		List<ModelingGantt> mainList = findList(hqlInfo);
		for (int i = 0; i < mainList.size(); i++) {
			delete(mainList.get(i));
		}
	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		// Same as deleteByApplication, but filters on the main model's id instead of its
		// application.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingGantt.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
		hqlInfo.setParameter("modelId", appModel.getFdId());
		List<ModelingGantt> mainList = findList(hqlInfo);
		for (int i = 0; i < mainList.size(); i++) {
			delete(mainList.get(i));
		}
	}

	@Override
	public boolean isAuthEnabled(String listviewId) throws Exception {
		if (StringUtil.isNull(listviewId)) {
			throw new IllegalArgumentException("listviewId is null");
		}
		ModelingGantt modelingGantt = (ModelingGantt) this.findByPrimaryKey(listviewId);
		if (modelingGantt == null) {
			throw new NoRecordException();
		}
		if (UserUtil.checkRole("SYSROLE_ADMIN")) {
			return true;
		}
		if (SysModelingAuthUtils.isBusinessAdmin(modelingGantt.getModelMain().getFdApplication())) {
			return true;
		}
		// 判断使用权限，即是否可访问/sys/modeling/main/index.jsp
		String url = new StringBuilder("/sys/modeling/main/index.jsp?fdAppId=")
				.append(modelingGantt.getModelMain().getFdApplication().getFdId()).toString();
		// For an application with id X the checked URL is /sys/modeling/main/index.jsp?fdAppId=X
		// with method GET. Failing it returns false before the readers are looked at.
		if (!UserUtil.checkAuthentication(url, "GET")) {
			return false;
		}
		// Example: readers A and B with user auth orgs B and C intersect on B, so the result is
		// true. Orgs C and D alone would give false.
		List<SysOrgElement> readers = modelingGantt.getAuthSearchReaders();
		if (ArrayUtil.isEmpty(readers)) {
			return true;
		}
		List<String> readerIds = new ArrayList<String>();
		for (int i = 0; i < readers.size(); i++) {
			readerIds.add(readers.get(i).getFdId());
		}
		return ArrayUtil.isListIntersect(readerIds, UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
	}

	@Override
	public void buildIndex(HttpServletRequest request) throws Exception {
		String fdId = request.getParameter("businessId");
		ModelingGantt modelingGantt = (ModelingGantt) findByPrimaryKey(fdId);
		GanttConfig config = new GanttConfig();
		if (!ModelingGanttUtil.buildGanttConfig(modelingGantt, config)) {
			return;
		}
		ModelingAppModel modelMain = modelingGantt.getModelMain();
		String mainModelName = modelMain.getFdMainModelName();
		//通过甘特图的配置找到对应的数据
		Page tableModelDataPage = findModelByCondition(config, modelingGantt, mainModelName, request);
		//mainBase是MainModelName的父类，此处提供一个mainbase可以直接实例化mainModelName那个类
		ModelingAppModelMainBase mainBase = ModelingFormulaUtil.newMainModel(mainModelName,
				modelingGantt.getModelMain().getFdId());
		// The main model instance is stored in the config before the filter entries are built, and
		// it is read back at the end to find fdEnableFlow.
		config.setMainBase(mainBase);
		List<ListviewConditionEntry> conditions = getConditionEntries(config,
				modelingGantt.getModelMain().getFdId(), mainModelName);
		request.setAttribute("conditions", conditions);
		// This list view exists only in memory, so ViewOrderBy and ViewoperUtil can work from the
		// Gantt settings. The order-by is set before ViewOrderBy is built, and the list operations
		// are attached only for the operation list.
		ModelingAppListview listView = new ModelingAppListview();
		listView.setFdModelName(mainModelName);
		listView.setFdModel(modelingGantt.getModelMain());
		listView.setFdOrderBy(config.getFdOrderBy());
		request.setAttribute("viewOrderInfo", new ViewOrderBy(listView));
		listView.setListOperation(modelingGantt.getListOperation());
		request.setAttribute("operList", ViewoperUtil.buildOperList(listView));
		HQLInfo hqlInfo = new HQLInfo();
		// Time dimensions are stored per user and per view, so each user can keep their own time
		// granularity for this chart.
		hqlInfo.setWhereBlock("modelingGanttTimeDimension.fdUserId =:fdUserId and modelingGanttTimeDimension.fdGanttId =:fdGanttId");
		hqlInfo.setParameter("fdUserId", UserUtil.getUser().getFdId());
		hqlInfo.setParameter("fdGanttId", fdId);
		// 获取当前视图的甘特图配置的时间粒度
		List<ModelingGanttTimeDimension> timeDimensionList = modelingGanttTimeDimensionService.findList(hqlInfo);
		// Only the first stored row is used. With none, the config keeps the time dimension that
		// buildGanttConfig gave it.
		if (!timeDimensionList.isEmpty()) {
			config.setTimeDimension(timeDimensionList.get(0).getFdTimeDimension());
		}
		// The colour scheme index is one-based and defaults to 1. A personal scheme saved by the
		// user wins over the view's configured scheme, which wins over the default. A configured
		// scheme that is not a number makes parseInt throw NumberFormatException.
		int colorListIndex = 1;
		hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingGanttColorProgramme.userId =:userId and modelingGanttColorProgramme.ganttId =:ganttId");
		hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
		hqlInfo.setParameter("ganttId", fdId);
		//获取当前用户个人设置的配色方案
		List<ModelingGanttColorProgramme> colorProgrammeList = modelingGanttColorProgrammeService.findList(hqlInfo);
		if (colorProgrammeList.isEmpty()) {
			//获取甘特图配置的配色方案
			String colorProgramme = config.getColorProgramme();
			if (colorProgramme!=null){
				colorListIndex = Integer.parseInt(colorProgramme);
			}
		} else {
			//用户个人配色方案
			colorListIndex = colorProgrammeList.get(0).getColorProgramme();
		}
		// The paging numbers come from the same Page that feeds the table, so the client's pager
		// matches the rows shown. The chosen index is echoed back as colorListIndex.
		JSONObject table = buildTableData(fdId, colorListIndex, tableModelDataPage, config);
		JSONObject result = new JSONObject();
		JSONObject page = new JSONObject();
		page.put("currentPage", tableModelDataPage.getPageno());
		page.put("pageSize", tableModelDataPage.getRowsize());
		page.put("totalSize", tableModelDataPage.getTotalrows());
		result.put("table", table);
		result.put("page", page);
		result.put("colorListIndex", colorListIndex);
		request.setAttribute("result", result);
		// The flow flag is read from the model of the main instance set in the config above.
		Boolean fdEnableFlow = config.getMainBase().getFdModel().getFdEnableFlow();
		request.setAttribute("fdEnableFlow", fdEnableFlow);
		request.setAttribute("fdModelName", modelingGantt.getModelMain().getFdMainModelName());
		request.setAttribute("fdViewFlag", config.getFdViewFlag());
		request.setAttribute("fdViewId", config.getFdViewId());
		request.setAttribute("fdGanttId", fdId);
	}


	/**
	 * 获取筛选条件的选项集合
	 *
	 * @param config
	 * @param modelId
	 * @param fdMainModelName
	 * @return
	 * @throws Exception
	 */
	public List<ListviewConditionEntry> getConditionEntries(GanttConfig config,
															String modelId, String fdMainModelName) throws Exception {
		// Any failure while loading the data dictionary is logged and swallowed. The caller then
		// gets an empty list and the page renders without filter options.
		List<ListviewConditionEntry> conditionEntryList = new ArrayList<ListviewConditionEntry>();
		try {
			SysDictModel dictModel = this.getSysDictModel(modelId, fdMainModelName);
			if (dictModel != null) {
				List<?> properties = dictModel.getPropertyList();
				conditionEntryList = ModelingAppListviewDictUtil.getConditionEntryByNames(
						config.getCondition(), properties);
			}
		} catch (Exception e) {
			logger.error("加载数据字典出错:", e);
		}
		return conditionEntryList;
	}


	/**
	 * Creates the main model class by name through its no-argument constructor. It points the
	 * instance's extend file path at the app model's form file under the modelingApp key, then
	 * loads the dictionary for it.
	 */
	public SysDictModel getSysDictModel(String modelId, String mainModelName) throws Exception {
		ModelingAppModel modelingAppModel =
				(ModelingAppModel) modelingAppModelService.findByPrimaryKey(modelId);
		IExtendDataModel tm = (IExtendDataModel) ClassUtils.forName(mainModelName)
				.newInstance();
		tm.setExtendFilePath(XFormUtil.getFileName(modelingAppModel, "modelingApp"));
		return sysDictLoader.loadDict(tm);
	}


	/**
	 * A second in-memory list view carries the Gantt where block, where type, filter condition,
	 * order-by and auth flag. The HQL context is built for this service's own model name. The data
	 * service is looked up by bean name on each call, and the page it returns depends on the
	 * request's paging values as read by ModelingHQLCtxBuilder.
	 */
	protected Page findModelByCondition(GanttConfig config, ModelingGantt modelingGantt,
								   String fdMainModelName, HttpServletRequest request)
			throws Exception {
		boolean fdAuthEnabled = modelingGantt.getFdAuthEnabled();
		ModelingAppModel fdModel = modelingGantt.getModelMain();
		ModelingAppListview listView = new ModelingAppListview();
		listView.setFdModelName(fdMainModelName);
		listView.setFdModel(fdModel);
		listView.setFdWhereBlock(config.getFdWhere());
		listView.setFdWhereType(config.getFdCustomWhereType());
		listView.setFdCondition(config.getCondition());
		listView.setFdOrderBy(config.getFdOrderBy());
		listView.setFdAuthEnabled(fdAuthEnabled);
		ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder
				.buildHqlCxt(getModelName(), listView, request);
		IModelingAppModelDataService modelDataService =
				(IModelingAppModelDataService) SpringBeanUtil.getBean("modelingAppModelDataService");
		return modelDataService.findPage(listHqlContext);
	}



	/**
	 * 构建甘特图的表格数据
	 */
	private JSONObject buildTableData(String fdId, int colorListIndex, Page tableModelDataPage, GanttConfig ganttConfig) throws Exception {
		// Assembles the four parts of the table JSON. The full default colour list is sent to the
		// client, but only the chosen scheme's colorList is passed to the project and mission
		// builders. The time data needs only the time dimension, the start and end fields, and the
		// page.
		JSONObject tableData = new JSONObject();
		// 字段显示配置
		JSONObject showFieldJson = ganttConfig.getShowField();
		String loginUserId = UserUtil.getUser().getFdId();
		//颜色数据
		JSONArray colorData = ModelingColorUtil.getGanttDefaultColorList();
		tableData.put("colorData", colorData);
		// 按配色方案序号选择颜色
		JSONObject colorJson = colorData.getJSONObject(colorListIndex-1);
		JSONArray colorList = colorJson.getJSONArray("colorList");
		// 项目数据
		JSONArray projectData = GanttServiceHandle.getProjectData(fdId, colorList, loginUserId, showFieldJson, tableModelDataPage);
		tableData.put("projectData", projectData);
		// 周期数据
		JSONObject timeData = GanttServiceHandle.getTimeData( ganttConfig.getTimeDimension(), ganttConfig.getStartTimeField(),
				ganttConfig.getEndTimeField(),
				tableModelDataPage);
		tableData.put("timeData", timeData);
		// 工作数据
		JSONObject missionData = GanttServiceHandle.getMissionData(fdId, colorList, loginUserId, ganttConfig, tableModelDataPage);
		tableData.put("missionData", missionData);
		return tableData;
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String method = requestInfo.getParameter("method");
		if ("getIncParams".equals(method)) {
			return getIncParams(requestInfo);
		}
		return new ArrayList();
	}

	@Override
	public List<String> getIncParams(RequestContext requestInfo) throws Exception {
		List<String> result = new ArrayList<String>();
		result.add("[]");
		//视图id
		String fdId = requestInfo.getParameter("fdId");
		if (StringUtil.isNull(fdId)) {
			return result;
		}
		IBaseModel model = this.findByPrimaryKey(fdId);
		if (model == null) {
			return result;
		}
		ModelingGantt modelingGantt = (ModelingGantt) model;
		GanttConfig ganttConfig = new GanttConfig();
		ModelingGanttUtil.buildGanttConfig(modelingGantt, ganttConfig);
		//自定义筛选块
		String fdWhereBlock = ganttConfig.getFdWhere();
		if (StringUtil.isNull(fdWhereBlock)) {
			return result;
		}
		// The custom where block is parsed as a JSON array of condition objects. Only entries
		// whose fieldValue is the literal !{dynamic} become parameters. Entries without a
		// fieldValue key are skipped.
		JSONArray arr = JSONArray.fromObject(fdWhereBlock);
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
			// The parameter name is derived from both the field and its operator.
			String paramName = ViewIncParamUtil.handleParamName(field, fieldOperator);
			String operator = "";
			// The operator text is filled only when an operator is set. The enum list is picked
			// from the last segment of fieldType, so a type of "a|b|c" uses "c". With no operator,
			// operator stays an empty string.
			if (StringUtil.isNotNull(fieldOperator)) {
				String[] split = fieldType.split("\\|");
				JSONArray enumArr = ViewIncParamUtil.getEnumArrayByFieldType(split[split.length - 1]);
				operator = ViewIncParamUtil.getOperatorText(fieldOperator, enumArr);
			}
			// The parameter label is looked up from the view's model for the given field and type.
			String paramText = ModelingAppListviewEnumUtil.getPropertyByFieldAndType(modelingGantt, field, fieldType);
			JSONObject resultJSON = new JSONObject();
			resultJSON.put("paramText", paramText);
			resultJSON.put("operator", operator);
			resultJSON.put("paramName", paramName);
			resultJSON.put("fieldType", fieldType);
			resultArr.add(resultJSON);
		}
		// Inserting at index 0 puts the built array ahead of the initial "[]". Callers reading the
		// first element therefore get the real parameters, even when the array is empty because no
		// entry was dynamic.
		result.add(0, resultArr.toString());
		return result;
	}

	@Override
	public void copyDoc(String[] ids) throws Exception {
		String fdName = null;
		ModelingGantt modelingGantt = null;
		ModelingGantt copyModelingGantt = null;
		Date nowDate = new Date();
		for (int i = 0; i < ids.length; i++) {
			IBaseModel baseModel = this.findByPrimaryKey(ids[i]);
			if (baseModel != null) {
				modelingGantt = (ModelingGantt) baseModel;
				copyModelingGantt = new ModelingGantt();
				// Spring's BeanUtils copies the properties by reference, so the copy first shares
				// the source's field values.
				BeanUtils.copyProperties(modelingGantt, copyModelingGantt);
				// The name gets "_", the current hour and minute, and the marker 复制. For example
				// "Plan" copied at 14:05 becomes "Plan_1405复制", and a null name yields
				// "null_1405复制".
				fdName = new StringBuilder(String.valueOf(modelingGantt.getFdName())).append("_")
						.append((new SimpleDateFormat("HHmm").format(nowDate))).append("复制").toString();
				// Clearing the id makes add store the copy as a new record and not overwrite the
				// source.
				copyModelingGantt.setFdId(null);
				copyModelingGantt.setFdName(fdName);
				// CopyModelViewUtils sets fields on the copy from the source before the copy is
				// added through the service interface.
				new CopyModelViewUtils<ModelingGantt>().setFileds(modelingGantt, copyModelingGantt);
				((IModelingGanttService) this).add(copyModelingGantt);
			}
		}
	}

}
