/*
 * Serves resource panels: it creates new ones, checks whether they can be deleted, deletes them by
 * application or model, decides read access, copies them, and builds the panel grid for a request.
 * buildIndex loads a panel and its config and queries the table records. It then derives column
 * and row headers, either from date ranges or from field values of those records. Next it queries
 * the target model's records and places each one into the cells whose row and column it matches.
 * The request parameters headerCategory, startTime and endTime drive the date headers, and the
 * result goes back to the page as request attributes.
 */
package com.selnotix.kmss.sys.modeling.base.business.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.business.json.ResourcePanelConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingResourcePanel;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingResourcePanelService;
import com.selnotix.kmss.sys.modeling.base.business.util.ModelingResPanelUtil;
import com.selnotix.kmss.sys.modeling.base.formlog.service.mapping.ModelingFieldMappingDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.context.ListviewConditionEntry;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingHqlBaseContext;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.service.IModelingAppModelDataService;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLCtxBuilder;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.util.CheckDeleteUtil;
import com.selnotix.kmss.sys.modeling.base.util.CopyModelViewUtils;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDateUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.text.ParseException;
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
 * 资源面板业务代码定义
 */
public class ModelingResourcePanelServiceImp extends ModelingFieldMappingDataServiceImp implements IModelingResourcePanelService {

	private static final Logger logger = LoggerFactory.getLogger(ModelingResourcePanelServiceImp.class);

	private IModelingAppModelService modelingAppModelService;

