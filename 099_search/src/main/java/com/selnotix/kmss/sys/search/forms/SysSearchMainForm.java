/*
 * Holds one search-setting record's fields and turns the target model's dictionary properties into
 * HTML option lists and ";"-joined label text for four kinds of field: query condition, display,
 * parameter and order. The dictionary property list and the map from sub-table child names to
 * sub-table labels are loaded once into allProperties and parentLabel and then reused by every
 * option and text builder. Multilingual labels for the saved fields are fetched once through the
 * search service into propLangInfo before any label is read. Lists of available options are
 * filtered and sorted by dictionary order, while lists of selected options keep the order of the
 * saved string.
 */
package com.selnotix.kmss.sys.search.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.config.design.SysCfgSearch;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.search.model.SysSearchCate;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.sys.search.service.ISysSearchMainService;
import com.selnotix.kmss.sys.search.util.SysDictPropertyComparator;
import com.selnotix.kmss.sys.search.util.SysSearchDictUtil;
import com.selnotix.kmss.sys.search.util.SysSearchPlugin;
import com.selnotix.kmss.sys.search.util.SysSearchPluginUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 搜索设置 Form
 */
public class SysSearchMainForm extends ExtendForm {

	private static final long serialVersionUID = 1L;
    public SysSearchMainForm(){
    }

	/**
	 * Selector passed to the option builders; it picks which filter rules isOptionProperty and
	 * getOptionHtmlCode apply (condition, display, parameter or order).
	 */
	public final static int TYPE_CONDITION=1;
	public final static int TYPE_DISPLAY=2;
	public final static int TYPE_PARAM=3;	//当高级搜索字段已经是参数字段后，不能继续作为高级搜索查询字段
	public final static int TYPE_ORDER=4;
	
	private static final Logger logger = LoggerFactory.getLogger(SysSearchMainForm.class);

	/**
	 * Passed to ResourceUtil.getString for message-key labels; reset sets it back to null, so
	 * callers must set it again for each request.
	 */
	private Locale locale=null;
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

    /**
     * Semicolon-separated ids that getToModelPropertyMap converts into the model's
     * authSearchReaders list of SysOrgElement.
     */
    private String authSearchReaderIds;

	public String getAuthSearchReaderIds() {
		return authSearchReaderIds;
	}
	public void setAuthSearchReaderIds(String authSearchReaderIds) {
		this.authSearchReaderIds = authSearchReaderIds;
	}
	
	private String authSearchReaderNames;
	
	public String getAuthSearchReaderNames() {
		return authSearchReaderNames;
	}
	public void setAuthSearchReaderNames(String authSearchReaderNames) {
		this.authSearchReaderNames = authSearchReaderNames;
	}

    /**
     * fdName：主题
     */
    private String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * 搜索排序
     */
    private String fdOrder = null;

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    /**
     * fdCondition:查询的字段列表(采用";"号分隔)
     */
    private String fdCondition = "";

    public String getFdCondition() {
        return fdCondition;
    }

    public void setFdCondition(String fdCondition) {
        this.fdCondition = fdCondition;
    }
    /**
     * 查询字段HTML
     */
    public String getOptConditionHTML() throws Exception {
        // Builds every selectable query-condition option for fdModelName, leaving out fields
        // already chosen as parameters.
        return getOptionsHtmlCode(TYPE_CONDITION);
    }

    public String getSelConditionHTML() throws Exception {
        // Renders the saved query-condition fields as options, in the order they appear in
        // fdCondition.
        return getOptionsHtmlCode(fdCondition, TYPE_CONDITION);
    }

    public String getConditionText() {
        // Produces the display labels of the saved condition fields joined by ";", in dictionary
        // order rather than saved order.
        return getPropertyText(fdCondition);
    }

    /**
     * fdDisplay:显示的字段(采用";"号分隔)
     */
    private String fdDisplay = "";

    public String getFdDisplay() {
        return fdDisplay;
    }

