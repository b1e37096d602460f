/*
 * Renders an address-book selector on mobile as an xform:address tag bound to the id and name
 * values of the control's field in extendDataFormInfo. parse reads the alignment once from the
 * outer element, applies it to each InputTag child and calls doParse. doParse writes the wrapper
 * and the tag attributes. It also passes an otherProperties string, built by setOtherProperties
 * from the scope and output settings.
 */
package com.selnotix.kmss.sys.xform.mobile.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.JSPBuilder;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.util.StringUtil;

import org.htmlparser.Node;
import org.htmlparser.tags.InputTag;

@ParseAnnotation(acceptType = "new_address")
public class MobileNewAddressControl implements ParseHandler {

    @Override
    public boolean parse(ParseElement elem, ParseContext context)
            throws Exception {
        JSPBuilder builder = context.newJSPBuilder();
        // Read once from the outer element, before the loop, so every input inside gets the same
        // value.
        String align = ParseUtils.getAlign(elem);
        for (ParseElement e : elem) {
            Node node = e.getNode();
            if (e.isBegin() || e.isEnd()) {
                continue;
            }
            if (node instanceof InputTag) {
                ParseUtils.setAlign(e, align);
                doParse((InputTag) node, builder);
            }
        }
        return true;
    }

    private void doParse(InputTag input, JSPBuilder builder) {
        builder.html(ParseUtils.buildControlWrapHTMLBegin(input, getClass()));
        // Multiple selection is on only when multiSelect is exactly "true".
        boolean multi = "true".equals(input.getAttribute("multiSelect"));
        String id = input.getAttribute("id");
        String scope = input.getAttribute("scope");
        String scope_id = input.getAttribute("scope_id");
        String scopeType = input.getAttribute("scopeType");
        String outputParams = input.getAttribute("outputParams");
        String defaultValue = input.getAttribute("defaultValue");
        boolean autoload = false;
        // Autoload is set only when outputParams and defaultValue are both non-empty and
        // defaultValue is not the literal text "null".
        if (StringUtil.isNotNull(outputParams)
                && StringUtil.isNotNull(defaultValue)
                && !defaultValue.equals("null")) {
            autoload = true;
        }
        String orgType = input.getAttribute("orgType");
        // For id "fd_1" this gives extendDataFormInfo.value(fd_1.id), and the name field below
        // gives extendDataFormInfo.value(fd_1.name).
        String idField = "extendDataFormInfo.value(" + id + "." + "id" + ")";
        String nameField = "extendDataFormInfo.value(" + id + "." + "name"
                + ")";
        builder.beginTag("xform:address");
        builder.attr("propertyId", idField);
        builder.attr("propertyName", nameField);
        builder.attr("mulSelect", String.valueOf(multi));
        // 组织类型
        builder.attr("orgType", orgType);
        // label名称
        builder.subject("${xform:subject('" + input.getAttribute("id")
                + "','label')}");
        // 必填与只读
        builder.required(input).readOnly(input);
        builder.attr("validators", TagNodeUtils.buildValidators(input));
        builder.attr("mobile", "true");
        // The tag's alignment comes from the input's own mobileAlign attribute, separate from the
        // value passed to setAlign in parse.
        String align = input.getAttribute("mobileAlign");
        builder.align(align);
        // 设置其他属性
        builder.attr("otherProperties", setOtherProperties(id, scope, scope_id,
                scopeType, outputParams, autoload));
        // 值改变时分发事件
        builder.onValueChange("__xformDispatch");
        builder.disableLoadDataDict();
        builder.closeTag().endTag("xform:address");
        builder.html(ParseUtils.buildControlWrapHTMLEnd());
    }

    /**
     * 设置其他属性
     */
    private String setOtherProperties(String id, String scope, String scope_id,
                                      String scopeType, String outputParams,
                                      boolean autoload) {
        // Builds comma-separated "key":"value" pairs with no braces; each pair is added only when
        // its value is non-empty, and values are not escaped.
        String otherProperties = "";
        if (StringUtil.isNotNull(id)) {
            otherProperties += "\"controlId\":\"" + id + "\",";
        }
        if (StringUtil.isNotNull(scope)) {
            otherProperties += "\"scope\":\"" + scope + "\",";
        }
        if (StringUtil.isNotNull(scope_id)) {
            otherProperties += "\"scope_id\":\"" + scope_id + "\",";
        }
        if (StringUtil.isNotNull(scopeType)) {
            otherProperties += "\"scopeType\":\"" + scopeType + "\",";
        }
        if (StringUtil.isNotNull(outputParams)) {
            otherProperties += "\"outputParams\":\"" + outputParams + "\",";
        }
        if (autoload) {
            otherProperties += "\"autoload\":\"" + autoload + "\",";
        }
        // The right pair is always appended, so a trailing comma always exists for the trim to
        // remove. With only id "fd_1" set, the result is "controlId":"fd_1" followed by the right
        // pair.
        otherProperties += "\"right\":\""
                + TagNodeUtils.getRightElHtml()
                + "\",";
        // 处理最后的,号
        otherProperties = otherProperties.substring(0,
                otherProperties.length() - 1);
        return otherProperties;
    }
}
