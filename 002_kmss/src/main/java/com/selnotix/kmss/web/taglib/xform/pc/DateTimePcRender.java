/*
 * Renders a date/time form field as desktop HTML, choosing per display mode between an editable
 * picker box, a read-only box, plain formatted text or a hidden input. Editing and read-only modes
 * share addReadOnlyInputPropertyeHtml, which settles the wrapper style, writes the text input and,
 * when editing, attaches the picker call built by getDialogJs. Validator names come from
 * formatDataTypeByValiator, which is driven by the tag's date-time type and dimension. View mode
 * shows acquireValue, which reparses the stored value and reformats it by getShowType. Several
 * steps write back into the tag (style, data type), so later renders of the same tag see the
 * changed values.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.DateTimeTag;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang3.StringUtils;

public class DateTimePcRender extends AbstractFieldElementPcRender {
    /**
     * The constructor's fieldTag cast once to DateTimeTag so the date-specific getters are
     * reachable; the render methods both read and modify it.
     */
    DateTimeTag dateTime = null;

    public DateTimePcRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
        super(pageContext, fieldTag);
        this.dateTime = (DateTimeTag) fieldTag;
    }

    /**
     * Builds one space-separated validate attribute. For example, a required tag of type "Date"
     * with no dimension and no extra validators yields validate="required __date". Each part is
     * appended with a leading space, and that first space is cut off at the end.
     */
    @Override
    protected void prepareValidation(StringBuffer results)
            throws JspException {
        String dt = null;
        // The dictionary lookup runs only when the tag asks for it; if no dictionary property is
        // found, dt stays null and the tag's own date-time type decides below.
        if (dateTime.getIsLoadDataDict()) {
            SysDictCommonProperty dictProperty = TagUtils.getPropertyByField(
                    (HttpServletRequest) this.pageContext.getRequest(),
                    dateTime.getProperty());
            if (dictProperty != null) {
                String dataType = dateTime.getDataType();
                // 如果自定义标签里没有定义dataType属性，则自动从字典里获取
                if (dataType == null) {
                    dataType = dictProperty.getType();
                    // Storing the dictionary type on the tag means later renders of this tag skip
                    // the fallback.
                    dateTime.setDataType(dataType);
                }
                dt = formatDataTypeByValiator(dataType);
            }
        }

        StringBuffer validator = new StringBuffer(80);
        if (dateTime.getRequired()) {
            validator.append(" required");
        }

        // Only one type name is ever added: the dictionary-derived one if present, otherwise one
        // derived again from the tag's date-time type.
        if (StringUtil.isNotNull(dt)) {
            validator.append(" ").append(dt.toLowerCase());
        } else {
            dt = formatDataTypeByValiator(dateTime.getDateTimeType());
            if (StringUtil.isNotNull(dt)) {
                validator.append(" ").append(dt.toLowerCase());
            }
        }

        if (StringUtil.isNotNull(dateTime.getValidators())) {
            validator.append(" ").append(dateTime.getValidators());
        }

        // A length above 1 means at least one " x" part was appended; with nothing to validate, no
        // attribute is written at all.
        if (validator.length() > 1) {
            prepareAttribute(results, "validate",
                    validator.toString().substring(1));
        }
    }

    /**
     * Left empty so no change attribute goes on the input; the change expression is instead
     * wrapped into the picker call built in getDialogJs.
     */
    @Override
    protected void prepareOnValueChange(StringBuffer results)
            throws JspException {
    }

    @Override
    protected void renderElementInEditingMode(StringBuffer results)
            throws JspException {
        // Loads the calendar script on the client ahead of the markup whose onclick calls its
        // picker functions.
        results.append("<script>Com_IncludeFile('calendar.js');</script>");

        // Editing mode asks for validation and the clickable, placeholder-bearing form of the box.
        addReadOnlyInputPropertyeHtml(results, true, true);
        prepareRequired(results);
    }

    @Override
    protected void renderElementInViewMode(StringBuffer results)
            throws JspException {
        String xformBaseType = (String) pageContext
                .findAttribute("SysForm.base.showStatus");
        String method = pageContext.getRequest().getParameter("method");
        // A page-level showStatus of "readOnly" or a request with method=edit shows a read-only
        // input box instead of plain text.
        if ("readOnly".equals(xformBaseType) || "edit".equals(method)) {
            renderElementInReadOnlyMode(results);
        } else {
            renderElementInViewModel(results);
        }

    }

    private void renderElementInViewModel(StringBuffer results)
            throws JspException {
        // Fixed-width span holding the value as reformatted by acquireValue.
        results.append("<span style='width:150px;display:inline-block'>");
        results.append(acquireValue());
        results.append("</span>");
    }

    @Override
    protected void renderElementInHiddenMode(StringBuffer results)
            throws JspException {
        // Hidden mode writes the value through prepareValue rather than the reformatted
        // acquireValue text.
        results.append("<input");
        prepareName(results);
        prepareValue(results);
        prepareType(results, "hidden");
        results.append(" />");
    }

    @Override
    protected void renderElementInReadOnlyMode(StringBuffer results)
            throws JspException {
        // Defaulting to full width here means the shared builder finds a width and adds no 150px
        // default.
        if (StringUtil.isNull(dateTime.getStyle())) {
            dateTime.setStyle("width:100%");
        }
        addReadOnlyInputPropertyeHtml(results, false, false);
    }

    @Override
    protected String formatDataTypeByValiator(String dataType) {
        if (dateTime.getDateTimeType() != null) {
            if ("Date".equalsIgnoreCase(dateTime.getDateTimeType())) {
                if (StringUtils.isNotBlank(dateTime.getDimension())
                        && "yearMonth".equals(dateTime.getDimension())) {
                    return "__yearMonth";
                } else if (StringUtils.isNotBlank(dateTime.getDimension())
                        && "year".equals(dateTime.getDimension())) {
                    return "__year";
                } else {
                    return "__date";
                }
            } else if ("Time".equalsIgnoreCase(dateTime.getDateTimeType())) {
                return "__time";
            } else if ("DateTime".equalsIgnoreCase(dateTime.getDateTimeType())) {
                return "__datetime";
            }
        } else {
            super.formatDataTypeByValiator(dataType);
        }
        return null;
    }

    /**
     * Style example: an empty style becomes "width:150px;min-height:20px;", while "color:red"
     * becomes "color:red;width:150px;min-height:20px;". The width check matches only lowercase or
     * all-uppercase "width". Because the result is written back to the tag, a second call on the
     * same tag appends min-height again.
     */
    protected void addReadOnlyInputPropertyeHtml(StringBuffer results, boolean needValidation, boolean inEditing)
            throws JspException {
        results.append(new StringBuilder(
                "<div class='").append(inEditing ? "inputselectsgl" : "inputselectsglreadonly").append("' ").toString());
        if (inEditing) {
            results.append(new StringBuilder(
                    "onclick=\"").append(getDialogJs()).append("\" ").toString());
        }
        String style = dateTime.getStyle();
        if (StringUtil.isNull(style)) {
            style = "width:150px";
        } else if (style.indexOf("width") < 0
                && style.indexOf("WIDTH") < 0) {
            // 如果配置中未指定宽度，则设置一个默认的宽度值
            style += ";width:150px";
        }
        style += ";min-height:20px;";
        dateTime.setStyle(style);
        prepareStyle(results);

        results.append(">");

        results.append("<div class=\"input\">" + "<input");
        prepareType(results, "text");
        prepareName(results);
        prepareValue(results);
        prepareDimension(results, dateTime.getDimension());
        if (inEditing) {
            preparePlaceholder(results);
        }

        // Optional picker settings travel as data- attributes, written only when the tag sets
        // them.
        if (dateTime.getMinuteStep() != null) {
            prepareAttribute(results, "data-minute-step",
                    dateTime.getMinuteStep());
        }
        if (dateTime.getShowScheduling() != null) {
            prepareAttribute(results, "data-show-scheduling",
                    dateTime.getShowScheduling());
        }
        if (needValidation) {
            prepareValidation(results);
        }

        prepareAdditionalAttributes(results);
        // Only read-only mode marks the input readOnly; in editing mode the box itself is not
        // locked.
        if (inEditing) {
            results.append(" /></div>");
        } else {
            results.append(" readOnly /></div>");
        }
        results.append("<div ");
        String type = dateTime.getDateTimeType();
        // This test is exact and lowercase, so only "time" gets the time icon; "Time" or any other
        // value gets the date-time icon.
        if ("time".equals(type)) {
            prepareAttribute(results, "class", "inputtime");
        } else {
            prepareAttribute(results, "class", "inputdatetime");

        }
        results.append(" ></div>");
        results.append("</div>");
    }

    /**
     * Produces onclick JS of the form selectDate_common(null,this,{...}[,pattern][,callback]). The
     * JSON's double quotes become single quotes because the call sits inside a double-quoted
     * onclick attribute. A date7 field gets the selectDate7 call of getDialogJs1 instead.
     */
    private String getDialogJs() {
        StringBuffer results = new StringBuffer();
        String type = dateTime.getDateTimeType();
        String dimension = dateTime.getDimension();
        JSONObject parmObject = new JSONObject();
        // "this" is stored as a plain string, so the JSON carries the text this, not the element.
        parmObject.put("xformObject", "this");
        parmObject.put("dimension", dimension);
        parmObject.put("pc", "true");
        results.append("selectDate_common");

        // Types are compared exactly in lowercase here, so "Date" falls to the date-and-time
        // branch.
        if ("date".equals(type)) {
            if ("yearMonth".equals(dimension)) {
                parmObject.put("type", "dateState_yearMonth");
            } else if ("year".equals(dimension)) {
                parmObject.put("type", "dateState_year");
            } else {
                parmObject.put("type", "dateState");
            }
        } else if ("date7".equals(type)) {
            return getDialogJs1();
        } else if ("time".equals(type)) {
            parmObject.put("type", "timeState");
        } else {
            parmObject.put("type", "dateAndTimeState");
        }
        results.append("(");
        results.append("null");
        results.append(new StringBuilder(",this,")
                .append(parmObject.toJSONString().replace('"', '\'')).toString());

        // With a change handler, the pattern slot is always filled (null when absent) so the
        // callback stays the fifth argument. Example: type "time", no handler, pattern "HH:mm"
        // gives selectDate_common(null,this,{...'type':'timeState'...},'HH:mm').
        if (dateTime.getOnValueChange() != null) {
            if (dateTime.getPattern() != null) {
                results.append(",'").append(dateTime.getPattern()).append("'");
            } else {
                results.append(",").append("null");
            }
            results.append(",function(c){__CallXFormDateTimeOnValueChange(c,")
                    .append(dateTime.getOnValueChange()).append(");}");
        } else {
            if (dateTime.getPattern() != null) {
                results.append(",'").append(dateTime.getPattern()).append("'");
            }
        }
        results.append(")");
        return results.toString();
    }

    /**
     * Builds a call keyed by the property name, e.g. selectDate7('<property>'). Its only caller is
     * getDialogJs for date7, so in practice the selectDate7 branch is taken.
     */
    private String getDialogJs1() {
        StringBuffer results = new StringBuffer();
        String type = dateTime.getDateTimeType();
        if ("date".equals(type)) {
            results.append("selectDate");
        } else if ("date7".equals(type)) {
            results.append("selectDate7");
        } else if ("time".equals(type)) {
            results.append("selectTime");
        } else {
            results.append("selectDateTime");
        }

        results.append(new StringBuilder(
                "('").append(dateTime.getProperty()).append("'").toString());

        if (dateTime.getOnValueChange() != null) {
            if (dateTime.getPattern() != null) {
                results.append(",'").append(dateTime.getPattern()).append("'");
            } else {
                results.append(",").append("null");
            }
            results.append(",function(c){__CallXFormDateTimeOnValueChange(c,")
                    .append(dateTime.getOnValueChange()).append(");}");
        } else {
            if (dateTime.getPattern() != null) {
                results.append(",'").append(dateTime.getPattern()).append("'");
            }
        }
        results.append(")");
        return results.toString();
    }

    /**
     * Link-style picker whose target field is found at click time through
     * __getDateTimeTagBindingField(this); arguments follow the same pattern/callback layout as
     * getDialogJs, and the label comes from the dialog.selectTime resource.
     */
    protected void addSelectButtonHtml(StringBuffer results) {
        results.append(" <a href=\"javascript:void(0);\" onclick=\"");
        String type = dateTime.getDateTimeType();
        if ("date".equals(type)) {
            results.append("selectDate");
        } else if ("time".equals(type)) {
            results.append("selectTime");
        } else {
            results.append("selectDateTime");
        }

        results.append("(__getDateTimeTagBindingField(this)");
        if (dateTime.getOnValueChange() != null) {
            if (dateTime.getPattern() != null) {
                results.append(",'").append(dateTime.getPattern()).append("'");
            } else {
                results.append(",").append("null");
            }
            results.append(",function(c){__CallXFormDateTimeOnValueChange(c,")
                    .append(dateTime.getOnValueChange()).append(");}");
        } else {
            if (dateTime.getPattern() != null) {
                results.append(",'").append(dateTime.getPattern()).append("'");
            }
        }
        results.append(");\">").append(
                ResourceUtil.getString("dialog.selectTime")).append("</a>");
    }

    /**
     * 获取xform的值，含默认值
     */
    @Override
    protected String acquireValue() {
        // The parent supplies the raw value, including any default; empty input returns unchanged
        // before any parsing.
        String value = super.acquireValue();
        String type = dateTime.getDateTimeType();
        String dimension = dateTime.getDimension();
        Locale locale = pageContext.getRequest().getLocale();
        String type1 = "time".equals(type) ? "datetime" : type;

        if (StringUtil.isNull(value)) {
            return value;
        }

        // For time fields the epoch date prefix is removed, then the value is parsed under the
        // "datetime" key chosen above.
        if ("time".equals(type)) {
            value = value.replace("1970-01-01 ", "");

        }

        Date date = DateUtil.convertStringToDate(value, type1, locale);
        String showType = getShowType(type, dimension);
        // Formatting uses the request locale; a date with dimension yearMonth is shown under
        // "yearMonth", for example.
        value = DateUtil.convertDateToString(date, showType, locale);

        return value;
    }

    /**
     * With no dimension, "date" always maps to "date".
     */
    public static String getShowType(String type) {
        return getShowType(type, null);
    }

    public static String getShowType(String type, String dimension) {
        // A null type throws NullPointerException. Only "date" is refined by dimension (yearMonth,
        // year, else date); every other type is returned unchanged as the display key.
        Objects.requireNonNull(type);
        String showType = "";
        if ("date".equals(type)) {
            if ("yearMonth".equals(dimension)) {
                showType = "yearMonth";
            } else if ("year".equals(dimension)) {
                showType = "year";
            } else {
                showType = "date";
            }
        } else {
            showType = type;
        }
        return showType;
    }
}