    public void setFdDisplay(String fdDisplay) {
        this.fdDisplay = fdDisplay;
    }

    /**
     * '显示字段'初始化HTML
     */
    public String getOptDisplayHTML() throws Exception {
        // Builds every selectable display-field option; properties whose business type is
        // "auditShow" are left out even when displayable.
        return getOptionsHtmlCode(TYPE_DISPLAY);
    }

    public String getSelDisplayHTML() throws Exception {
        // Renders the saved display fields as options, following the order of fdDisplay.
        return getOptionsHtmlCode(fdDisplay, TYPE_DISPLAY);
    }

    public String getDisplayText() {
        return getPropertyText(fdDisplay);
    }

    /**
     * fdModelName：文档类型
     */
    private String fdModelName = null;

    /**
     * fdCreateTime：创建时间
     */
    private String fdCreateTime;

    /**
     * fdCreatorName：创建者
     */
    private String fdCreatorName;

    /**
     * fdOrderBy: 排序字段
     */
    private String fdOrderBy;

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public String getFdCreatorName() {
        return fdCreatorName;
    }

    public void setFdCreatorName(String fdCreatorName) {
        this.fdCreatorName = fdCreatorName;
    }

    public String getFdOrderBy() {
        return fdOrderBy;
    }

    public void setFdOrderBy(String fdOrderBy) {
        this.fdOrderBy = fdOrderBy;
    }
    /**
     * '排序字段'初始化HTML
     */
    public String getOptOrderByHTML() throws Exception {
        // Builds the sortable-field options: displayable, non-extended, non-list properties, minus
        // calculated and RTF ones.
        return getOptionsHtmlCode(TYPE_ORDER);
    }

    public String getSelOrderByHTML() throws Exception {
        // Renders the saved order-by fields as options, following the order of fdOrderBy.
        return getOptionsHtmlCode(fdOrderBy, TYPE_ORDER);
    }

    public String getOrderByText() {
        return getPropertyText(fdOrderBy);
    }

    /**
     * fdOrderType: 排序类型：asc,desc
     */
    private String fdOrderType = "asc";

    /**
     * fdKey: 搜索键
     */
    private String fdKey;

    /**
     * fdParemNames:需要查询的参数Names（采用";"号分隔）
     */
    private String fdParemNames;

    private String fdParameters;

    private String fdTemplateId;

    private String fdTemplateName;

    private String fdTemplateModelName;

    private String fdTemplateFullName;
    
    private String fdCategoryId;
    
    private  String fdCategoryName;

    public String getFdOrderType() {
        return fdOrderType;
    }

    public void setFdOrderType(String fdOrderType) {
        // A null order type falls back to "asc", so the field is never null after a setter call.
        if (fdOrderType == null) {
            fdOrderType = "asc";
        }
        this.fdOrderType = fdOrderType;
    }

    public String getFdKey() {
        return fdKey;
    }

    public void setFdKey(String fdKey) {
        this.fdKey = fdKey;
    }

    public String getFdParemNames() {
        return fdParemNames;
    }

    public void setFdParemNames(String fdParemNames) {
        this.fdParemNames = fdParemNames;
    }

    public String getParemNamesText() {
        return getPropertyText(fdParemNames);
    }

    /**
     * 新的查询字段HTML
     */
    public String getOptParemNamesHTML() throws Exception {
        // Parameter options exclude any field already listed in fdCondition, so one field cannot
        // be both a query condition and a parameter.
        return getOptionsHtmlCode(TYPE_PARAM);
    }
    
    public String getSelParemNamesHTML() throws Exception {
        // Renders the saved parameter fields in saved order, with each option passed through the
        // query-condition checks of getOptionHtmlCode.
        return getOptionsHtmlCode(fdParemNames, TYPE_CONDITION);
    }
    public String getFdParameters() {
        return fdParameters;
    }

    public void setFdParameters(String fdParameters) {
        this.fdParameters = fdParameters;
    }

    public String getFdTemplateModelName() {
        return fdTemplateModelName;
    }

