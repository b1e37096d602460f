/*
 * Renders a selection-dialog field, an id and a display name pair, as desktop HTML. Every visible
 * mode writes a hidden id input first, then a name input or textarea and an icon div; hidden mode
 * writes both values as hidden inputs, and view mode prints only the name. The useNewStyle flag
 * switches layouts. In the old layout the whole wrapper opens the dialog and the name box is
 * readOnly. In the new layout a hidden element named after the property carries the value, a
 * visible "newAddress" element carries data- attributes, and only the icon opens the dialog.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.DialogTag;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class DialogPcRender extends AbstractFieldElementPcRender {
    private DialogTag dialog = null;

    public DialogPcRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
        super(pageContext, fieldTag);
        this.dialog = (DialogTag) fieldTag;

        // Reads a header already set on the response; only the exact value "IE=5" turns the new
        // style off for this tag.
        HttpServletResponse resp = (HttpServletResponse) this.pageContext.getResponse();
        String XUACompatible = resp.getHeader("X-UA-Compatible");
        if ("IE=5".equals(XUACompatible)) {
            this.dialog.setUseNewStyle(false);
        }
    }

    /**
     * Left empty, so no change attribute is written on the name element.
     */
    @Override
    protected void prepareOnValueChange(StringBuffer results)
            throws JspException {
    }

    @Override
    protected void renderElementInViewMode(StringBuffer results)
            throws JspException {
        // View mode shows the name text only; the id value is not rendered.
        results.append(acquireValue(dialog.getPropertyName(),
                dialog.getNameValue()));
    }

    @Override
    protected void renderElementInEditingMode(StringBuffer results)
            throws JspException {
        results.append("<script>Com_IncludeFile('dialog.js');</script>");
        // The tag chooses between a multi-line textarea and a single-line input for the name.
        if (this.dialog.isTextarea()) {
            addReadOnlyTextareaPropertyeNameHtml(results, true, true);
        } else {
            addReadOnlyInputPropertyeNameHtml(results, true, true);
        }
        prepareRequired(results);
    }

    @Override
    protected void renderElementInHiddenMode(StringBuffer results)
            throws JspException {
        addHiddenPropertyeIdHtml(results);
        addHiddenPropertyeNameHtml(results);
    }

    @Override
    protected void renderElementInReadOnlyMode(StringBuffer results)
            throws JspException {
        // Defaulting to full width is written back to the tag, so the style written later picks it
        // up.
        String style = dialog.getStyle();
        if (StringUtil.isNull(style)) {
            style = "width:100%";
            dialog.setStyle(style);
        }
        if (this.dialog.isTextarea()) {
            addReadOnlyTextareaPropertyeNameHtml(results, false, false);
        } else {
            addReadOnlyInputPropertyeNameHtml(results, false, false);
        }
    }

    /**
     * Writes the multi-line layout. In the new style the hidden textarea named after the property
     * holds the value and its validation; the visible textarea gets xform-name "mf_" plus the
     * property name and no name attribute.
     */
    protected void addReadOnlyTextareaPropertyeNameHtml(StringBuffer results,
                                                        boolean needValidation, boolean inEditing) throws JspException {
        results.append("<div class='inputselectmul' ");
        if (inEditing && !this.dialog.isUseNewStyle()) {
            results.append(new StringBuilder(
                    "onclick=\"").append(dialog.getDialogJs()).append("\" ").toString());
        }
        prepareStyle(results);
        results.append(">");

        addHiddenPropertyeIdHtml(results);

        // Additional attributes go on both the hidden and the visible textarea in the new style.
        if (this.dialog.isUseNewStyle()) {
            results.append("<div class=\"textarea\" style=\"overflow:auto;\">");

            results.append("<textarea style=\"display:none;\"");
            prepareAttribute(results, "xform-type", "newAddressHidden");
            prepareAttribute(results, "xform-name", this.dialog.getPropertyName());
            prepareAttribute(results, "name", this.dialog.getPropertyName());
            prepareValidation(results);
            prepareAdditionalAttributes(results);
            prepareOtherAttributes(results);
            results.append(">");
            results.append(acquireValue(dialog.getPropertyName(), dialog.getNameValue()));
            results.append("</textarea>");

            results.append("<textarea xform-type=\"newAddress\" xform-newdialog=\"true\"");
            prepareAttribute(results, "xform-name", new StringBuilder(
                    "mf_").append(this.dialog.getPropertyName()).toString());
        } else {
            // Old style: one textarea that is both shown and submitted.
            results.append("<div class='textarea' style='padding-right:5px;'><textarea");
        }
        // 补充其它自定义属性
        prepareAdditionalAttributes(results);
        if (this.dialog.isUseNewStyle()) {
            prepareAttribute(results, "data-propertyId", dialog.getPropertyId());
            prepareAttribute(results, "data-propertyName",
                    dialog.getPropertyName());
            prepareAttribute(results, "data-splitChar", dialog.getSplitChar());
            prepareAttribute(results, "data-isMulti", dialog.isMulSelect());

        } else {
            prepareAttribute(results, "name", dialog.getPropertyName());
            prepareAttribute(results, "class", dialog.getClassName());
        }

        // In the new style the hidden carrier already has validation; this adds it to the visible
        // element too when requested.
        if (needValidation) {
            prepareValidation(results);
        }
        prepareOtherAttributes(results);
        if (this.dialog.isUseNewStyle()) {
            results.append(">");
        } else {
            // Old-style text is readOnly, so the name changes only through the dialog opened by
            // the wrapper.
            results.append(" readOnly>");
        }
        results.append(acquireValue(dialog.getPropertyName(), dialog.getNameValue()));
        results.append("</textarea></div>");
        results.append("<div ");
        // The icon class comes from the tag; only in the new style does the icon itself open the
        // dialog.
        prepareAttribute(results, "class", dialog.getIcon());
        if (this.dialog.isUseNewStyle()) {
            results.append(new StringBuilder("onclick=\"").append(dialog.getDialogJs()).append("\" ").toString());
        }
        results.append(" ></div>");
        results.append("</div>");
    }

    /**
     * 用于显示一个单行输入框，后面紧跟一个选择按钮
     */
    protected void addReadOnlyInputPropertyeNameHtml(StringBuffer results,
                                                     boolean needValidation, boolean inEditing) throws JspException {

        results.append(new StringBuilder(
                "<div class='").append(inEditing ? "inputselectsgl" : "inputselectsglreadonly").append("' ").toString());
        if (inEditing && !this.dialog.isUseNewStyle()) {
            results.append(new StringBuilder(
                    "onclick=\"").append(dialog.getDialogJs()).append("\" ").toString());
        }
        prepareStyle(results);
        results.append(">");

        addHiddenPropertyeIdHtml(results);

        if (this.dialog.isUseNewStyle()) {
            results.append("<div class=\"input\" style=\"overflow:visible;\">");

            // The hidden carrier input holds the submitted name value and its validation.
            results.append("<input style=\"display:none;\"");
            prepareAttribute(results, "xform-type", "newAddressHidden");

            prepareAttribute(results, "xform-name",
                    this.dialog.getPropertyName());
            prepareAttribute(results, "type","text");
            prepareAttribute(results, "name", this.dialog.getPropertyName());
            prepareValue(results, this.dialog.getPropertyName(),
                    this.dialog.getNameValue());
            prepareValidation(results);
            prepareAdditionalAttributes(results);
            results.append("/>");
            // The visible input has no name or value; data-propertyId and data-propertyName tie it
            // to the hidden id and name fields.
            results.append("<input xform-type=\"newAddress\" xform-newdialog=\"true\"");
            prepareAttribute(results, "xform-name",
                    new StringBuilder("mf_").append(
                            this.dialog.getPropertyName()).toString());

        } else {
            results.append("<div class=\"input\" ><input");
        }
        // 补充其它自定义属性
        prepareAdditionalAttributes(results);
        if (this.dialog.isUseNewStyle()) {
            prepareAttribute(results, "data-propertyId",
                    this.dialog.getPropertyId());
            prepareAttribute(results, "data-propertyName",
                    this.dialog.getPropertyName());
            prepareAttribute(results, "data-splitChar",
                    this.dialog.getSplitChar());
            prepareAttribute(results, "data-isMulti",
                    this.dialog.isMulSelect());

        } else {
            // Old style: the visible input itself is named and holds the name value.
            prepareAttribute(results, "name",
                    this.dialog.getPropertyName());
            prepareValue(results, this.dialog.getPropertyName(),
                    this.dialog.getNameValue());
        }

        // Type "text" is written in both styles, after the style-specific attributes.
        prepareType(results, "text");

        if (needValidation) {
            prepareValidation(results);
        }
        prepareOtherAttributes(results);
        if (this.dialog.isUseNewStyle()) {
            results.append("/></div>");
        } else {
            // Old style input is readOnly; its closing keeps a space before readOnly.
            results.append(" readOnly /></div>");
        }
        results.append("<div ");
        prepareAttribute(results, "class", dialog.getIcon());
        if (this.dialog.isUseNewStyle()) {
            results.append(new StringBuilder("onclick=\"").append(dialog.getDialogJs()).append("\" ").toString());
        }
        results.append(" ></div>");
        results.append("</div>");
    }

    /**
     * 隐藏名称
     */
    protected void addHiddenPropertyeNameHtml(StringBuffer results)
            throws JspException {
        // Hidden mode uses this together with the id input so both values are still submitted.
        results.append("<input");
        prepareAttribute(results, "name", dialog.getPropertyName());
        prepareValue(results, dialog.getPropertyName(), dialog.getNameValue());
        prepareType(results, "hidden");
        results.append(" />");
    }

    /**
     * 隐藏ID
     */
    protected void addHiddenPropertyeIdHtml(StringBuffer results)
            throws JspException {
        // The id travels in an input named by the tag's property id; it is written first in every
        // layout.
        results.append("<input");
        prepareAttribute(results, "name", dialog.getPropertyId());
        prepareValue(results, dialog.getPropertyId(), dialog.getIdValue());
        prepareType(results, "hidden");
        results.append(" />");
    }

    /**
     * Text-link variant that opens the same dialog call, labelled from the dialog.selectOrg
     * resource.
     */
    protected void addSelectButtonHtml(StringBuffer results) {
        results.append("<a href=\"javascript:void(0)\" onclick=\"").append(dialog.getDialogJs()).append("\">").append(ResourceUtil.getString("dialog.selectOrg")).append("</a>");
    }
}
