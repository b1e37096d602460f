/*
 * Builds the data for a filter panel and the query conditions for searches on extended properties.
 * getDataJSON turns either a template's filters or a saved filter configuration into a JSON array
 * of option objects. buildFilterOption produces each object from a filter bean that it looks up by
 * name. filterHQLInfo reads the selected values from the request attribute filterIds and lets each
 * filter bean produce an HQL condition. Conditions on plain properties go straight into the
 * HQLInfo, while extended-property conditions are grouped per template dictionary and joined into
 * one fdId in (kmss_sql(...)) clause, with parameter values written in as text.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.property.filter.FilterItem;
import com.selnotix.kmss.sys.property.filter.FilterOption;
import com.selnotix.kmss.sys.property.filter.FilterUtil;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilter;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilterEnum;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragmentWithAlias;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterMain;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterRef;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.ISysPropertyDbTableService;
import com.selnotix.kmss.sys.property.service.ISysPropertyDictLoader;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterMainService;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterService;
import com.selnotix.kmss.sys.property.service.ISysPropertyFilterSettingService;
import com.selnotix.kmss.sys.property.service.ISysPropertyReferenceService;
import com.selnotix.kmss.sys.property.util.PropertyType;
import com.selnotix.kmss.sys.property.util.SysPropertyCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCache.DefineCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCache.TemplateCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.sys.property.util.SysPropertyCriteriaUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPropertyFilterServiceImp extends BaseServiceImp
		implements ISysPropertyFilterService {

	private static final Logger logger = LoggerFactory
			.getLogger(SysPropertyFilterServiceImp.class);

	/**
	 * Loads a template's extended data dictionary from its extend file path and model name. Option
	 * building uses it, and so does condition building, which keeps a per-call cache of loaded
	 * dictionaries.
	 */
	protected ISysPropertyDictLoader sysPropertyDictLoader;

	protected ISysPropertyReferenceService sysPropertyReferenceService;

	protected ISysPropertyDbTableService sysPropertyDbTableService;

	/**
	 * Queried in getFilterOption for enabled filter settings.
	 */
	protected ISysPropertyFilterSettingService sysPropertyFilterSettingService = null;

	/**
	 * Supplies the saved filter configuration whose filter references drive getDataJSON when no
	 * template is given.
	 */
	protected ISysPropertyFilterMainService sysPropertyFilterMainService;

	/**
	 * Adds no behaviour of its own; the string returned by the base add is passed through
	 * unchanged.
	 */
	@Override
    public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		String returnStr = super.add(form, requestContext);

		return returnStr;

	}

	@Override
    public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		super.update(form, requestContext);

	}

	public void setSysPropertyReferenceService(
			ISysPropertyReferenceService sysPropertyReferenceService) {
		this.sysPropertyReferenceService = sysPropertyReferenceService;
	}

	public void setSysPropertyDictLoader(
			ISysPropertyDictLoader sysPropertyDictLoader) {
		this.sysPropertyDictLoader = sysPropertyDictLoader;
	}

	public void setSysPropertyDbTableService(
			ISysPropertyDbTableService sysPropertyDbTableService) {
		this.sysPropertyDbTableService = sysPropertyDbTableService;
	}

	public void setSysPropertyFilterSettingService(
			ISysPropertyFilterSettingService sysPropertyFilterSettingService) {
		this.sysPropertyFilterSettingService = sysPropertyFilterSettingService;
	}

	public void setSysPropertyFilterMainService(
			ISysPropertyFilterMainService sysPropertyFilterMainService) {
		this.sysPropertyFilterMainService = sysPropertyFilterMainService;
	}

	/**
	 * kmss_sql('
	 * select fd_0 from evectionapplication__evection found_evectionapplication__evection where found_evectionapplication__evection.fd_id = evection.fd_id
	 * union all
	 * select fd_1 from ext_person_ekp found_eop__person_ekp ,orgelement found_role where found_eop__person_ekp.fd_member_id = found_role.fd_id    )
	 */
	private static String UNIONALL = " union all ";

	/**
	 * Replaces the separator placed between union parts of the kmss_sql clause in
	 * buildHQLInfoWithNoTemplate; the field is static, so the change applies to every instance and
	 * every later query.
	 */
	public static void setUNIONALL(String unionall) {
		UNIONALL = unionall;
	}

	@Override
    public JSONArray getDataJSON(RequestContext requestInfo) throws Exception {
		// Both branches below append to this array. When neither applies, for example templateId
		// without templateModelName, or filterConfigId together with proKey, the array is returned
		// empty.
		JSONArray rtnArr = new JSONArray();

		boolean hasTemplate = false;

		/*
		 * 模板ID
		 */
		String templateId = requestInfo.getParameter("templateId");
		/*
		 * 模板模型名
		 */
		String templateModelName = requestInfo.getParameter("templateModelName");

		/*
		 * 搜索配置ID
		 */
		String filterConfigId = requestInfo.getParameter("filterConfigId");

		/*
		 * 扩展属性父键
		 */
		String proKey = requestInfo.getParameter("proKey");

		/*
		 * 扩展属性值
		 */
		String proValue = requestInfo.getParameter("proValue");

		// Any non-empty templateId rules out the filter-configuration branch, even when
		// templateModelName is missing.
		if (StringUtil.isNotNull(templateId)) {
			hasTemplate = true;
		}

		if (hasTemplate && StringUtil.isNotNull(templateId)
				&& StringUtil.isNotNull(templateModelName)) {
			getFilterOptionWithTemplate(rtnArr, templateId, templateModelName,
					proKey, proValue);
		} else if (StringUtil.isNotNull(filterConfigId) && !hasTemplate
				&& StringUtil.isNull(proKey)) {
			// The record is used without a null check, so filterConfigId must name an existing
			// configuration.
			SysPropertyFilterMain main = (SysPropertyFilterMain) sysPropertyFilterMainService
					.findByPrimaryKey(filterConfigId);
			List<SysPropertyFilterRef> list = main.getFdFilters();
			// Each reference supplies the title shown for its setting; no filter, dictionary or
			// parent value is passed, so an enum filter receives null for all three.
			for (SysPropertyFilterRef config : list) {
				buildFilterOption(rtnArr, config.getFdFilterSetting(),
						config.getFdName(), null, null, null);
			}
			return rtnArr;
		}

		return rtnArr;
	}

	/**
	 * Builds options from the filters of one template. Without proKey, only top-level filters
	 * (those with no parent) are emitted. With proKey, only child filters whose parent's define
	 * has that structure name are emitted, and proValue is passed to them as pValue.
	 */
	protected void getFilterOptionWithTemplate(JSONArray rtnArr,
			String templateId, String templateModelName, String proKey,
			String proValue) throws Exception {

		SysPropertyTemplate sysPropertyTemplate = getSysPropertyTemplate(
				templateId, templateModelName);

		// An unknown template id adds nothing to rtnArr.
		if (sysPropertyTemplate != null) {

			// The dictionary is loaded once per call and shared by every filter of the template.
			SysDictModel sysDictModel = sysPropertyDictLoader.loadDict(
					sysPropertyTemplate.getFdExtendFilePath(),
					sysPropertyTemplate.getFdModelName());

			List<SysPropertyFilter> fdFilters = sysPropertyTemplate
					.getFdFilters();

			boolean isSinglePro = false;

			if (StringUtil.isNotNull(proKey)) {
				isSinglePro = true;
			}

			if (fdFilters != null && !fdFilters.isEmpty()) {

				for (SysPropertyFilter sysPropertyFilter : fdFilters) {
					SysPropertyFilterSetting sysPropertyFilterSetting = sysPropertyFilter
							.getFdFilterSetting();
					
					SysPropertyFilter parentFilter = (SysPropertyFilter) sysPropertyFilter.getHbmParent();
					

					if (isSinglePro) {
						if(parentFilter != null){
							// The parent is matched by the structure name of its define, so proKey
							// must be that structure name rather than a filter id.
							String parentProKey = parentFilter.getFdFilterSetting().getFdDefine().getFdStructureName();
							if(proKey.equals(parentProKey)){
								buildFilterOption(rtnArr, sysPropertyFilterSetting,
										sysPropertyFilter.getFdName(),
										sysPropertyFilter, sysDictModel, proValue);
							}
						}

					} else {
						if(parentFilter == null){
							buildFilterOption(rtnArr, sysPropertyFilterSetting,
									sysPropertyFilter.getFdName(),
									sysPropertyFilter, sysDictModel, null);
						}
					}					
				}
				return;
			}
			
		}

	}

	/**
	 * Emits options for enabled settings whose model name is * or mainModelName. A setting is kept
	 * only if at least one cached template refers to it, and its own name is used as the title.
	 */
	protected void getFilterOption(JSONArray rtnArr, String mainModelName)
			throws Exception {

		List<String> modelNames = new ArrayList<String>();
		modelNames.add("*");
		if (StringUtil.isNotNull(mainModelName)) {
			modelNames.add(mainModelName);
		}

		// The returned wrapper carries both the condition text and its parameters, so both are
		// copied into the HQLInfo before the enabled check is appended.
		HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(
				"sysPropertyFilterSetting.fdModelName",
				"sysPropertyFilterSetting0_", modelNames);

		HQLInfo hqlInfo = new HQLInfo();

		hqlInfo.setWhereBlock(hqlWrapper.getHql()
				+ " and sysPropertyFilterSetting.fdIsEnabled = true");
		hqlInfo.setParameter(hqlWrapper.getParameterList());

		List<?> list = sysPropertyFilterSettingService.findList(hqlInfo);

		for (int i = 0; i < list.size(); i++) {
			SysPropertyFilterSetting sysPropertyFilterSetting = (SysPropertyFilterSetting) list
					.get(i);

			boolean filterSettingIsUsed = false;

			// A setting counts as used as soon as one cached template lists its id; the remaining
			// templates are not checked.
			List<TemplateCache> allTemp = SysPropertyCacheUtil
					.getTemplateCache();
			for (int j = 0; j < allTemp.size(); j++) {
				if (allTemp.get(j).getFilterSettingIds()
						.contains(sysPropertyFilterSetting.getFdId())) {
					filterSettingIsUsed = true;
					break;
				}
			}
			if (filterSettingIsUsed) {
				buildFilterOption(rtnArr, sysPropertyFilterSetting,
						sysPropertyFilterSetting.getFdName(), null, null, null);
			}
		}

	}

	/**
	 * Resolves the template through the service bean that the data dictionary names for
	 * templateModelName. A missing dictionary entry, an empty serviceBean or a bean that is not
	 * found each raise a RuntimeException, while an unknown templateId yields null.
	 */
	private SysPropertyTemplate getSysPropertyTemplate(String templateId,
			String templateModelName) throws Exception {
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
				templateModelName);

		if (sysDictModel == null) {
			throw new RuntimeException("模板：[" + templateModelName
					+ "] 没有配置数据字典！");
		}

		String serviceName = sysDictModel.getServiceBean();

		if (StringUtil.isNull(serviceName)) {
			throw new RuntimeException("模板：[" + templateModelName
					+ "] 数据字典没有配置serviceBean！");
		}

		IBaseService service = (IBaseService) SpringBeanUtil.getBean(
						serviceName);

		if (service == null) {
			throw new RuntimeException("模板：[" + templateModelName
					+ "] 数据字典配置serviceBean可能不正确！");
		}

		// The found record must implement ISysPropertyTemplate, which supplies the linked
		// SysPropertyTemplate.
		ISysPropertyTemplate template = (ISysPropertyTemplate) service
				.findByPrimaryKey(templateId, null, true);

		if (template == null) {
			return null;
		}

		SysPropertyTemplate sysPropertyTemplate = template
				.getSysPropertyTemplate();

		return sysPropertyTemplate;
	}

	/**
	 * Turns one filter setting into a JSON option object and appends it to rtnArr. The filter bean
	 * named by the setting produces the FilterItem; only beans implementing ISysPropertyFilterEnum
	 * also receive pValue.
	 */
	protected void buildFilterOption(JSONArray rtnArr,
			SysPropertyFilterSetting sysPropertyFilterSetting,
			String filterSettingName, SysPropertyFilter sysPropertyFilter,
			SysDictModel sysDictModel, String pValue) throws Exception {
		String filterBean = sysPropertyFilterSetting.getFdFilterBean();

		ISysPropertyFilter filter = (ISysPropertyFilter) SpringBeanUtil
				.getBean(filterBean);

		FilterItem filterItem;

		if (filter instanceof ISysPropertyFilterEnum) {
			ISysPropertyFilterEnum filterEnum = ((ISysPropertyFilterEnum) filter);
			filterItem = filterEnum.doOptionFilter(sysDictModel,
					sysPropertyFilterSetting, pValue);
		} else {
			filterItem = filter.doOptionFilter(sysDictModel,
					sysPropertyFilterSetting);
		}

		// A null FilterItem means this setting contributes no option at all.
		if (filterItem == null) {
			return;
		}

		// The object carries title, settingId, propertyName, type, option, dialogJs, the five is
		// flags and other, all taken from the setting or the FilterItem.
		JSONObject rtnObj = new JSONObject();

		/*
		 * object 标题
		 */
		rtnObj.put("title",
				filterSettingName == null ? sysPropertyFilterSetting.getFdName()
						: filterSettingName);

		/*
		 * option的配置
		 */
		rtnObj.put("settingId", sysPropertyFilterSetting.getFdId());

		/*
		 * 字段名掐头property:或者property.
		 */
		if (!StringUtil.isNotNull(sysPropertyFilterSetting.getFdPropertyName())) {
			// A setting without a property name is an extended property. For structure name
			// amount, propertyName becomes property:amount. type comes from the PropertyType
			// constant whose name equals the define's display type, mapped by getDisplayType with
			// the define's type; if no constant matches, no type key is written.
			rtnObj.put("propertyName", "property:"
					+ sysPropertyFilterSetting.getFdDefine()
							.getFdStructureName());
			for (PropertyType type : PropertyType.values()) {
				if (type.toString()
						.equals(sysPropertyFilterSetting.getFdDefine()
								.getFdDisplayType())) {
					rtnObj.put("type", type
							.getDisplayType(sysPropertyFilterSetting
									.getFdDefine().getFdType()));
				}
			}
		} else {
			// A plain model property keeps its name as is and always uses the EQ type.
			rtnObj.put("propertyName",
					sysPropertyFilterSetting.getFdPropertyName());
			rtnObj.put("type", "EQ");
		}

		List<FilterOption> options = filterItem.getOptions();

		JSONArray arr = new JSONArray();

		// A null option list still yields an empty option array, so the option key is always
		// present.
		if (options != null) {
			for (FilterOption filterOption : options) {
				JSONObject obj = new JSONObject();

				obj.put("name", filterOption.getName());
				obj.put("value", filterOption.getValue());

				arr.add(obj);
			}
		}

		rtnObj.put("option", arr);

		rtnObj.put("dialogJs", filterItem.getDialogJsOption());

		rtnObj.put("isText", filterItem.getIsText());
		rtnObj.put("isOrg", filterItem.getIsOrg());
		rtnObj.put("isTree", filterItem.getIsTree());
		rtnObj.put("isCalendar", filterItem.getIsCalendar());

		rtnObj.put("isRange", filterItem.getIsRange());

		rtnObj.put("other", filterItem.getOther());

		rtnArr.add(rtnObj);
	}

	/**
	 * Does nothing unless the request attribute filterIds holds JSON array text, whose elements
	 * are objects with selectVal and settingId, or JSON null. Plain-property conditions are
	 * written into hqlInfo while the fragment is built; the combined extended-property fragment is
	 * added afterwards.
	 */
	@Override
    public void filterHQLInfo(SysPropertyTemplate sysPropertyTemplate,
			RequestContext requestContext, HQLInfo hqlInfo,
			List<String> sysPropertyTemplateIds) throws Exception {

		String filterIds = (String) requestContext.getRequest()
				.getAttribute("filterIds");

		if (StringUtil.isNotNull(filterIds)) {
			JSONArray jsonArr = JSONArray.fromObject(filterIds);

			HQLFragment hqlFragment = buildHQLInfoWithNoTemplate(jsonArr,
					hqlInfo, sysPropertyTemplate, sysPropertyTemplateIds);

			buildHQLFragment(hqlInfo, hqlFragment);

		}

	}

	/**
	 * Resolves every entry against one template's dictionary and adds each condition to hqlInfo as
	 * soon as it is built, so all conditions are linked with and.
	 */
	@Deprecated
	protected void buildHQLInfoWithTemplate(JSONArray jsonArr, HQLInfo hqlInfo,
			SysPropertyTemplate sysPropertyTemplate) throws Exception {
		SysDictModel sysDictModel = sysPropertyDictLoader.loadDict(
				sysPropertyTemplate.getFdExtendFilePath(),
				sysPropertyTemplate.getFdModelName());

		for (int i = 0; i < jsonArr.size(); i++) {
			Object obj = jsonArr.get(i);

			if (!(obj instanceof JSONNull)) {
				JSONObject jsonObj = (JSONObject) obj;

				String selectVal = (String) jsonObj.get("selectVal");
				String settingId = (String) jsonObj.get("settingId");

				// Entries lacking either value are skipped, as are settings missing from the
				// cache.
				if (StringUtil.isNull(selectVal) || StringUtil.isNull(settingId)) {
					continue;
				}

				SysPropertyCache.FilterSettingCache sysPropertyFilterSetting = SysPropertyCacheUtil
						.getFilterSettingById(settingId);

				if (sysPropertyFilterSetting != null) {
					ISysPropertyFilter filter = (ISysPropertyFilter) SpringBeanUtil
							.getBean(sysPropertyFilterSetting.getFilterBean());
					buildHQLInfoWithTemplate(filter, sysDictModel,
							sysPropertyFilterSetting, hqlInfo, selectVal);
				}
			}
		}

	}

	/**
	 * Plain properties are filtered on the model's name; extended properties are looked up through
	 * the cached define and filtered on the dictionary's entity alias.
	 */
	@Deprecated
	protected void buildHQLInfoWithTemplate(ISysPropertyFilter filter,
			SysDictModel sysDictModel,
			SysPropertyCache.FilterSettingCache sysPropertyFilterSetting,
			HQLInfo hqlInfo, String selectVal) throws Exception {
		HQLFragment hqlFragment = null;
		if (StringUtil.isNotNull(sysPropertyFilterSetting.getPropertyName())) {
			hqlFragment = buildCommonProperty(filter, sysDictModel,
					sysPropertyFilterSetting, selectVal);
		} else {
			DefineCache sysPropertyDefine = SysPropertyCacheUtil
					.getDefineById(sysPropertyFilterSetting.getDefineId());
			hqlFragment = buildDefinePropertyWithTemplate(filter, sysDictModel,
					hqlInfo, selectVal, sysPropertyDefine);
		}

		buildHQLFragment(hqlInfo, hqlFragment);
	}

	/**
	 * Qualifies the property with the name ModelUtil.getModelTableName returns for the setting's
	 * model. The filter bean turns that qualified name and selectVal into the condition;
	 * sysDictModel is null when called from the no-template builder.
	 */
	protected HQLFragment buildCommonProperty(ISysPropertyFilter filter,
			SysDictModel sysDictModel,
			SysPropertyCache.FilterSettingCache sysPropertyFilterSetting,
			String selectVal) throws Exception {

		String propertyName = ModelUtil.getModelTableName(sysPropertyFilterSetting.getModelName())
				+ "." + sysPropertyFilterSetting.getPropertyName();

		return filter.doResultFilter(sysDictModel, propertyName, selectVal);
	}

	protected HQLFragment buildDefinePropertyWithTemplate(
			ISysPropertyFilter filter, SysDictModel sysDictModel,
			HQLInfo hqlInfo, String selectVal,
			SysPropertyCache.DefineCache sysPropertyDefine) throws Exception {
		// The cast requires the dictionary loader to have returned an extended dictionary model.
		SysDictExtendModel dictModel = (SysDictExtendModel) sysDictModel;
		Map<?, ?> propertyMap = dictModel.getPropertyMap();

		// Only a define present in this template's dictionary yields a condition; otherwise an
		// empty HQLFragment is returned.
		if (propertyMap.containsKey(sysPropertyDefine.getStructureName())) {
			HQLFragmentWithAlias hqlFragmentWithAlias = FilterUtil
					.buildHQLFragmentWithAlias(dictModel);
			// The alias fragment is merged into hqlInfo first, so its parts are in place before
			// the condition that uses its entity alias.
			buildHQLFragment(hqlInfo, hqlFragmentWithAlias);

			String propertyName = hqlFragmentWithAlias.getEntityAlias() + "."
					+ sysPropertyDefine.getStructureName();

			return filter.doResultFilter(sysDictModel, propertyName, selectVal);
		}
		return new HQLFragment();
	}

	/**
	 * 把HQLFragment加到hqlInfo里
	 * 
	 * @param hqlInfo
	 * @param hqlFragment
	 */
	protected void buildHQLFragment(HQLInfo hqlInfo, HQLFragment hqlFragment) {
		// A null fragment leaves hqlInfo unchanged.
		if (hqlFragment == null) {
			return;
		}

		// A join block is appended only when its exact text is not already present, so adding the
		// same alias fragment twice joins once.
		if (hqlFragment.getJoinBlock() != null) {
			if (StringUtil.isNull(hqlInfo.getJoinBlock())) {
				hqlInfo.setJoinBlock(hqlFragment.getJoinBlock());
			} else if (hqlInfo.getJoinBlock().indexOf(
					hqlFragment.getJoinBlock()) < 0) {
				hqlInfo.setJoinBlock(hqlInfo.getJoinBlock()
						+ hqlFragment.getJoinBlock());
			}
		}
		// Where blocks are linked with and each time a fragment is merged.
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ", hqlFragment.getWhereBlock()));

		hqlInfo.setParameter(hqlFragment.getParameterList());
	}

	/**
	 * 构建逻辑中具体的where语句
	 * 
	 * @Title: buildHQLInfoWithNoTemplate
	 * @param jsonArr
	 * @param hqlInfo
	 * @param sysPropertyTemplate
	 * @throws Exception
	 */
	protected HQLFragment buildHQLInfoWithNoTemplate(JSONArray jsonArr,
			HQLInfo hqlInfo, SysPropertyTemplate sysPropertyTemplate,
			List<String> sysPropertyTemplateIds) throws Exception {

		// Per-call caches keyed by extend file path, an underscore and model name. dictMap avoids
		// loading a template dictionary twice, and hqlMap gathers all conditions for one
		// dictionary into a single alias fragment.
		Map<String, SysDictExtendModel> dictMap = new HashMap<String, SysDictExtendModel>();
		Map<String, HQLFragmentWithAlias> hqlMap = new HashMap<String, HQLFragmentWithAlias>();

		// 里面拼sql时用到
		List<TemplateCache> tList = new ArrayList<TemplateCache>();

		// 把所有选择的选项ID保存起来
		List<String> allSettingIds = new ArrayList<String>();

		// The first pass only collects the setting ids of usable entries, because a candidate
		// template must contain all of them before any condition is built.
		for (int i = 0; i < jsonArr.size(); i++) {

			Object obj = jsonArr.get(i);

			JSONObject jsonObj = null;

			if (!(obj instanceof JSONNull)) {
				jsonObj = (JSONObject) obj;
				String selectVal = String.valueOf(jsonObj.get("selectVal"));
				String settingId = String.valueOf(jsonObj.get("settingId"));

				if (StringUtil.isNull(selectVal)
						|| StringUtil.isNull(settingId)) {
					continue;
				}
				allSettingIds.add(settingId);
			}
		}

		// Without a given template, every cached template is a candidate; with one, only it and
		// the templates in sysPropertyTemplateIds are. In both cases a template is kept only when
		// containAllFilterSettingIds accepts the full id list for the query's model name.
		if (sysPropertyTemplate == null) {
			List<TemplateCache> tcs = SysPropertyCacheUtil.getTemplateCache();
			for (int i = 0; i < tcs.size(); i++) {
				TemplateCache tCache = tcs.get(i);
				if (tCache.containAllFilterSettingIds(allSettingIds,
						hqlInfo.getModelName())) {
					tList.add(tCache);
				}
			}
		} else {
			List<TemplateCache> tempList = new ArrayList<TemplateCache>();
			// getTemplateById results are used without a null check, so these ids must be present
			// in the template cache.
			tempList.add(SysPropertyCacheUtil
					.getTemplateById(sysPropertyTemplate.getFdId()));
			if (sysPropertyTemplateIds != null) {
				for (int i = 0; i < sysPropertyTemplateIds.size(); i++) {
					tempList.add(SysPropertyCacheUtil
							.getTemplateById(sysPropertyTemplateIds.get(i)));
				}
			}

			for (int i = 0; i < tempList.size(); i++) {
				TemplateCache tCache = tempList.get(i);
				if (tCache.containAllFilterSettingIds(allSettingIds,
						hqlInfo.getModelName())) {
					tList.add(tCache);
				}
			}
		}

		// The second pass turns each usable entry into a condition; settings missing from the
		// cache are ignored.
		for (int i = 0; i < jsonArr.size(); i++) {
			Object obj = jsonArr.get(i);

			JSONObject jsonObj = null;

			if (!(obj instanceof JSONNull)) {
				jsonObj = (JSONObject) obj;
			} else {
				continue;
			}

			String selectVal = String.valueOf(jsonObj.get("selectVal"));
			String settingId = String.valueOf(jsonObj.get("settingId"));

			if (StringUtil.isNull(selectVal) || StringUtil.isNull(settingId)) {
				continue;
			}

			SysPropertyCache.FilterSettingCache sysPropertyFilterSetting = SysPropertyCacheUtil
					.getFilterSettingById(settingId);

			if (sysPropertyFilterSetting != null) {
				ISysPropertyFilter filter = (ISysPropertyFilter) SpringBeanUtil
						.getBean(sysPropertyFilterSetting.getFilterBean());
				buildHQLInfoWithNoTemplate(hqlInfo, dictMap, hqlMap, selectVal,
						sysPropertyFilterSetting, filter, tList);
			}
		}

		// hqlMap holds one fragment per matching template dictionary, and HashMap iteration
		// decides the order of the union parts.
		Iterator<HQLFragmentWithAlias> iters = hqlMap.values().iterator();

		int itersSize = 0;
		HQLFragment hqlFragment = new HQLFragment();

		String unionAll = null;

		StringBuffer hql = new StringBuffer("");

		// 表名fd_id in 的方式拼
		while (iters.hasNext()) {
			// Example with aliases a1 and a2 on tables T1 and T2 and main alias m: the text grows
			// to m.fdId in (kmss_sql('  select  fd_id from T1 a1 where ..., followed by UNIONALL
			// and select  fd_id from T2 a2 where ...; the closing quote and brackets come after
			// the loop.
			HQLFragmentWithAlias hqlFragmentWithAlias = iters.next();

			// Only the first part opens the in clause and takes a plain space as separator; later
			// parts are prefixed with UNIONALL.
			if (itersSize == 0) {
				hql.append(hqlFragmentWithAlias.getMainAlias()).append(
						".fdId in (kmss_sql('  ");
				unionAll = " ";
			} else {
				unionAll = UNIONALL;
			}

			// The entity name is mapped to its table through the cache, because the inner
			// statement selects the fd_id column from table names.
			String tableName = SysPropertyCacheUtil
					.getTableNameByEntityName(hqlFragmentWithAlias
							.getEntityName());

			hql.append(
					unionAll + "select  fd_id from ").append(
					tableName + " ").append(
					hqlFragmentWithAlias.getEntityAlias());

			String where = "";
			String s = hqlFragmentWithAlias.getEntityAlias() + ".fdId = "
					+ hqlFragmentWithAlias.getMainAlias() + ".fdId";
			// The link alias.fdId = main.fdId is replaced by 1=1, because the inner select stands
			// alone and the in clause already ties it to the main fdId.
			int j = hqlFragmentWithAlias.getWhereBlock().indexOf(s);
			if (j >= 0) {
				where = hqlFragmentWithAlias.getWhereBlock().replaceAll(s,
						" 1=1 ");
			} else {
				where = hqlFragmentWithAlias.getWhereBlock();
			}

			// A where clause is written only when the alias fragment has one, and the .fdId text
			// is stripped from it first.
			if (StringUtil.isNotNull(hqlFragmentWithAlias.getWhereBlock())) {
				hql.append(" where ").append(
						where.replaceAll(".fdId", ""));
			}
			// The whole accumulated text is stored after each part, so the fragment ends up
			// holding the full union; each alias fragment's parameters are handed over through
			// setParameters.
			hqlFragment.setWhereBlock(hql.toString());
			hqlFragment.setParameters(hqlFragmentWithAlias.getParameterList());
			itersSize++;
		}
		// The closing quote and both brackets are added only if at least one part was written.
		if (itersSize > 0) {
			String s = hqlFragment.getWhereBlock() + "   '))";
			hqlFragment.setWhereBlock(s);
		}

		/*
		 * hibernate中的变量如：:fdValue转换成具体的值
		 */
		List<HQLParameter> list = hqlFragment.getParameterList();
		// Parameters are written into the text because they sit inside the kmss_sql string; for
		// example :fdValue with the Long value 5 becomes 5. Names are matched through
		// String.replaceAll, which reads the pattern as a regular expression.
		String d = hqlFragment.getWhereBlock();

		for (HQLParameter para : list) {
			d = d.replaceAll(":" + para.getName(), paraToValue(para.getValue()));
		}

		hqlFragment.setWhereBlock(d);

		// The returned fragment has an empty parameter list, so the caller binds nothing for the
		// inlined values.
		HQLFragment fragment = new HQLFragment(hqlFragment.getJoinBlock(),
				hqlFragment.getWhereBlock(), new ArrayList<HQLParameter>());

		return fragment;

	}

	/**
	 * 构造hql
	 * 
	 * @Title: buildHQLInfoWithNoTemplate
	 * @param hqlInfo
	 * @param dictMap
	 * @param hqlMap
	 * @param selectVal
	 * @param sysPropertyFilterSetting
	 * @param filter
	 * @param templateList
	 *            包含所选筛选项的模板缓存
	 * @throws Exception
	 */
	protected void buildHQLInfoWithNoTemplate(HQLInfo hqlInfo,
			Map<String, SysDictExtendModel> dictMap,
			Map<String, HQLFragmentWithAlias> hqlMap, String selectVal,
			SysPropertyCache.FilterSettingCache sysPropertyFilterSetting,
			ISysPropertyFilter filter, List<TemplateCache> templateList)
			throws Exception {
		HQLFragment hqlFragment;

		String key = null;

		// A plain-property condition needs no template, so it is added to hqlInfo right away with
		// a null dictionary.
		if (StringUtil.isNotNull(sysPropertyFilterSetting.getPropertyName())) {
			hqlFragment = buildCommonProperty(filter, null,
					sysPropertyFilterSetting, selectVal);
			buildHQLFragment(hqlInfo, hqlFragment);
		} else {
			DefineCache sysPropertyDefine = SysPropertyCacheUtil
					.getDefineById(sysPropertyFilterSetting.getDefineId());

			// Each candidate template whose dictionary defines this structure name gets the
			// condition. Conditions for one key are linked with and in one alias fragment, while
			// different keys become separate union parts, so a row matching through any one
			// template is selected.
			if (!templateList.isEmpty()) {
				for (int j = 0; j < templateList.size(); j++) {
					TemplateCache sysPropertyTemplate = templateList.get(j);
					SysDictExtendModel dictModel = null;

					// For extend file path p and model name m the key is p_m; templates sharing a
					// dictionary therefore share one cached dictionary and one fragment.
					key = sysPropertyTemplate.getExtendFilePath() + "_"
							+ sysPropertyTemplate.getModelName();

					if (dictMap.containsKey(key)) {
						dictModel = dictMap.get(key);
					} else {
						dictModel = (SysDictExtendModel) sysPropertyDictLoader
								.loadDict(sysPropertyTemplate
										.getExtendFilePath(),
										sysPropertyTemplate.getModelName());
						dictMap.put(key, dictModel);
					}

					Map<?, ?> propertyMap = dictModel.getPropertyMap();

					if (propertyMap.containsKey(sysPropertyDefine
							.getStructureName())) {

						HQLFragmentWithAlias hqlFragmentWithAlias = null;

						// Reuses the fragment that already holds earlier conditions for this key,
						// so all its conditions refer to the same alias.
						if (hqlMap.containsKey(key)) {
							hqlFragmentWithAlias = hqlMap.get(key);
						} else {
							hqlFragmentWithAlias = FilterUtil
									.buildHQLFragmentWithAlias(dictModel);
						}

						String propertyName = hqlFragmentWithAlias
								.getEntityAlias()
								+ "."
								+ sysPropertyDefine.getStructureName();

						hqlFragment = filter.doResultFilter(dictModel,
								propertyName, selectVal);

						buildFragment(hqlFragmentWithAlias, hqlFragment);
						// The fragment is stored under the key after the merge; a template whose
						// dictionary lacks the structure name adds nothing.
						hqlMap.put(key, hqlFragmentWithAlias);
					}
				}

			} else {
				// With no candidate template no extended-property condition can match, so 1=0 is
				// appended and the search returns no rows; this runs once for every such entry.
				String s = hqlInfo.getWhereBlock() + " and 1=0 ";
				hqlInfo.setWhereBlock(s);// 让其搜索不到数据
				return;
			}
		}
	}

	/**
	 * 把HQLFragment加到hqlFragmentWithAlias里
	 * 
	 * @param hqlFragmentWithAlias
	 * @param hqlFragment
	 */
	protected void buildFragment(HQLFragmentWithAlias hqlFragmentWithAlias,
			HQLFragment hqlFragment) {
		// Applies the same merge rules as buildHQLFragment to a per-template alias fragment: the
		// join is appended only when its text is new, and where parts are linked with and.
		if (hqlFragment == null) {
			return;
		}

		if (hqlFragment.getJoinBlock() != null) {
			if (StringUtil.isNull(hqlFragmentWithAlias.getJoinBlock())) {
				hqlFragmentWithAlias.setJoinBlock(hqlFragment.getJoinBlock());
			} else if (hqlFragmentWithAlias.getJoinBlock().indexOf(
					hqlFragment.getJoinBlock()) < 0) {
				hqlFragmentWithAlias.setJoinBlock(hqlFragmentWithAlias
						.getJoinBlock() + hqlFragment.getJoinBlock());
			}
		}

		hqlFragmentWithAlias.setWhereBlock(StringUtil.linkString(
				hqlFragmentWithAlias.getWhereBlock(), " and ",
				hqlFragment.getWhereBlock()));

		hqlFragmentWithAlias.setParameters(hqlFragment.getParameterList());
	}

	/**
	 * 把hibernate中的参数值转换成替换用的文本，字符串写成${值}$，值中的单引号写成两个，MySQL中反斜杠（转义符）也写成两个
	 * 
	 * @Title: paraToValue
	 * @param paraValue
	 * @return
	 * @throws Exception
	 */
	private String paraToValue(Object paraValue) throws Exception {
		// Only String, Long, Double, Integer and List values are converted; any other type becomes
		// an empty string.
		if (paraValue instanceof String) {
			return SysPropertyCriteriaUtil.textToValue((String) paraValue);
		} else if (paraValue instanceof Long) {
			return String.valueOf((Long) paraValue);
		} else if (paraValue instanceof Double) {
			return String.valueOf((Double) paraValue);
		} else if (paraValue instanceof Integer) {
			return String.valueOf((Integer) paraValue);
		} else if (paraValue instanceof List) {
			// List elements are joined with commas and have no trailing comma. For example, 1L and
			// 2L give 1,2, while an element of another type leaves an empty item between commas.
			StringBuffer sb = new StringBuffer("");
			List valueList = (List) paraValue;
			for (int j = 0; j < valueList.size(); j++) {
				String str = "";
				Object s = valueList.get(j);
				if (s instanceof Double) {
					str = String.valueOf((Double) s);
				}
				if (s instanceof Long) {
					str = String.valueOf((Long) s);
				}
				if (s instanceof Integer) {
					str = String.valueOf((Integer) s);
				}
				if (s instanceof String) {
					str = SysPropertyCriteriaUtil.textToValue((String) s);
				}

				if (j == (valueList.size() - 1)) {
					sb.append(str);
				} else {
					sb.append(str + ",");
				}
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * 根据map所定义的配置id获取sysPropertyFilter
	 * 
	 * @param fdSettingId
	 * @param fdTemplateId
	 * @return
	 * @throws Exception
	 */
	@Override
	public SysPropertyFilter getByFdFilterSetting(String fdSettingId, String fdTemplateId)
			throws Exception {
		// A blank setting id returns null without running a query.
		if (StringUtils.isBlank(fdSettingId)) {
			return null;
		}
		String whereBlock = "sysPropertyFilter.fdFilterSetting.fdId = :fdSettingId";

		HQLInfo hqlInfo = new HQLInfo();
		
		// With a template id the match is narrowed to that template's filter. Without one,
		// whichever filter findFirstOne returns first among those using the setting is returned.
		if(StringUtil.isNotNull(fdTemplateId)){
			whereBlock = StringUtil.linkString(whereBlock, " and ", "sysPropertyFilter.fdTemplate.fdId=:fdTemplateId");
			hqlInfo.setParameter("fdTemplateId", fdTemplateId);
		}

		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdSettingId", fdSettingId);

		SysPropertyFilter obj = (SysPropertyFilter) findFirstOne(hqlInfo);

		return obj;
	}

}