	public void setModelingAppModelService(IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	private ISysDictLoader sysDictLoader;

	public void setSysDictLoader(ISysDictLoader sysDictLoader) {
		this.sysDictLoader = sysDictLoader;
	}

	/**
	 * Builds an unsaved panel stamped with the current time and user before request values are
	 * applied, so request data can still override those defaults.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		ModelingResourcePanel modelingResourcePanel = new ModelingResourcePanel();
		modelingResourcePanel.setDocCreateTime(new Date());
		modelingResourcePanel.setDocCreator(UserUtil.getUser());
		SysModelingUtil.initModelFromRequest(modelingResourcePanel, requestContext);
		return modelingResourcePanel;
	}

	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		JSONArray arr = new JSONArray();
		List<ModelingResourcePanel> list = this.findByPrimaryKeys(ids);
		if (!ArrayUtil.isEmpty(list)) {
			for (ModelingResourcePanel resourcePanel : list) {
				JSONObject json = checkDelete(resourcePanel);
				if (!json.isEmpty()) {
					arr.add(json);
				}
			}
			return arr;
		}
		return arr;
	}

	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		ModelingResourcePanel resourcePanel = (ModelingResourcePanel) modelObj;
		JSONObject json = new JSONObject();
		// 校验导航页签中使用
		CheckDeleteUtil.checkNavRelation(this, resourcePanel.getFdId(), json);
		if (!json.isEmpty()) {
			json.put("fdId", resourcePanel.getFdId());
			json.put("subject", resourcePanel.getFdName());
		}
		return json;
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingResourcePanel.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		List<ModelingResourcePanel> mainList = this.findList(hqlInfo);
		for (int i = 0; i < mainList.size(); i++) {
			this.delete(mainList.get(i));
		}
	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingResourcePanel.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
		hqlInfo.setParameter("modelId", appModel.getFdId());
		List<ModelingResourcePanel> mainList = this.findList(hqlInfo);
		for (int i = 0; i < mainList.size(); i++) {
			this.delete(mainList.get(i));
		}
	}

	@Override
	public boolean isAuthEnabled(String listviewId) throws Exception {
		if (StringUtil.isNull(listviewId)) {
			throw new IllegalArgumentException("listviewId is null");
		}
		ModelingResourcePanel modelingResourcePanel = (ModelingResourcePanel) this.findByPrimaryKey(listviewId);
		if (modelingResourcePanel == null) {
			throw new NoRecordException();
		}
		if (UserUtil.checkRole("SYSROLE_ADMIN")) {
			return true;
		}
		if (SysModelingAuthUtils.isBusinessAdmin(modelingResourcePanel.getModelMain().getFdApplication())) {
			return true;
		}
		String url = new StringBuilder("/sys/modeling/main/index.jsp?fdAppId=")
				.append(modelingResourcePanel.getModelMain().getFdApplication().getFdId()).toString();
		if (!UserUtil.checkAuthentication(url, "GET")) {
			return false;
		}
		@SuppressWarnings("unchecked")
		List<SysOrgElement> readers = modelingResourcePanel.getAuthSearchReaders();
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
		ModelingResourcePanel resourcePanel = (ModelingResourcePanel) this.findByPrimaryKey(fdId);
		ResourcePanelConfig config = new ResourcePanelConfig();
		boolean bulidSourcePenel = ModelingResPanelUtil.buildResPanelConfig(resourcePanel, config);
		if (!bulidSourcePenel) {
			return;
		}
		String mainModelName = resourcePanel.getModelMain().getFdMainModelName();
		resourcePanel.getModelTarget().getFdMainModelName();

		// 表格数据的查询条件
		JSONArray tableWhere = ModelingResPanelUtil.swapTableWhere(config, request);
		// Dictionary-based filter entries; the page gets them as the "conditions" attribute and
		// the HQL context gets them too.
		List<ListviewConditionEntry> conditions = getConditionEntries(config, resourcePanel.getModelMain());
		// 过滤条件
		request.setAttribute("conditions", conditions);
		// 处理视图条件
		ModelingAppListview listView = new ModelingAppListview();
		listView.setFdModelName(resourcePanel.getModelMain().getFdMainModelName());// 表单模型名
		listView.setFdModel(resourcePanel.getModelMain());// 表单模型
		listView.setFdWhereBlock(tableWhere.toString());
		listView.setFdWhereType(ModelingHQLConstant.WHERE_TYPE_AND);
		ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder.buildHqlCxt(getModelName(), listView, request);
		listHqlContext.setConditionEntries(conditions);
		// Requests the default all-check auth mode for the table query.
		listHqlContext.getCheckParams().put(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
		// 获取到数据集
		List<IBaseModel> tableModelDataList = findModelByCondition(listHqlContext, request);

		// A fresh main-model instance of the panel's form, used as the context when the title
		// formula is evaluated.
		ModelingAppModelMainBase mainBase = ModelingFormulaUtil.newMainModel(mainModelName,
				resourcePanel.getModelMain().getFdId());
		config.setMainBase(mainBase);
		// 组装资源面板
		JSONObject table = buildTableRowAndColData(config, tableModelDataList, request);
		// 关联数据
		JSONArray sourceWhere = ModelingResPanelUtil.swapSourceWhere(config, request);
		// Related records come from the panel's target model, filtered by the source where
		// conditions.
		List<IBaseModel> sourceModelDatas = findModelByCondition(sourceWhere, resourcePanel.getModelTarget(), request);
		// 组织筛选数据
		JSONObject source = buildSourceRowAndColData(table, config, sourceModelDatas);
		// 组织返回数据
		JSONObject result = new JSONObject();
		result.put("table", table);
		result.put("source", source);
		request.setAttribute("result", result);
	}

	/**
	 * A title expression that is a quoted literal with no inner quotes, such as "\"Plan\"", uses
	 * the configured text directly. Any other expression is evaluated against the main-model
	 * instance, and Date results are formatted with the user's datetime format. If evaluation
	 * fails or yields null, the configured text is used.
	 */
	private JSONObject buildTableRowAndColData(ResourcePanelConfig config, List<IBaseModel> tableModelDatas,
			HttpServletRequest request) throws ParseException {
		JSONObject tableData = new JSONObject();
		Object title = null;
		String titleExp = config.getTitle().getValue();
		if (StringUtil.isNotNull(titleExp)) {
			if (titleExp.startsWith("\"") && titleExp.endsWith("\"")) {
				String ts = titleExp.substring(1, titleExp.length() - 1);
				if (ts.indexOf("\"") == -1) {
					title = config.getTitle().getText();
				}
			}
		}
		if (title == null) {
			try {
				title = ModelingFormulaUtil.getValueByExpression(config.getMainBase(), titleExp);
				if(title instanceof Date) {
					title = DateUtil.convertDateToString((Date)title, ResourceUtil.getString("date.format.datetime", ResourceUtil.getLocaleByUser()));
				}
			} catch (Exception e) {

				logger.error("公式解析失败", e);
			}
		}
		if (title == null) {
			title = config.getTitle().getText();
		}
		tableData.put("title", title.toString());
		// The column and row axes are each filled either with generated date headers or with
		// distinct field values from the table records, depending on their category.
		if (ModelingResPanelUtil.CATEGORY_DATETIME.equals(config.getColCategory())) {
			tableData.put("col", buildTableDateByDateTime(config.getColConfig(), request));
		} else {
			tableData.put("col", buildTableDateByField(config.getColConfig(), tableModelDatas));
		}
		if (ModelingResPanelUtil.CATEGORY_DATETIME.equals(config.getRowCategory())) {
			tableData.put("row", buildTableDateByDateTime(config.getRowConfig(), request));
		} else {
			tableData.put("row", buildTableDateByField(config.getRowConfig(), tableModelDatas));
		}
		// The date tile reads the "row" array already stored in tableData, so the rows must be put
		// first.
		tableData.put("date", buildDataTile(config.getRowConfig(), tableData, request));
		tableData.put("colTitle", config.getColConfig().getJSONObject("value").getString("text"));
		return tableData;
	}

	/**
	 * Builds the range tile for the chosen date category. The headerCategory parameter overrides
	 * the config default and is stored back on the request. Week and month take the first and last
	 * row values as start and end. Day uses the first row value for both, and checks isToday
	 * against that day and the next. Any other category returns an empty object.
	 */
	private JSONObject buildDataTile(JSONObject jconfig, JSONObject config, HttpServletRequest request)
			throws ParseException {
		JSONObject dataTile = new JSONObject();
		// 默认参数
		String dateDefault = request.getParameter("headerCategory");
		if (StringUtil.isNull(dateDefault)) {
			dateDefault = jconfig.getString("default");
		}
		request.setAttribute("headerCategory", dateDefault);
		if (ModelingResPanelUtil.DATETIME_WEEK.equals(dateDefault)) {
			JSONArray row = config.getJSONArray("row");
			JSONObject startJson = row.getJSONObject(0);
			String startTime = startJson.getString("value");
			dataTile.put("startTime", startTime);
			String startTime1 = getTimeFormat(startTime);
			JSONObject endJson = row.getJSONObject(row.size() - 1);
			String endTime = endJson.getString("value");
			dataTile.put("endTime", endTime);
			String endTime1 = getTimeFormat(endTime);
			dataTile.put("timeTitle", new StringBuilder().append(startTime1).append(" ~ ").append(endTime1).toString());
			dataTile.put("isToday", ModelingResPanelUtil.getIsToday(startTime, endTime));
		} else if (ModelingResPanelUtil.DATETIME_DAY.equals(dateDefault)) {
			JSONArray row = config.getJSONArray("row");
			JSONObject jsonObject = row.getJSONObject(0);
			String startTime = jsonObject.getString("value");

			// 起始日期
			Date startDate = new SimpleDateFormat("yyyy-MM-dd").parse(startTime);
			String startTime1 = new SimpleDateFormat("yyyy-MM-dd").format(startDate);
			// 次日
			Date endDate = DateUtil.getNextDay(startDate, 1);
			String endTime1 = new SimpleDateFormat("yyyy-MM-dd").format(endDate);
			dataTile.put("startTime", startTime);
			dataTile.put("endTime", startTime);
			dataTile.put("timeTitle", new SimpleDateFormat("yyyy-MM-dd").format(startDate));
			dataTile.put("isToday", ModelingResPanelUtil.getIsToday(startTime1, endTime1));
		} else if (ModelingResPanelUtil.DATETIME_MONTH.equals(dateDefault)) {
			JSONArray row = config.getJSONArray("row");
			JSONObject jsonObject = row.getJSONObject(0);
			String startTime = jsonObject.getString("value");
			dataTile.put("startTime", startTime);
			JSONObject endJson = row.getJSONObject(row.size() - 1);
			String endTime = endJson.getString("value");
			dataTile.put("endTime", endTime);
			String startTime1 = getTimeFormat(startTime);
			// Keeps the year-month part of the normalized first row value, the first seven
			// characters of yyyy-MM-dd.
			dataTile.put("timeTitle", startTime1.substring(0, 7));
			dataTile.put("isToday", ModelingResPanelUtil.getIsToday(startTime, endTime));
		}
		return dataTile;
	}

	/**
	 * Normalizes a value to yyyy-MM-dd. Parsing stops once the pattern is matched, so a value with
	 * a trailing time part comes back as a date only.
	 */
	private String getTimeFormat(String time) throws ParseException {
		Date date = new SimpleDateFormat("yyyy-MM-dd").parse(time);
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	@SuppressWarnings("unchecked")
	private JSONArray buildTableDateByField(JSONObject config, List<IBaseModel> tableModelDatas) {
		JSONArray data = new JSONArray();
		JSONObject jsonSet = new JSONObject();
		JSONObject fieldText = config.getJSONObject("text");
		JSONObject fieldValue = config.getJSONObject("value");
		for (int i = 0; i < tableModelDatas.size(); i++) {
			IBaseModel model = tableModelDatas.get(i);
			if (model instanceof ModelingAppModelMain) {
				ModelingAppModelMain main = (ModelingAppModelMain) model;
				// Records with docStatus "10" are left out of the headers.
				if ("10".equals(main.getDocStatus())) {
					continue;
				}
			}
			Object matchValue = new Object();
			String value;
			try {
				matchValue = ModelingFormulaUtil.getValueByExpression(model, fieldText.getString("value"));
				matchValue = matchValue == null ? "" : matchValue;
				// A $field$ expression is a plain field reference, so its dictionary property
				// supplies the display format. Other Date results use the user's locale datetime
				// format.
				if (matchValue instanceof Date) {
					if (fieldText.getString("value").startsWith("$")
							&& fieldText.getString("value").endsWith("$")) {
						ModelingDictDataUtil modelingDictDataUtil = new ModelingDictDataUtil();
						SysDictCommonProperty sysDictCommonProperty = modelingDictDataUtil
								.getDictModel(model).getPropertyMap()
								.get(fieldText.getString("value").substring(1,
										fieldText.getString("value").length() - 1));
						matchValue = ModelingDateUtil.getDateFieldShowString((Date) matchValue, sysDictCommonProperty);
					} else {
						matchValue = DateUtil.convertDateToString((Date) matchValue,
								ResourceUtil.getString("date.format.datetime", ResourceUtil.getLocaleByUser()));
					}
				}
				value = ModelingFormulaUtil.getStringValue(fieldValue.getString("value"), model);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				continue;
			}
			JSONObject item = new JSONObject();
			item.put("idx", i);
			item.put("text", matchValue.toString());
			item.put("value", value);
			jsonSet.put(value, item);
		}
		if (!jsonSet.isEmpty()) {
			for (Object key : jsonSet.keySet()) {
				data.add(jsonSet.get(key));
			}
			return data;
		}
		return data;
	}

	/**
	 * Generates date headers around an anchor that defaults to now. A startTime parameter moves
	 * the anchor one day before it, and two days when the category is "0". An endTime parameter
	 * moves it to the day after. endTime is read second, so it wins when both are present.
	 */
	private JSONArray buildTableDateByDateTime(JSONObject config, HttpServletRequest request) {
		JSONArray data = new JSONArray();
		Date date = new Date();
		String dateDefault = request.getParameter("headerCategory");
		if (StringUtil.isNull(dateDefault)) {
			dateDefault = config.getString("default");
		}
		String startTime = request.getParameter("startTime");
		if (StringUtil.isNotNull(startTime)) {
			date = DateUtil.convertStringToDate(startTime);
			date = DateUtil.getNextDay(date, -1);
			if ("0".equals(dateDefault)) {
				date = DateUtil.getNextDay(date, -1);
			}
		}
		String endTime = request.getParameter("endTime");
		if (StringUtil.isNotNull(endTime)) {
			date = DateUtil.convertStringToDate(endTime);
			date = DateUtil.getNextDay(date, 1);
		}
		// Records the effective category for the page, as buildDataTile also does.
		request.setAttribute("headerCategory", dateDefault);
		if (ModelingResPanelUtil.DATETIME_WEEK.equals(dateDefault)) {
			data = ModelingResPanelUtil.getWeekTable(date);
		} else if (ModelingResPanelUtil.DATETIME_DAY.equals(dateDefault)) {
			// 起始节点，结束节点
			JSONObject section = config.getJSONObject("section");
			String s = section.getString("start");
			String e = section.getString("end");
			// 间隔
			JSONObject split = config.getJSONObject("split");
			String n = split.getString("number");
			String u = split.getString("unit");
			data = ModelingResPanelUtil.getDayTable(Integer.parseInt(s), Integer.parseInt(e), Integer.parseInt(n), u,
					date);
		} else if (ModelingResPanelUtil.DATETIME_MONTH.equals(dateDefault)) {
			data = ModelingResPanelUtil.getMonthTable(date);
		}
		return data;
	}

	/**
	 * Places each target record into the table. indexOfTable returns the matching row and column
	 * positions, and a record matching no row or no column is dropped. The title formula falls
	 * back to the raw expression text when it yields null. Each record also gets dialog content,
	 * an optional "__link" and color CSS. Exceptions are logged per record, so other records still
	 * appear.
	 */
	private JSONObject buildSourceRowAndColData(JSONObject table, ResourcePanelConfig config,
			List<IBaseModel> sourceModelDatas) {
		JSONObject sourceData = new JSONObject();
		JSONObject nav = new JSONObject();
		// 色盘
		nav.put("color", config.getColor());
		JSONArray data = new JSONArray();
		for (int i = 0; i < sourceModelDatas.size(); i++) {
			IBaseModel model = sourceModelDatas.get(i);
			if (model instanceof ModelingAppModelMain) {
				ModelingAppModelMain main = (ModelingAppModelMain) model;
				// Same docStatus "10" exclusion as for the table headers.
				if ("10".equals(main.getDocStatus())) {
					continue;
				}
			}
			// 行与列字段的关联
			String matchRow = config.getMatchRow();
			String matchCol = config.getMatchCol();
			try {
				// 行
				List<Integer> rIdx = ModelingResPanelUtil.indexOfTable(matchRow, model, table.getJSONArray("row"));
				// 列
				List<Integer> cIdx = ModelingResPanelUtil.indexOfTable(matchCol, model, table.getJSONArray("col"));
				if (cIdx.isEmpty() || rIdx.isEmpty()) {
					continue;
				}
				JSONObject item = new JSONObject();
				item.put("idx", i);
				item.put("fdId", model.getFdId());
				item.put("matchRow", rIdx);
				item.put("matchCol", cIdx);
				// 标题
				Object title = ModelingFormulaUtil.getValueByExpression(model, config.getShow().getValue());
				if (title == null) {
					item.put("title", config.getShow().getValue());
				} else {
					item.put("title", title.toString());
				}
				// Dialog
				JSONObject dialog = ModelingResPanelUtil.buildDialog(config.getDialog(), model);
				String link = ModelingResPanelUtil.getLink(config, model);
				if (StringUtil.isNotNull(link)) {
					dialog.put("__link", link);
				}
				item.put("dialog", dialog);
				// 样式
				JSONObject css = ModelingResPanelUtil.buildColorCss(config.getColor(), model);
				item.put("css", css);
				data.add(item);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		sourceData.put("data", data);
		sourceData.put("nav", nav);
		return sourceData;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<ListviewConditionEntry> getConditionEntries(ResourcePanelConfig config, ModelingAppModel fdModel) throws Exception {
		List<ListviewConditionEntry> conditionEntryList = new ArrayList<ListviewConditionEntry>();
		try {
			SysDictModel dictModel = ModelingAppListviewDictUtil.getSysDictModel(fdModel.getFdMainModelName(), fdModel.getFdId());
			if (dictModel != null) {
				List properties = dictModel.getPropertyList();
				conditionEntryList = ModelingAppListviewDictUtil.getConditionEntryByNames(config.getCondition(),
						properties);
			}
		} catch (Exception e) {
			logger.error("加载数据字典出错:", e);

		}
		return conditionEntryList;
	}

	@SuppressWarnings("unchecked")
	protected List<IBaseModel> findModelByCondition(ModelingHqlBaseContext baseContext, HttpServletRequest request)
			throws Exception {
		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
				.getBean("modelingAppModelDataService");
		baseContext.setContextSource("respanel");
		return modelDataService.findList(baseContext);
	}

	@SuppressWarnings("unchecked")
	protected List<IBaseModel> findModelByCondition(JSONArray sourceWhere, ModelingAppModel fdModel,
			HttpServletRequest request) throws Exception {
		ModelingAppListview listView = new ModelingAppListview();
		listView.setFdModelName(fdModel.getFdMainModelName());// 表单模型名
		listView.setFdModel(fdModel);// 表单模型
		listView.setFdWhereBlock(sourceWhere.toString());
		listView.setFdWhereType(ModelingHQLConstant.WHERE_TYPE_AND);
		ModelingListHqlContext listHqlContext = ModelingHQLCtxBuilder.buildHqlCxt(getModelName(), listView, request);
		listHqlContext.setContextSource("respanel");
		IModelingAppModelDataService modelDataService = (IModelingAppModelDataService) SpringBeanUtil
				.getBean("modelingAppModelDataService");
		return modelDataService.findList(listHqlContext);
	}

	@Override
	public void copyDoc(String[] ids) throws Exception {
		String fdName = null;
		ModelingResourcePanel modelingResourcePanel = null;
		ModelingResourcePanel copyModelingResourcePanel = null;
		IBaseModel baseModel = null;
		Date nowDate = new Date();
		for (int i = 0; i < ids.length; i++) {
			baseModel = findByPrimaryKey(ids[i]);
			if (baseModel != null) {
				modelingResourcePanel = (ModelingResourcePanel) baseModel;
				copyModelingResourcePanel = new ModelingResourcePanel();
				BeanUtils.copyProperties(modelingResourcePanel, copyModelingResourcePanel);
				fdName = new StringBuilder().append(modelingResourcePanel.getFdName()).append("_")
						.append(new SimpleDateFormat("HHmm").format(nowDate)).append("复制").toString();
				// The id is cleared so the copy does not share the source panel's id when it is
				// added.
				copyModelingResourcePanel.setFdId(null);
				copyModelingResourcePanel.setFdName(fdName);
				CopyModelViewUtils<ModelingResourcePanel> copyModelViewUtils = new CopyModelViewUtils();
				copyModelViewUtils.setFileds(modelingResourcePanel, copyModelingResourcePanel);
				this.add(copyModelingResourcePanel);
			}
		}
	}
}
