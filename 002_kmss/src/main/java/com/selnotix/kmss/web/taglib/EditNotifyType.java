/*
 * Renders a picker for notification types: on PC as HTML checkboxes or a select that feed a hidden
 * input, on mobile as a Dojo widget described in data-dojo-props. The types come from plugin
 * extensions at the notify extension point. Each extension whose config service reports the type
 * enabled contributes a key and a display name, and a static initializer collects the keys flagged
 * as default into a semicolon list. The current value comes from the value attribute, else the
 * form bean property, else those defaults (except for the mobile select), and is split on ";" to
 * decide which options are checked. The option arrays are static and rebuilt on every render, so
 * doEndTag renders under a class-wide lock and then clears the per-use attributes.
 */
package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyConfigService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息类型选择列表
 */
public class EditNotifyType extends BodyTagSupport {
    private static final Logger logger = LoggerFactory.getLogger(EditNotifyType.class);

    // 扩展点
    private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.notify";

    // 扩展项名称
    private static final String ITEM_NAME = "notifyType";

    // 扩展项参数名称
    private static final String PARAM_ISDEFAULT = "isDefault";

    private static final String PARAM_KEY = "key";

    private static final String PARAM_NAME = "name";

    /**
     * This parameter holds an ISysNotifyConfigService; its getNotifyType result decides whether
     * the type is offered, and an extension without one counts as enabled.
     */
    private static final String PARAM_SERVICE = "service";

    private String property = null;

    private String value;

    private String id;

    private String exceptType;

    private String title;

    /**
     * Computed once at class load. It stays null when no enabled extension is flagged as default.
     */
    private static String defaultValue = null;

    /**
     * Despite the names, optionKeys holds display names and optionValues holds type keys. The two
     * arrays line up by index and are shared by every tag instance.
     */
    protected static String[] optionKeys = new String[0];

    protected static String[] optionValues = new String[0];

    /**
     * When null, getMulti reports true, so multi-select is the default.
     */
    private Boolean multi;

    private String showType;