    public void setFdTemplateModelName(String fdTemplateModelName) {
        this.fdTemplateModelName = fdTemplateModelName;
    }

    public String getFdTemplateFullName() {
        return fdTemplateFullName;
    }

    public void setFdTemplateFullName(String fdTemplateFullName) {
        this.fdTemplateFullName = fdTemplateFullName;
    }

    public String getFdTemplateId() {
        return fdTemplateId;
    }

    public void setFdTemplateId(String fdTemplateId) {
        this.fdTemplateId = fdTemplateId;
    }

    public String getFdTemplateName() {
        return fdTemplateName;
    }

    public void setFdTemplateName(String fdTemplateName) {
        this.fdTemplateName = fdTemplateName;
    }
    
    public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Nulls the cached dictionary list and parentLabel along with the bound fields, so the
        // next option or text call reloads them for the new model; fdOrderType, fdUseResultUrl and
        // fdAuthEnabled go back to their defaults.
        fdName = null;
        fdCondition=null;
        fdDisplay=null;
        fdModelName = null;
        fdCreateTime = null;
        fdCreatorName=null;
        locale=null;
        fdOrderBy=null;
        fdOrderType = "asc";
        fdKey=null;
        fdParemNames=null;
        fdTemplateId=null;
        fdTemplateName=null;
        parentLabel=null;
        allProperties=null;
        fdUseResultUrl = "false";
        fdAuthEnabled = true;
        fdCategoryId=null;
        fdCategoryName=null;
		super.reset(mapping, request);
	}

	/**
	 * Model class this form is converted to and from.
	 */
	public Class<SysSearchMain> getModelClass() {
		return SysSearchMain.class;
	}

    /**
     * '查询字段'、'显示字段'初始化HTML
     */
    private String getOptionsHtmlCode(int type) throws Exception {
        String propertyName = null;
        try {
            // Every builder needs fdModelName, because the dictionary lookup and the config search
            // depend on it; a missing name is treated as a bad request.
            if (StringUtil.isNull(fdModelName)) {
                throw new UnexpectedRequestException();
            }
            StringBuilder rtnStr = new StringBuilder();
            // Loading through getAllProperties also fills parentLabel, which getOptionHtmlCode
            // later reads for sub-table children.
            List<?> properties = getAllProperties();
            List<SysDictCommonProperty> propertyList = new ArrayList<SysDictCommonProperty>();
            for (int i = 0; i < properties.size(); i++) {
                SysDictCommonProperty property = (SysDictCommonProperty) properties.get(i);
                // The sub-table property itself must pass the filter first; if it fails, none of
                // its children are offered.
                if (propertyList.contains(property) || !isOptionProperty(property, type)) {
                    continue;
                }
                // A sub-table never becomes an option itself; only its children that pass the
                // filter are added, flattened into the same list.
                if (property instanceof SysDictExtendSubTableProperty) {
                    SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) property;
                    SysDictExtendModel subDictModel = subProperty.getElementDictExtendModel();
                    List<?> subProperties = subDictModel.getPropertyList();
                    for (int si = 0; si < subProperties.size(); si++) {
                        SysDictCommonProperty p = (SysDictCommonProperty) subProperties.get(si);
                        if (propertyList.contains(p) || !isOptionProperty(p, type)) {
                            continue;
                        }
                        propertyList.add(p);
                    }
                } else {
                    propertyList.add(property);
                }
            }
            // 排序
            Collections.sort(propertyList, SysDictPropertyComparator.getInstance());
            // After sorting, a name that appears more than once (for example from several
            // interface subclasses) is emitted only at its first position; the contains check
            // above only removes identical objects.
            Map<String, Boolean> isHaveMap = new HashMap<String, Boolean>();
            for (int i = 0; i < propertyList.size(); i++) {
                SysDictCommonProperty property = propertyList.get(i);
                propertyName = property.getName();
                // 如果该属性已经存在,则不添加(避免多接口子类中的属性重复)
                if (isHaveMap.get(propertyName) == null) {
                    isHaveMap.put(propertyName, true);
                    rtnStr.append(getOptionHtmlCode(property, type));
                }
            }
            return rtnStr.toString();
        } catch (Exception e) {
            // The name of the property being rendered is logged for diagnosis and the exception is
            // rethrown unchanged.
            logger.error("处理属性：" + propertyName + "时发生错误", e);
            throw e;
        }
    }

	private boolean isOptionProperty(SysDictCommonProperty commonProperty, int type) {
		// A null entry in the dictionary list is never offered.
		if(commonProperty==null){
			return false;
		}
		
		if (type == TYPE_CONDITION || type==TYPE_PARAM) {// 查询字段
			// Conditions and parameters exclude each other by exact name match against the other
			// field's ";"-separated list.
			if (type == TYPE_CONDITION) {
				if (StringUtil.isNotNull(fdParemNames)) {
					String[] names = fdParemNames.split(";");
					for (String name : names) {
						if (commonProperty.getName().equals(name)) {
							return false;
						}
					}
				}
			} else if (type == TYPE_PARAM) {
				if (StringUtil.isNotNull(fdCondition)) {
					String[] names = fdCondition.split(";");
					for (String name : names) {
						if (commonProperty.getName().equals(name)) {
							return false;
						}
					}
				}
			}

			// 拓展字段某些类型不支持搜索
			if (commonProperty instanceof SysDictExtendProperty) {
				// Extended (form-designed) fields are searchable exactly when stored in a database
				// column; the template-property and isCanSearch checks are skipped for them.
				return ((SysDictExtendProperty) commonProperty).isWriteToDb();
			}

			// When a template is chosen, the plugin's template property is hidden, since the
			// search is already bound to that template.
			if (StringUtil.isNotNull(fdTemplateId) && StringUtil.isNotNull(getTemplatePropertyName())
					&& commonProperty.getName().equals(getTemplatePropertyName())) {
				return false;
			}
			return commonProperty.isCanSearch();
		} else if(TYPE_ORDER == type) {// 排序

			// Order fields must be displayable, and extended and list-valued properties
			// (multi-value included) are excluded.
			boolean result = commonProperty.isCanDisplay();
			result = result
					&& !(commonProperty instanceof SysDictExtendProperty);// 不是扩展字段
			result = result
					&& !(commonProperty instanceof SysDictListProperty);// 不能是列表字段(mulValue 也属于此类型)
			return result;
		} else {// 显示字段
			// Any other type, display in practice, uses isCanDisplay.
			return isCanDisplay(commonProperty);
		}
	}

	private boolean isCanDisplay(SysDictCommonProperty commonProperty) {
		// Displayable properties are still rejected when their business type is on the exclusion
		// list.
		if (commonProperty.isCanDisplay()) {
			// 有些字段本身canDisplay为true的，业务上也不希望能够展现，如日志字段
			if (isExcludedTypeVal(commonProperty.getBusinessType())) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	private boolean isExcludedTypeVal(String type) {
		// Only "auditShow" is excluded at present; add further business types to this array.
		String[] types = { "auditShow" };
		return ArrayUtil.asList(types).contains(type);
	}

	/**
     * 已选字段初始化HTML
     */
    private String getOptionsHtmlCode(String propertyNames, int type) throws Exception {
        String propertyName = null;
        try {
            // Same precondition as the other builders: no model name, no dictionary.
            if (StringUtil.isNull(fdModelName)) {
                throw new UnexpectedRequestException();
            }
            // An empty selection renders nothing rather than failing.
            if (StringUtil.isNull(propertyNames)) {
                return "";
            }
            List<?> properties = getAllProperties();
            String[] propertyArr = propertyNames.split(";");
            StringBuilder rtnStr = new StringBuilder();
            // The outer loop walks the saved names, so options come out in saved order; a name
            // with no matching property yields no option.
            for (int i = 0; i < propertyArr.length; i++) {
                for (int index = 0; index < properties.size(); index++) {
                    SysDictCommonProperty property = (SysDictCommonProperty) properties.get(index);
                    // Top-level names are matched first; a hit stops the scan for this saved name.
                    if (propertyArr[i].equals(property.getName())) {
                        propertyName = property.getName();
                        rtnStr.append(getOptionHtmlCode(property, type));
                        break;
                    } else if (property instanceof SysDictExtendSubTableProperty) {
                        SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) property;
                        SysDictExtendModel subDictModel = subProperty.getElementDictExtendModel();
                        List<?> subProperties = subDictModel.getPropertyList();
                        boolean needBreak = false;
                        for (int si = 0; si < subProperties.size(); si++) {
                            SysDictCommonProperty p = (SysDictCommonProperty) subProperties.get(si);
                            if (propertyArr[i].equals(p.getName())) {
                                propertyName = p.getName();
                                rtnStr.append(getOptionHtmlCode(p, type));
                                needBreak = true;
                                break;
                            }
                        }
                        if (needBreak) {
                            break;
                        }
                    }
                }
            }
            return rtnStr.toString();
        } catch (Exception e) {
            logger.error("处理属性：" + propertyName + "时发生错误", e);
            throw e;
        }
    }

    private String getOptionHtmlCode(SysDictCommonProperty property, int type) {
        // Null renders as an empty string so callers can append unconditionally.
        if (property == null) {
            return "";
        }
		// Non-searchable condition fields are dropped unless they are extended fields stored in
		// the database; those are kept even with isCanSearch false.
		if (type == TYPE_CONDITION) {// 查询字段
			if (!property.isCanSearch()) {
				if (!(property instanceof SysDictExtendProperty)) {
					// 拓展字段某些类型不支持搜索
					return "";
				} else {
					if (!((SysDictExtendProperty) property).isWriteToDb()) {
						return "";
					}
				}
			}
		}else if(type==TYPE_ORDER){
			//排序字段，只提供有字段的排序规则
			
			//过滤 计算字段
			if(property instanceof SysDictComplexProperty){
				// Calculated complex fields have no stored value to sort by, so they are dropped.
				if(((SysDictComplexProperty)property).isCalculated()){
					return "";
				}
			}
			
			//过滤无法排序的组件类型
			if("RTF".equals(property.getType())){
				// Properties of type "RTF" are dropped from order options.
				return "";
			}
			
		} else {
			// Display and parameter types share this branch: non-displayable fields survive only
			// as database-backed extended fields.
			if (!property.isCanDisplay()) {
				if (!(property instanceof SysDictExtendProperty)) {
					// 拓展字段某些类型不支持显示
					return "";
				} else {
					if (!((SysDictExtendProperty) property).isWriteToDb()) {
						return "";
					}
				}
			}
		}
    	
    	// getLangLabel reads propLangInfo without a null check, so the lookup must be built before
    	// any extended field label is resolved.
    	buildFormTemplateLangInfo();
    	
    	String text = null;
    	// A message key wins; otherwise extended fields use their multilingual label, then their
    	// own label, and other properties fall through to the raw name.
    	if(StringUtil.isNotNull(property.getMessageKey())){
    		text = ResourceUtil.getString(property.getMessageKey(), locale);
    	}else if(property instanceof SysDictExtendProperty){
    		// 通过名称获取多语言标签
    		text = getLangLabel(property.getName());
    		if(StringUtil.isNull(text)) {
    			text = ((SysDictExtendProperty)property).getLabel();
    		}
    		// Sub-table children get their table label as a prefix, for example table "Items" and
    		// field "Price" give "Items.Price"; parentLabel is only filled by getAllProperties,
    		// which every caller runs first.
    		String pre=parentLabel.get(property.getName());
    		if(pre!=null){
    			text = pre + "." + text;
    		}
    	}
        // Without any label the option shows the property name; with one, the character from
        // getFirstPinyinChar and a space are prefixed when that method returns one, so a returned
        // 'B' turns label L into "B L".
        if (StringUtil.isNull(text)) {
            text = property.getName();
        } else {
            Character firstChar = ChinesePinyinComparator.getFirstPinyinChar(text);
            if (firstChar != null) {
                text = firstChar.toString() + " " + text;
            }
        }
        // The option value is always the property name, which is what the ";"-separated fields
        // store.
        return "<option value=\"" + property.getName() + "\">" + text + "</option>";
    }

    /**
     * 页面主题
     */
    public String getSubject() {
        // Page title taken from the search configuration's message key for fdModelName.
        return ResourceUtil.getString(
                SysConfigs.getInstance().getSearch(fdModelName).getMessageKey(),
                locale);
    }

    /**
     * 通过字段名称获取字段显示名称
     */
    private String getPropertyText(String propertyName) {
        // Throws for a missing model name; an empty list of names gives "".
        if (StringUtil.isNull(fdModelName)) {
            throw new UnexpectedRequestException();
        }
        if (StringUtil.isNull(propertyName)) {
            return "";
        }
        // Needed before getLangLabel is called for extended fields below.
        buildFormTemplateLangInfo();

        // Membership test only; output follows dictionary order, so saved "b;a" may read back as
        // "A;B".
        List<String> propertyNameList = Arrays.asList(propertyName.split(";"));
        StringBuilder rtnStr = new StringBuilder();
        List<?> properties = getAllProperties();
        // Sub-table children, extended fields and plain properties are each labelled differently,
        // but all are appended with a leading ";".
        for (int i = 0; i < properties.size(); i++) {
            SysDictCommonProperty property = (SysDictCommonProperty) properties
                    .get(i);
            if (property instanceof SysDictExtendSubTableProperty) {
                SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) property;
                SysDictExtendModel subDictModel = subProperty
                        .getElementDictExtendModel();
                List<?> subProperties = subDictModel.getPropertyList();
                for (int si = 0; si < subProperties.size(); si++) {
                    SysDictCommonProperty p = (SysDictCommonProperty) subProperties
                            .get(si);
                    // A child with no recorded table label gets an empty prefix, producing text
                    // such as ".Price".
                    String pre=parentLabel.get(p.getName());
                    if(pre==null){
                    	pre="";
                    }
                    if (propertyNameList.contains(p.getName())) {
                        // Children are cast to SysDictExtendProperty here, and their label is the
                        // plain dictionary label, not the multilingual one.
                        rtnStr.append(";").append(pre).append(".").append(((SysDictExtendProperty) p).getLabel());
                    }
                }
            } else if (property instanceof SysDictExtendProperty) {
                SysDictExtendProperty extendProperty = (SysDictExtendProperty) property;
                if (propertyNameList.contains(extendProperty.getName())) {
                	String label = getLangLabel(extendProperty.getName());
            		if(StringUtil.isNull(label)) {
            			label = extendProperty.getLabel();
            		}
                    rtnStr.append(";").append(label);
                }
            } else if (propertyNameList.contains(property.getName())) {
                // Plain properties are labelled only through their message key and the form's
                // locale.
                rtnStr.append(";").append(ResourceUtil.getString(property.getMessageKey(), locale));
            }
        }
        if (rtnStr.length() == 0) {
            return "";
        }
        // Removes the leading ";" added before the first label, for example ";A;B" becomes "A;B".
        return rtnStr.substring(1);
    }
    
    /**
     * Lazily loaded dictionary properties for this form; reset sets it to null.
     */
    private List<?> allProperties;
    
    /**
     * Maps each sub-table child's name to its sub-table label; if two sub-tables share a child
     * name, the later one wins.
     */
    private Map<String,String> parentLabel;
    
    public String getFdResultUrl() {
        return fdResultUrl;
    }
    
    /**
     * 将以";"号分隔的字段名合并到集合中
     */
    private void mergeAttribute(Set<String> propertyNameList,
            String propertyName) {
        // Empty input adds nothing; the Set removes names that appear in more than one field list.
        if (StringUtil.isNotNull(propertyName)) {
            for (String prop : propertyName.split(";")) {
                // 为了避免重复，将查询字段，排序字段和显示字段统一
                propertyNameList.add(prop);
            }
        }
    }

    /**
     * 获取所有属性，并记录明细表字段对应的明细表标签
     */
    private List<?> getAllProperties() {
        // Loaded once per form instance until reset.
        if (allProperties == null) {

            // 添加所有属性
            allProperties = SysSearchDictUtil
                    .getProperties(this);
            // Rebuilt alongside allProperties, so the two always describe the same dictionary.
            parentLabel=new HashMap<String, String>();
            for (int i = 0; i < allProperties.size(); i++) {
            	SysDictCommonProperty property =(SysDictCommonProperty)allProperties.get(i);
                if (property instanceof SysDictExtendSubTableProperty) {
                SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) property;
                List<?> subProperties = subProperty
                        .getElementDictExtendModel().getPropertyList();
                	
                for (Iterator<?> it = subProperties.iterator(); it.hasNext();) {
                	 SysDictCommonProperty p = (SysDictCommonProperty) it.next();
                	 // Only one nesting level is scanned; children of children are not recorded.
                	 parentLabel.put(p.getName(), subProperty.getLabel());
                }
            }
            }
        }
        return allProperties;
    }
    
    private String templatePropertyName;
    private String getTemplatePropertyName() {
        // A null plugin result is cached as "", so the plugin is asked only once and
        // isOptionProperty's isNotNull test fails cleanly.
        if (templatePropertyName == null) {
            SysSearchPlugin plugin = SysSearchPluginUtil
                    .getDictPlugin(this);
            templatePropertyName = plugin.getTemplatePropertyName();
            if (templatePropertyName == null) {
                templatePropertyName = "";
            }
        }
        return templatePropertyName;
    }
    
    public Boolean getHasCategoryLimit() {
    	 SysSearchPlugin plugin = SysSearchPluginUtil
                 .getDictPlugin(this);
    	 // True whenever a dictionary plugin is found for this form.
    	 return plugin != null;
    }
    
    /**
     * Kept as a string flag; reset restores "false".
     */
    private String fdUseResultUrl = "false";
    public String getFdUseResultUrl() {
		return fdUseResultUrl;
	}

	public void setFdUseResultUrl(String fdUseResultUrl) {
		this.fdUseResultUrl = fdUseResultUrl;
	}

	private String fdResultUrl;

	
	public void setFdResultUrl(String fdResultUrl) {
		this.fdResultUrl = fdResultUrl;
	}
	
	public String getDefaultResultUrl() {
		SysCfgSearch cfgSearch = SysConfigs.getInstance().getSearch(getFdModelName());
		// No search configuration for the model means no default result URL.
		if (cfgSearch == null) {
			return null;
		}
		return cfgSearch.getResultUrl();
	}
	
	FormToModelPropertyMap formToModelPropertyMap = null;
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
    	// Built once per instance: copies the parent mapping, then adds the category and reader id
    	// converters.
    	if(formToModelPropertyMap == null){
    		formToModelPropertyMap = new FormToModelPropertyMap();
    		formToModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdCategoryId becomes a SysSearchCate reference and authSearchReaderIds a list of
			// SysOrgElement on the model.
			formToModelPropertyMap.put("fdCategoryId", new FormConvertor_IDToModel("fdCategory", SysSearchCate.class));
			formToModelPropertyMap.put("authSearchReaderIds", new FormConvertor_IDsToModelList("authSearchReaders", SysOrgElement.class));
		}
		return formToModelPropertyMap;
    }
	
	/**
	 * Maps a saved field name to its JSON label object keyed by language tag; null until
	 * buildFormTemplateLangInfo runs.
	 */
	private JSONObject propLangInfo;
	
	/**
	 * 构建表单控件标签多语言信息
	 */
	private void buildFormTemplateLangInfo() {
		// Runs once per instance; propLangInfo is set before the service call, so a failed fetch
		// is not retried.
		if (propLangInfo == null) {
			// Only fields named in the four saved lists get multilingual labels; other extended
			// fields fall back to their dictionary label.
			Set<String> propertyNameList = new HashSet<String>();
			// 获取查询字段
			mergeAttribute(propertyNameList, fdCondition);
			// 获取显示字段
			mergeAttribute(propertyNameList, fdDisplay);
			// 获取排序字段
			mergeAttribute(propertyNameList, fdOrderBy);
			// 获取参数字段
			mergeAttribute(propertyNameList, fdParemNames);

			// An empty object stays in place on failure, letting getLangLabel run and return null.
			propLangInfo = new JSONObject();
			try {
				// Language data is fetched for this record's fdId from the sysSearchMainService
				// bean.
				ISysSearchMainService sysSearchMainService = (ISysSearchMainService) SpringBeanUtil
						.getBean("sysSearchMainService");
				JSONArray langInfo = sysSearchMainService
						.getFormTemplateLangInfo(this.fdId);
				if (langInfo != null && langInfo.size() > 0) {
					for (String name : propertyNameList) {
						for (int i = 0; i < langInfo.size(); i++) {
							JSONObject obj = langInfo.getJSONObject(i);
							// Entries are matched by c_id to the field name; the first match ends
							// the scan for that name.
							if (obj.containsKey("c_id")
									&& obj.getString("c_id").equals(name)) {
								JSONObject option = obj
										.getJSONObject("c_option");
								if (option != null) {
									JSONObject label = null;
									// The label object comes from c_option.content when present,
									// otherwise from c_option.label.
									if(option.containsKey("content")) {
										label = option.getJSONObject("content");
									}else if(option.containsKey("label")) {
										label = option.getJSONObject("label");
									}
									if (label != null) {
										propLangInfo.put(name, label);
									}
								}
								// The scan stops after a c_id match even when no label was found.
								break;
							}
						}
					}
				}

			} catch (Exception e) {
				// A failure is only logged, so callers continue with dictionary labels.
				logger.warn("构建表单字段多语言失败：", e);
			}

		}
	}
	
	private String getLangLabel(String name) {
		String label = null;
		// Requires buildFormTemplateLangInfo to have run first; returns null when the field has no
		// entry.
		if (propLangInfo.containsKey(name)) {
			JSONObject langLabel = propLangInfo.getJSONObject(name);
			if (langLabel != null) {
				// Uses the current user's locale, not the form's locale field.
				Locale locale = ResourceUtil.getLocaleByUser();
				// 拼接形如 "zh-CN" 的语言标识
				String lang = locale.getLanguage();
				if(!lang.contains("-")) {
					// A language without "-" is rebuilt from the full locale, for example zh_CN
					// becomes "zh-CN".
					lang = locale.toString().replace("_", "-");
				}
				if(!lang.contains("-")) {
					// A locale that still has no "-" is joined from language and country; an empty
					// country gives, for example, "en-".
					lang = locale.getLanguage() + "-" + locale.getCountry();
				}
				if (langLabel.containsKey(lang)) {
					label = langLabel.getString(lang);
				} 
				// An empty or missing entry for that language falls back to the "default" entry.
				if(StringUtil.isNull(label) && langLabel.containsKey("default")) {
					label = langLabel.getString("default");
				}
			}
		}
		return label;
	}
	
	private Boolean fdAuthEnabled;

	public Boolean getFdAuthEnabled() {
		// Null is read as enabled and stored back, so the getter never returns null.
		if (fdAuthEnabled == null) {
			fdAuthEnabled = Boolean.TRUE;
		}
		return fdAuthEnabled;
	}

	public void setFdAuthEnabled(Boolean fdAuthEnabled) {
		this.fdAuthEnabled = fdAuthEnabled;
	}
}
