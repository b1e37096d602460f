/*
 * Renders a JSP tag that lets the user pick a notify level from the codes 1, 2 and 3 as radio
 * choices. On PC pages it writes plain HTML inputs, and on mobile pages it writes one dojo
 * RadioGroup element. doEndTag picks the renderer by the mobile flag. Both renderers get the
 * selected level from getRenderValue, which prefers the value attribute, then the form bean
 * property, and defaults to "3". Option labels come from resource keys ending in each level code.
 */
package com.selnotix.kmss.sys.notify.taglib;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.TagUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 此标签是编辑时按钮标签
 *
 */
public class EditNotifyLevel extends BodyTagSupport {

    private static final Log logger = LogFactory.getLog(EditNotifyLevel.class);

    /**
     * Names both the form bean property read for the current level and the name of the generated
     * inputs.
     */
    private String property = null;

    private String value;

    /**
     * Raw attribute text appended inside every PC radio input.
     */
    private String htmlElementProperties;

    protected Boolean mobile = false;

    public void setMobile(Boolean mobile) {
        this.mobile = mobile;
    }

    // 获取渲染值
    protected String getRenderValue() throws JspException {
        // A non-null value attribute is used as given. Only null leads to reading the named
        // property from the form bean found in the page under the FormBean name.
        String value = getValue();
        if (value == null) {
            Object formBean = TagUtils.getInstance().lookup(pageContext,
                    "com.selnotix.kmss.web.taglib.FormBean", null);
            try {
                value = BeanUtils.getProperty(formBean, getProperty());
            } catch (IllegalAccessException e) {
                throw new JspException(e);
            } catch (InvocationTargetException e) {
                throw new JspException(e);
            } catch (NoSuchMethodException e) {
                throw new JspException(e);
            }
        }
        // Null or empty falls back to level 3, so a new form shows the third option checked.
        if (StringUtil.isNull(value)) {
            value = "3";
        }
        return value;
    }

    /**
     * Both renderers loop over these codes and build a resource key ending in each one.
     */
    protected String[] getAllLevelValue() {
        String[] allLevelValue = { "1", "2", "3" };
        return allLevelValue;
    }

    protected void renderMobile() throws JspException, IOException {

        StringBuilder results = new StringBuilder();

        // The whole option list travels in the data-dojo-props attribute of this single empty div.
        results.append("<div data-dojo-type='mui/form/RadioGroup' ");

        prepareDojoProperties(results, getMappingDojoProps());

        results.append("></div>");

        pageContext.getOut().write(results.toString());
    }

    protected void prepareDojoProperties(StringBuilder results,
            JSONObject props) throws JspException {
        String jsonStr = props.toString();
        if (StringUtil.isNotNull(jsonStr)) {
            // Strips the outer braces of the JSON text. For example, {"name":"x","value":"3"}
            // becomes "name":"x","value":"3", ready to sit inside the quoted attribute.
            jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
        }
        // An object with no members prints as {}, which leaves an empty string here, so no
        // attribute is written.
        if (StringUtil.isNotNull(jsonStr)) {
            results.append(" ").append("data-dojo-props='").append(jsonStr)
                    .append("'");
        }
        props = null;
    }

    protected JSONObject getMappingDojoProps() throws JspException {

        String value = getRenderValue();

        JSONObject props = new JSONObject();

        props.accumulate("name", getProperty());

        props.accumulate("value", value);

        props.accumulate("mul", Boolean.FALSE);

        JSONArray array = new JSONArray();

        for (String levelValue : getAllLevelValue()) {
            String key = "sys-notify:sysNotifyTodo.level.taglib." + levelValue;
            JSONObject optionJ = new JSONObject();
            optionJ.accumulate("text", ResourceUtil.getString(key));
            optionJ.accumulate("value", levelValue);
            // Exactly one option is checked when value is 1, 2 or 3. Any other value leaves all
            // options unchecked.
            boolean checked = levelValue.equals(value) ? true : false;
            optionJ.accumulate("checked", checked);
            array.add(optionJ);
        }
        props.accumulate("store", array);
        props.accumulate("alignment", "H");

        return props;

    }

    protected void renderPc() throws JspException, IOException {

        String value = getRenderValue();

        String property = getProperty();

        String[] allLevelValue = getAllLevelValue();
        // 按级别着色
        Map<String, String> styleMap = new HashMap<String, String>();
        // Each label is wrapped in a span coloured by level: 1 red, 2 blue, 3 black. The span is
        // closed after the label text.
        styleMap.put("1", "<span style='color: #ff0000;' class='radio-label'>");
        styleMap.put("2", "<span style='color: #0000ff;' class='radio-label'>");
        styleMap.put("3", "<span style='color: #000000;' class='radio-label'>");
        // 国际化
        Locale locale = pageContext.getRequest().getLocale();

        StringBuffer sb = new StringBuffer();
        for (String levelValue : allLevelValue) {
            sb.append("<label class='lui-lbpm-radio'>");
            sb.append("<input type=\"radio\" name=\"").append(property)
                    .append("\" value=\"").append(levelValue).append("\"");
            if (levelValue.equals(value)) {
                sb.append(" checked");
            }
            // The extra attributes go before the closing slash of every input, so they apply to
            // all three radios.
            if (StringUtil.isNotNull(getHtmlElementProperties())) {
                sb.append(" ").append(getHtmlElementProperties());
            }
            String key = "sys-notify:sysNotifyTodo.level.taglib." + levelValue;

            sb.append("/>");
            sb.append(styleMap.get(levelValue));
            sb.append(ResourceUtil.getString(key, locale));
            sb.append("</span>");
            sb.append("</label>\r\n");
        }

        pageContext.getOut().write(sb.toString());

    }

    @Override
    public int doEndTag() throws JspException {
        try {
            // Set through the tag's mobile attribute. When it is true the dojo markup is written,
            // otherwise plain HTML.
            if (mobile) {
                // 移动端
                renderMobile();
            } else {
                // Pc端
                renderPc();
            }
        } catch (Exception e) {
            logger.error(e);
            throw new JspException(e);
        } finally {
            // Runs on success and on failure, so the next use of this handler starts with null
            // property and value and with mobile false.
            property = null;
            value = null;
            htmlElementProperties = null;
            mobile = false;
        }
        return Tag.SKIP_BODY;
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

    public String getHtmlElementProperties() {
        return htmlElementProperties;
    }

    public void setHtmlElementProperties(String htmlElementProperties) {
        this.htmlElementProperties = htmlElementProperties;
    }

}