    public String getShowType() {
        // An unset type reads as "checkbox". The type only matters on mobile when multi is on.
        if (showType == null) {
            showType = "checkbox";
        }
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    /**
     * 是否是移动端的标签
     */
    protected Boolean mobile = false;

    /**
     * 是否必填
     */
    protected Boolean required = false;

    public Boolean getRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public void setMobile(Boolean mobile) {
        this.mobile = mobile;
    }

    static {
        // Runs once per class load, so default flags are read from the extensions as they stand at
        // that moment. For example, default keys "a" and "b" build "a;b;", which is trimmed below
        // to "a;b".
        IExtension extensions[] = Plugin.getExtensions(EXTENSION_POINT, "*",
                ITEM_NAME);
        StringBuffer tempDefaultValue = new StringBuffer();
        for (int i = 0; i < extensions.length; i++) {
            ISysNotifyConfigService configService = (ISysNotifyConfigService) Plugin
                    .getParamValue(extensions[i], PARAM_SERVICE);
            boolean enable = true;
            if (configService != null) {
                enable = ((Boolean)configService.getNotifyType()).booleanValue();
            }
            if (enable) {
	            Boolean isDefault = (Boolean) Plugin.getParamValue(extensions[i],
	            		PARAM_ISDEFAULT);
	            if (isDefault) {
	                String key = (String) Plugin.getParamValue(extensions[i], PARAM_KEY);
	                tempDefaultValue.append(key).append(";");
	            }
            }
        }
        if (StringUtil.isNotNull(tempDefaultValue.toString())) {
            defaultValue = tempDefaultValue.substring(0,
                    tempDefaultValue.length() - 1);
        }
    }
    

	/**
	 * Rebuilds the static arrays from the current extensions on each call. When no type is
	 * enabled, the arrays keep what they held before, initially empty.
	 */
	private void getOptionKeys() {
		IExtension extensions[] = Plugin.getExtensions(EXTENSION_POINT, "*",
				ITEM_NAME);
		StringBuffer notifyValues = new StringBuffer();
		StringBuffer notifyNames = new StringBuffer();
		for (int i = 0; i < extensions.length; i++) {
			ISysNotifyConfigService configService = (ISysNotifyConfigService) Plugin
					.getParamValue(extensions[i], PARAM_SERVICE);
			boolean enable = true;
			if (configService != null) {
				enable = ((Boolean) configService.getNotifyType())
						.booleanValue();
			}
			if (enable) {
				String key = (String) Plugin.getParamValue(extensions[i],
						PARAM_KEY);
				String name = (String) Plugin.getParamValue(extensions[i],
						PARAM_NAME);
				// If a name contains a brace anywhere, its first and last characters are removed;
				// for example, "{key.name}" becomes "key.name".
				if (name != null && (name.indexOf("{") != -1 || name.indexOf("}") != -1)) {
					name = name.substring(1,name.length()-1);
				}
				// Keys and names are joined with ";" and split back apart. This keeps the two
				// arrays aligned by index only while no key or name contains ";".
				notifyValues.append(key).append(";");
				notifyNames.append(name).append(";");
			}
		}
		if (StringUtil.isNotNull(notifyValues.toString())
				&& StringUtil.isNotNull(notifyNames.toString())) {
			optionValues = notifyValues.substring(0,
					notifyValues.length() - 1).split(";");
			optionKeys = notifyNames.substring(0, notifyNames.length() - 1)
					.split(";");
		}
	}

    /**
     * The tag attribute value takes priority. The form bean is consulted only when that attribute
     * is null, and the defaults only when the value is still empty.
     */
    protected void renderPc() throws Exception {
        getOptionKeys();
        String value = getValue();
        String property = getProperty();
        String exceptType= getExceptType();

        if (value == null) {
            Object formBean = TagUtils.getInstance().lookup(pageContext,
                    "com.selnotix.kmss.web.taglib.FormBean", null);
            if (formBean != null){
                // The readability check leaves value null, instead of failing, when the bean has
                // no such property.
                if (PropertyUtils.isReadable(formBean, getProperty())) {
                    value = BeanUtils.getProperty(formBean, getProperty());
                }
            }
        }

        pageContext.getRequest().getLocale();
        List valueList;
        // Example: with no value and defaultValue "a;b", the options "a" and "b" start checked and
        // the hidden input starts as "a;b".
        if (StringUtil.isNull(value)) {
            if (StringUtil.isNull(defaultValue)) {
                valueList = new ArrayList();
                value = "";
            } else {
                valueList = Arrays.asList(defaultValue.split(";"));
                value = defaultValue;
            }
        } else {
            valueList = Arrays.asList(value.split(";"));
        }
        // The generated name is unique per render, so two tags on one page do not share a checkbox
        // group. The hidden input id joins it with the property.
        String fieldName = "__notify_type_" + IDGenerator.generateID();
        String hiddenId = fieldName + "_" + property;
        // exceptType is compared against type keys, and the matching option is left out.
        String notifyType[] = optionValues;
        StringBuffer sb = new StringBuffer();

        if (getMulti()) {
            // The click handler gathers the checked boxes of this group into ";a;c" and stores
            // "a;c" in the hidden input. It stores "" when none is checked.
            StringBuffer jsCode = new StringBuffer();
            jsCode.append("var fields=document.getElementsByName('" + fieldName
                    + "');");
            jsCode.append("var values='';");
            jsCode
                    .append("for(var i=0; i<fields.length; i++) if(fields[i].checked) values+=';'+fields[i].value;");
            jsCode
                    .append("if(values!='') document.getElementById('" + hiddenId
                            + "').value=values.substring(1);");
            jsCode.append("else document.getElementById('" + hiddenId
                    + "').value='';");

            sb
                    .append("<input id=\"" + hiddenId + "\" type=hidden name=\""
                            + property + "\"");
            // Only the hidden input carries the form property name; the visible inputs use the
            // generated name.
            sb.append(" value=\"" + StringEscapeUtils.escapeHtml(value) + "\">\r\n");

            for (int i = 0; i < notifyType.length; i++) {
				if(StringUtil.isNotNull(exceptType)&&(notifyType[i].equals(exceptType)))
						continue;
                sb.append("<label><input type='checkbox' ");
                if (getRequired()) {
                    sb.append("validate=\"required\"");
                }
                sb.append(" name=\"" + fieldName + "\"");
                sb.append(" value=\"" + optionValues[i] + "\"");
                if (valueList.contains(optionValues[i])) {
                    sb.append(" checked");
                }
                sb.append(" onclick=\"" + jsCode + "\">");
                sb.append(optionKeys[i]);
                sb.append("</label>\r\n");
            }
        } else {
            // In single mode the select copies its value into the hidden input on change. Until a
            // change, the hidden input keeps the initial value.
            sb.append("<input id=\"" + hiddenId + "\" type=hidden name=\""
                    + property + "\"");
            sb.append(" value=\"" + StringEscapeUtils.escapeHtml(value) + "\">\r\n");
            sb.append("<select name=\"" + fieldName
                    + "\" onchange=\"document.getElementById('" + hiddenId
                    + "').value=this.value;\">");
            for (int i = 0; i < notifyType.length; i++) {
				if(StringUtil.isNotNull(exceptType)&&(notifyType[i].equals(exceptType)))
						continue;
                sb.append("<option value=\"" + optionValues[i] + "\"");
                if (valueList.contains(optionValues[i])) {
                    sb.append(" selected ");
                }
                sb.append(">");
                sb.append(optionKeys[i]);
                sb.append("</option>");
            }
            sb.append("</select>");
        }

        // The required marker is appended in both modes. The validate attribute is written only on
        // checkboxes.
        if (getRequired()) {
            sb.append("<span class=\"txtstrong\">*</span>");
        }
        pageContext.getOut().write(sb.toString());
    }

    /**
     * A checkbox group is used only when multi is on and showType is "checkbox"; every other case
     * becomes a Select. The group id is the id attribute or "cb" plus the property.
     */
    protected void renderMobile() throws Exception {
        StringBuilder sb = new StringBuilder();
        if (getMulti() && "checkbox".equals(getShowType())) {
            String fieldName = this.getProperty();
            String idStr = "";
            if (StringUtil.isNotNull(getId())) {
                idStr = getId();
            } else {
                idStr = "cb" + fieldName;
            }
            sb.append("<div data-dojo-type='mui/form/CheckBoxGroup' id='"
                    + idStr + "'");
            prepareDojoProperties(sb, getMappingDojoProps4ckb(fieldName));
            sb.append("></div>");
        } else {
            sb.append("<div data-dojo-type='mui/form/Select' ");
            prepareDojoProperties(sb, getMappingDojoProps4select(this
                    .getProperty()));
            sb.append("></div>");
        }
        pageContext.getOut().write(sb.toString());
    }

    /**
     * Writes the JSON object's members, without the outer braces, as a single-quoted
     * data-dojo-props attribute. & and ' are escaped so the quoting holds. For example,
     * {"name":"x"} gives data-dojo-props='"name":"x"', and an empty object writes no attribute.
     */
    protected void prepareDojoProperties(StringBuilder results,
            JSONObject props) throws JspException {
        String jsonStr = props.toString();
        if (StringUtil.isNotNull(jsonStr)) {
            jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
        }
        if (StringUtil.isNotNull(jsonStr)) {
            jsonStr = jsonStr.replace("&", "&amp;").replace("'", "&#39;");
            results.append(" ").append("data-dojo-props='" + jsonStr + "'");
        }
        props = null;
    }

    /**
     * Resolves the value the same way as the PC view, including the defaults. The resulting store
     * gives each option its text, its value and a checked flag, and "mul" is always true.
     */
    private JSONObject getMappingDojoProps4ckb(String fieldName)
            throws Exception {
        getOptionKeys();
        String value = getValue();
        String exceptType = getExceptType();
        String title = getTitle();

        if (value == null) {
            Object formBean = TagUtils.getInstance().lookup(pageContext,
                    "com.selnotix.kmss.web.taglib.FormBean", null);
            if (formBean != null) {
                if (PropertyUtils.isReadable(formBean, getProperty())) {
                    value = BeanUtils.getProperty(formBean, getProperty());
                }
            }
        }

        List valueList;
        if (StringUtil.isNull(value)) {
            if (StringUtil.isNull(defaultValue)) {
                valueList = new ArrayList();
                value = "";
            } else {
                valueList = Arrays.asList(defaultValue.split(";"));
                value = defaultValue;
            }
        } else {
            valueList = Arrays.asList(value.split(";"));
        }

        JSONObject props = new JSONObject();

        if (StringUtil.isNotNull(title)) {
            props.accumulate("subject", title);
        }

        props.accumulate("name", fieldName);

        if (StringUtil.isNotNull(value)) {
            props.accumulate("value", value);
        }

        props.accumulate("mul", Boolean.TRUE);

        // The orient value comes from a request attribute and is passed through as given.
        String orient = (String) com.selnotix.kmss.web.taglib.xform.TagUtils.getAttribute(
                (HttpServletRequest) pageContext.getRequest(), "orient");
        props.accumulate("orient", orient);

        JSONArray array = new JSONArray();
        for (int i = 0; i < optionValues.length; i++) {
            if(StringUtil.isNotNull(exceptType)&&(optionValues[i].equals(exceptType))){
                continue;
            }
            JSONObject optionJ = new JSONObject();
            optionJ.accumulate("text", optionKeys[i]);
            optionJ.accumulate("value", optionValues[i]);
            Boolean checked = valueList.contains(optionValues[i]);
            optionJ.accumulate("checked", checked);
            array.add(optionJ);
        }
        props.accumulate("store", array);

        return props;
    }

    /**
     * Unlike the checkbox variant, this one does not fall back to the defaults and sets no checked
     * flags. "mul" follows getMulti and "required" follows the attribute.
     */
    private JSONObject getMappingDojoProps4select(String fieldName)
            throws Exception {
        getOptionKeys();
        String value = getValue();
        String exceptType = getExceptType();
        String title = getTitle();

        if (value == null) {
            Object formBean = TagUtils.getInstance().lookup(pageContext,
                    "com.selnotix.kmss.web.taglib.FormBean", null);
            if (formBean != null){
                if (PropertyUtils.isReadable(formBean, getProperty())) {
                    value = BeanUtils.getProperty(formBean, getProperty());
                }
            }
        }

        JSONObject props = new JSONObject();

        props.accumulate("name", fieldName);
        if (StringUtil.isNotNull(value)) {
            props.accumulate("value", value);
        }
        props.accumulate("mul", this.getMulti());

        JSONArray array = new JSONArray();
        for (int i = 0; i < optionValues.length; i++) {
            if(StringUtil.isNotNull(exceptType)&&(optionValues[i].equals(exceptType))){
                continue;
            }
            JSONObject optionJ = new JSONObject();
            optionJ.accumulate("text", optionKeys[i]);
            optionJ.accumulate("value", optionValues[i]);
            array.add(optionJ);
        }
        props.accumulate("store", array);

        if (StringUtil.isNotNull(title)) {
            props.accumulate("subject", title);
        }

        String alignStr = (String) com.selnotix.kmss.web.taglib.xform.TagUtils.getAttribute(
                (HttpServletRequest) pageContext.getRequest(), "orient");
        props.accumulate("orient", alignStr);
        props.accumulate("required", getRequired());

        return props;
    }

    /**
     * The lock covers both rebuilding the static option arrays and reading them. Without it, a
     * concurrent render could replace the arrays partway through. The finally block clears
     * attributes even when rendering fails.
     */
    public int doEndTag() throws JspException {
        try {
            synchronized (EditNotifyType.class) {
                if (mobile) {
                    renderMobile();
                } else {
                    renderPc();
                }
            }
        } catch (Exception e) {
            logger.error(e.toString());
            throw new JspException(e);
        } finally {
            this.release();
        }
        return SKIP_BODY;
    }

    /**
     * id, required and mobile are not reset here, so they persist on a reused instance until set
     * again.
     */
    @Override
    public void release() {
        this.property = null;
        this.value = null;
        this.exceptType = null;
        this.multi = null;
        this.title = null;
        this.showType = null;
        super.release();
    }

    public Boolean getMulti() {
        if (multi == null) {
            return true;
        }
        return multi;
    }

    public void setMulti(Boolean multi) {
        this.multi = multi;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExceptType() {
        return exceptType;
    }

    public void setExceptType(String exceptType) {
            this.exceptType = exceptType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
