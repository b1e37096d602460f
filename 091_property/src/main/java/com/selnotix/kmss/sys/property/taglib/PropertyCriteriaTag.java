/*
 * Renders search criteria for a property template's filters in a JSP page, either as one SPA
 * widget configured by JSON or as one HTML block per top-level filter. In the non-SPA path,
 * doEndTag loads the template through the serviceBean of the modelName dictionary and turns each
 * parentless filter into a JSON descriptor with _filters2Array. It then hands each descriptor to a
 * builder from CriterionPropertyBuilderFactory. doStartTag must run first so the enclosing
 * register is known. _filterAtTemplate must run before buildProperty because it sets templateId,
 * which buildProperty copies into every descriptor.
 */
package com.selnotix.kmss.sys.property.taglib;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.filter.FilterItem;
import com.selnotix.kmss.sys.property.filter.FilterOption;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilter;
import com.selnotix.kmss.sys.property.filter.ISysPropertyFilterEnum;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.ISysPropertyDictLoader;
import com.selnotix.kmss.sys.property.taglib.builder.CriterionPropertyBuilder;
import com.selnotix.kmss.sys.property.taglib.builder.CriterionPropertyBuilderFactory;
import com.selnotix.kmss.sys.property.util.SysPropertyCriteriaUtil;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.sys.ui.taglib.criteria.CriterionRegister;
import com.selnotix.kmss.sys.ui.taglib.widget.BuildUtils;
import com.selnotix.kmss.sys.ui.taglib.widget.WidgetTag;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 自定义属性条件过滤范围
 * 
 * 
 */
public class PropertyCriteriaTag extends WidgetTag {
	/**
	 * 当前标签的注册员
	 */
	protected CriterionRegister register;

	/**
	 * 模板ID
	 */
	protected String templateId;

	/**
	 * 模板模块名主要是模板serviceBean跟dict
	 */
	protected String modelName;
	/**
	 * 类型ID
	 */
	protected String categoryId;
	/**
	 * 是否展开
	 */
	protected Boolean expand;
	/**
	 * 是否多选
	 */
	protected Boolean multi;

	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * The value is used as the template's primary key in doEndTag.
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getModelName() {
		return modelName;
	}

	/**
	 * Names the data dictionary model whose serviceBean loads the template; it is also added to
	 * the SPA widget configuration.
	 */
	public void setModelName(String templateModelName) {
		this.modelName = templateModelName;
	}

	public Boolean getExpand() {
		return expand;
	}

	public void setExpand(Boolean expand) {
		this.expand = expand;
	}

	public Boolean getMulti() {
		return multi;
	}

	public void setMulti(Boolean multi) {
		this.multi = multi;
	}

	@Override
	public int doStartTag() throws JspException {
		// Finds the nearest enclosing CriterionRegister tag. The field stays null when there is
		// none, and buildProperty then skips key registration.
		this.register = (CriterionRegister) findAncestorWithClass(this, CriterionRegister.class);
		return SKIP_BODY;
	}

	/**
	 * Wraps input in a lui/event script element, with event and evt as its attributes, and puts
	 * the body between JavaScript-commented CDATA markers so that markup characters are not
	 * parsed. None of the strings is escaped.
	 */
	private String script(String input, String event, String evt) {
		String out = "<script type=\"lui/event\" args=\"" + evt
				+ "\" data-lui-event=\"" + event + "\">";
		out += "//<![CDATA[\n";
		out += input;
		out += "\n//]]>";
		out += "</script>\n";
		return out;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			// Only the exact string "true" selects SPA mode; a missing or different value falls
			// through to server-side rendering.
			String spa = (String) this.config.get("spa");
			if (StringUtil.isNotNull(spa) && "true".equals(spa)) {
				// SPA模式
				pageContext.getOut().append(BuildUtils.buildLUIHtml(getId(),
						"lui/spa/adapters/spaCriProperty!SpaCriProperty", null,
						buildConfigJson(), ""));
			} else {
				JSONArray rtnArr = new JSONArray();
				// When no template is found, rtnArr stays empty and only the event script is
				// written.
				_filterAtTemplate(rtnArr, categoryId, modelName);
				for (Object obj : rtnArr) {
					buildProperty(obj);
				}
				// Written after all filters; it logs the event object of
				// criteria.criterion.changed.
				pageContext.getOut()
						.append(
								script("console.log(evt)",
										"criteria.criterion.changed",
										"evt"));
			}
			// Runs on both branches. Any exception, including the RuntimeExceptions from
			// _propertyTemplate, is rethrown as a JspTagException.
			this.registerToParent();
			return EVAL_PAGE;
		} catch (Exception e) {
			throw new JspTagException("生成自定义属性筛选项出错:", e);
		}
	}

	private ISysPropertyDictLoader _propDictLoader() {
		ISysPropertyDictLoader sysPropertyDictLoader = (ISysPropertyDictLoader) SpringBeanUtil
				.getBean("sysPropertyDictLoader");
		return sysPropertyDictLoader;
	}

	/**
	 * Appends descriptors in the template's filter order, skipping any filter whose getHbmParent
	 * is non-null. Each filter bean receives the dictionary loaded from the template's extend file
	 * path and model name, not the tag's modelName.
	 */
	protected void _filterAtTemplate(JSONArray attry, String fdId,
			String modelName)
			throws Exception {
		SysPropertyTemplate sysPropertyTemplate = _propertyTemplate(fdId,
				modelName);
		if (sysPropertyTemplate != null) {
			SysDictModel dict = _propDictLoader().loadDict(
					sysPropertyTemplate.getFdExtendFilePath(),
					sysPropertyTemplate.getFdModelName());
			List<SysPropertyFilter> filters = sysPropertyTemplate
					.getFdFilters();
			if (filters != null && !filters.isEmpty()) {
				for (SysPropertyFilter filter : filters) {
					SysPropertyFilterSetting setting = filter
							.getFdFilterSetting();
					SysPropertyFilter parentFilter = (SysPropertyFilter) filter
							.getHbmParent();
					if (parentFilter == null) {
						_filters2Array(attry, setting, filter.getFdName(),
								filter, dict);
					}
				}
			}
			// Set only when a template exists; a null template leaves the field unchanged.
			this.templateId = sysPropertyTemplate.getFdId();
		}
	}

	protected SysDictModel getDictModel() {
		return SysDataDict.getInstance().getModel(modelName);
	}

	/**
	 * Null entries and descriptors without a matching builder produce no output. expand and multi
	 * are passed as they are, so they are null when the attributes were not set.
	 */
	protected void buildProperty(Object obj) throws Exception {
		if (obj == null) {
			return;
		}

		JSONObject filter = JSONObject.fromObject(obj);
		CriterionPropertyBuilder builder = lookupCriterion(filter);
		if (builder == null) {
			return;
		}

		if (builder != null) {
			if (this.register != null) {
				this.register.regsiterKey(filter.getString("key"));
			}

			Map<String, Object> attrs = new HashMap<String, Object>();
			attrs.put("expand", getExpand());
			attrs.put("multi", getMulti());
			// In doEndTag this holds only after _filterAtTemplate has found a template.
			if (StringUtil.isNotNull(templateId)) {
				filter.put("templateId", templateId);
			}
			String html = builder.build(filter, this.pageContext, attrs);
			pageContext.getOut().append(html);
		}
	}


	/**
	 * Overridable hook; by default the factory receives the whole descriptor.
	 */
	protected CriterionPropertyBuilder lookupCriterion(
			JSONObject filter) {
		return CriterionPropertyBuilderFactory.getBuilder(filter);
	}

	protected boolean canCriteria(SysDictCommonProperty property) {
		return property.isCanSearch();
	}

	/**
	 * A missing dictionary, an empty serviceBean or a null bean each throws a RuntimeException
	 * naming the model. A missing record returns null. The record must implement
	 * ISysPropertyTemplate, or the cast fails.
	 */
	private SysPropertyTemplate _propertyTemplate(String templateId, String templateModelName)
			throws Exception {
		
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(templateModelName);
		if (sysDictModel == null) {
			throw new RuntimeException("模板：[" + templateModelName + "] 没有配置数据字典！");
		}
		String serviceName = sysDictModel.getServiceBean();
		if (StringUtil.isNull(serviceName)) {
			throw new RuntimeException("模板：["+ templateModelName +"] 数据字典没有配置serviceBean！");
		}
		
		IBaseService service = (IBaseService) SpringBeanUtil.getBean(serviceName);
		if (service == null) {
			throw new RuntimeException("模板：[" + templateModelName + "] 数据字典配置serviceBean可能不正确！");
		}
		// 获取数据
		ISysPropertyTemplate template = (ISysPropertyTemplate) service.findByPrimaryKey(templateId, null, true);
		if (template == null) {
			return null;
		}
		SysPropertyTemplate sysPropertyTemplate = template.getSysPropertyTemplate();

		return sysPropertyTemplate;
	}

	/**
	 * The Spring bean named by fdFilterBean computes the options. Beans implementing
	 * ISysPropertyFilterEnum get the three-argument call with a null last argument. A null
	 * FilterItem adds nothing.
	 */
	protected void _filters2Array(JSONArray array,
			SysPropertyFilterSetting setting, String filterSettingName,
			SysPropertyFilter sysPropertyFilter, SysDictModel dict) throws Exception {
		String filterBean = setting.getFdFilterBean();
		ISysPropertyFilter filter = (ISysPropertyFilter) SpringBeanUtil
				.getBean(filterBean);
		FilterItem filterItem = null;
		if (filter instanceof ISysPropertyFilterEnum) {
			ISysPropertyFilterEnum filterEnum = (ISysPropertyFilterEnum) filter;
			filterItem = filterEnum.doOptionFilter(dict, setting, null);
		} else {
			filterItem = filter.doOptionFilter(dict, setting);
		}
		if (filterItem == null) {
			return;
		}
		JSONObject rtnObj = new JSONObject();
		// The filter's own name wins; the setting's name is used only when that name is null.
		rtnObj.put("title",
				filterSettingName == null ? setting.getFdName()
						: filterSettingName);
		// The criteria prefix followed directly by the setting id; buildProperty registers this
		// key.
		rtnObj.put("key", new StringBuilder().append(SysPropertyCriteriaUtil.getPrefix())
				.append(setting.getFdId()).toString());
		// A null option list leaves the option array empty.
		List<FilterOption> options = filterItem.getOptions();
		JSONArray arr = new JSONArray();
		if (options != null) {
			for (FilterOption filterOption : options) {
				JSONObject obj = new JSONObject();
				obj.put("text", filterOption.getName());
				obj.put("value", filterOption.getValue());
				arr.add(obj);
			}
		}
		SysPropertyDefine sysPropertyDefine = setting.getFdDefine();
		//是否有子项参与过滤
		SysPropertyUtil.getPropertyDefineDataByChild(sysPropertyDefine,arr);
		rtnObj.put("option", arr);
		rtnObj.put("type", filterItem.getType());
		rtnObj.put("modelName", filterItem.getModelName());
		// The descriptor holds title, key, option, type and modelName; buildProperty may add
		// templateId later.
		array.add(rtnObj);
	}

	/**
	 * Unlike _filterAtTemplate, this adds every filter, child filters included, and does not set
	 * templateId.
	 */
	protected void _optionWithTemp(JSONArray array, String templateId, String modelName, String proKey, String proValue)
			throws Exception{
		SysPropertyTemplate sysPropertyTemplate = _propertyTemplate(templateId, modelName);
		if (sysPropertyTemplate != null) {
			ISysPropertyDictLoader sysPropertyDictLoader = (ISysPropertyDictLoader) SpringBeanUtil
					.getBean("sysPropertyDictLoader");
			SysDictModel sysDictModel = sysPropertyDictLoader
					.loadDict(sysPropertyTemplate.getFdExtendFilePath(), sysPropertyTemplate.getFdModelName());
			List<SysPropertyFilter> filters = sysPropertyTemplate.getFdFilters();
			if (filters != null && !filters.isEmpty()) {
				for (SysPropertyFilter sysPropertyFilter : filters) {
					SysPropertyFilterSetting setting = sysPropertyFilter.getFdFilterSetting();
					_filters2Array(array, setting, sysPropertyFilter.getFdName(), sysPropertyFilter, sysDictModel);
				}
			}
		}
	}

	/**
	 * Adds the tag's modelName to the SPA configuration before delegating to the parent.
	 */
	protected void postBuildConfigJson(JSONObject cfg) {
		cfg.put("modelName", getModelName());
		super.postBuildConfigJson(cfg);
	}

	@Override
	public void release() {
		this.modelName = null;
		this.register = null;
		this.multi = null;
		this.expand = null;
		this.categoryId = null;
		super.release();
	}
}
