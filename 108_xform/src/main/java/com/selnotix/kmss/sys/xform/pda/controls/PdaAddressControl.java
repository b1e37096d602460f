/*
 * Translates an address control from the designer HTML into JSP. Begin and end tags are copied
 * through with layout whitespace, and each input tag inside is replaced. A read-only input becomes
 * a single xform:address tag. An editable one emits an edit block wrapped in xform:editShow and a
 * view block wrapped in xform:viewShow. edit and view derive the same id and name property paths
 * from the input's id, so the client scripts and the address tag bind to the same form values.
 */
package com.selnotix.kmss.sys.xform.pda.controls;

import com.selnotix.kmss.sys.xform.base.service.controls.TagNodeUtils;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;

import org.htmlparser.Node;
import org.htmlparser.tags.InputTag;
import org.htmlparser.util.ParserException;

@ParseAnnotation(acceptType = "address")
public class PdaAddressControl implements ParseHandler {

    @Override
    public boolean parse(ParseElement elem, ParseContext context) throws Exception {
        StringBuilder jsp = context.getJsp();
        // Each element is routed by kind: begin and end elements copy the tag HTML, and everything
        // else goes to doParse, which ignores nodes that are not InputTag.
        for (ParseElement e : elem) {
            Node node = e.getNode();
            if (e.isBegin()) {
                this.start(node, jsp);
            } else if (e.isEnd()) {
                this.end(node, jsp);
            } else {
                // 处理兼容逻辑
                this.doParse(node, jsp);
            }
        }
        // Returns false, while the other PDA handlers shown here return true.
        return false;
    }

    /**
     * 处理兼容逻辑
     *
     * @param node
     * @param jsp
     * @throws ParserException
     */
    private void doParse(Node node, StringBuilder jsp) throws ParserException {
        if (node instanceof InputTag) {
            InputTag input = (InputTag) node;
            // Only the exact string true counts; a missing or differently cased _readOnly
            // attribute leads to the editable branch.
            boolean readOnly = "true".equals(input.getAttribute("_readOnly"));
            if (readOnly) {
                // 只读
                this.view(input, jsp, "readOnly");
            } else {
                // 编辑
                jsp.append("\r\n");
                // Both edit and view markup are written, and the surrounding tags decide at render
                // time which one shows; the view copy passes status view, so its showStatus comes
                // from the request.
                jsp.append("<xform:editShow>");
                this.edit(input, jsp);
                jsp.append("\r\n");
                jsp.append("</xform:editShow>");
                jsp.append("\r\n");
                jsp.append("<xform:viewShow>");
                this.view(input, jsp, "view");
                jsp.append("\r\n");
                jsp.append("</xform:viewShow>");
            }
        }
    }

    /**
     * 编辑状态
     *
     * @param input
     * @param jsp
     * @throws ParserException
     */
    private void edit(InputTag input, StringBuilder jsp) throws ParserException {
        boolean multi = "true".equals(input.getAttribute("multiSelect"));
        String orgType = input.getAttribute("orgType");
        // For an input with id fd_1, idField is extendDataFormInfo.value(fd_1.id) and nameField is
        // extendDataFormInfo.value(fd_1.name); view builds the same strings, so a change here must
        // be made there too.
        String idField = new StringBuilder("extendDataFormInfo.value(").append(input.getAttribute("id")).append(".id").append(")").toString();
        String nameField = new StringBuilder("extendDataFormInfo.value(").append(input.getAttribute("id")).append(".name").append(")").toString();
        // The address.js include, like the button and the init script below, sits inside a c:if on
        // _xformRight, so no interactive part is written when the right is view.
        jsp.append("<c:if test=\"${_xformRight!='view'}\">");
        jsp.append("\r\n");
        jsp.append("<script type='text/javascript'>Com_IncludeFile('address.js','${KMSS_Parameter_ContextPath}third/pda/resource/script/','js',true);</script>");
        jsp.append("\r\n");
        jsp.append("</c:if>");
        jsp.append("\r\n");
        // 标签
        jsp.append("<label");
        // The label id is the id path plus _label, for example
        // extendDataFormInfo.value(fd_1.id)_label.
        TagNodeUtils.setAttribute(jsp, "id", new StringBuilder(idField).append("_label").toString());
        jsp.append("></label>");
        jsp.append("\r\n");
        // 组织架构id
        jsp.append("<xform:text");
        TagNodeUtils.setAttribute(jsp, "property", idField);
        // The id travels in a hidden field, so it is submitted without being shown.
        TagNodeUtils.setAttribute(jsp, "showStatus", "noShow");
        jsp.append("/>");
        jsp.append("\r\n");
        // 组织架构名称
        jsp.append("<xform:text");
        TagNodeUtils.setAttribute(jsp, "property", nameField);
        // The name field uses view status when _xformRight is view and edit status otherwise; in
        // the edit case it is also hidden with display:none, so editing goes through the select
        // button.
        TagNodeUtils.setAttribute(jsp, "showStatus", "${_xformRight=='view'?'view':'edit'}");
        TagNodeUtils.setAttribute(jsp, "htmlElementProperties", "${_xformRight!='view'?' style=\"display:none;\"':''}");
        TagNodeUtils.setTitleAndSubject(jsp, input.getAttribute("label"));
        TagNodeUtils.setAttribute(jsp, "style", input);
        TagNodeUtils.setAttribute(jsp, "required", input);
        jsp.append(" isLoadDataDict=\"false\" />");
        jsp.append("<c:if test=\"${_xformRight!='view'}\">");
        jsp.append("\r\n");
        // 选择按钮
        jsp.append("<input");
        TagNodeUtils.setAttribute(jsp, "type", "button");
        TagNodeUtils.setAttribute(jsp, "class", "selectStyle");
        // orgType is inserted without quotes, so the attribute must already be a valid script
        // expression. With multiSelect true and orgType 8, the call reads
        // Pda_Address('…(fd_1.id)','…(fd_1.name)',true,';',8,…). Both callbacks report the change
        // through __CallXFormAddressOnValueChange with __xformDispatch.
        TagNodeUtils.setAttribute(jsp, "onclick", new StringBuilder("Pda_Address('").append(idField).append("','").append(nameField).append("',")
                .append(String.valueOf(multi)).append(",';',").append(orgType).append(",function(){__CallXFormAddressOnValueChange('").append(idField).append("','")
                .append(nameField).append("',__xformDispatch);},function(){__CallXFormAddressOnValueChange('").append(idField).append("','").append(nameField)
                .append("',__xformDispatch);});").toString());
        jsp.append("/>");
        jsp.append("\r\n");
        // 初始化
        jsp.append("<script type='text/javascript'>");
        // Runs on window load with the same field paths and semicolon separator as the select
        // button, and true as the last argument.
        jsp.append(new StringBuilder(" Com_AddEventListener(window,'load',function(){Pda_init('").append(idField).append("', '").append(nameField).append("', ';',").append("true").append(");").append("});").toString());
        jsp.append("</script>");
        jsp.append("\r\n");
        jsp.append("</c:if>");
    }

    /**
     * 显示状态
     *
     * @param input
     * @param jsp
     * @param status
     * @throws ParserException
     */
    private void view(InputTag input, StringBuilder jsp, String status) throws ParserException {
        boolean multi = "true".equals(input.getAttribute("multiSelect"));
        String orgType = input.getAttribute("orgType");// 组织类型
        String idField = new StringBuilder("extendDataFormInfo.value(").append(input.getAttribute("id")).append(".id").append(")").toString();
        String nameField = new StringBuilder("extendDataFormInfo.value(").append(input.getAttribute("id")).append(".name").append(")").toString();
        jsp.append("\r\n");
        // The span with class readOnlyStyle wraps the tag in both the read-only case and the view
        // case.
        jsp.append("<span class='readOnlyStyle'><xform:address");
        TagNodeUtils.setAttribute(jsp, "propertyId", idField);
        TagNodeUtils.setAttribute(jsp, "propertyName", nameField);
        TagNodeUtils.setAttribute(jsp, "mulSelect", String.valueOf(multi));
        TagNodeUtils.setAttribute(jsp, "orgType", orgType);
        TagNodeUtils.setAttribute(jsp, "style", input);
        TagNodeUtils.setAttribute(jsp, "required", input);
        // Read-only inputs get the literal status readOnly; any other status defers to the request
        // attribute SysForm.showStatus, evaluated at render time.
        TagNodeUtils.setAttribute(jsp, "showStatus", "readOnly".equals(status) ? status : "${requestScope['SysForm.showStatus']}");
        // Value changes dispatch through __xformDispatch, the same function the edit callbacks
        // pass on.
        TagNodeUtils.setAttribute(jsp, "onValueChange", "__xformDispatch");
        jsp.append(" isLoadDataDict=\"false\" /></span>");
    }

    /**
     * 输出结束标签
     */
    public void end(Node node, StringBuilder jsp) throws ParserException {
        // Unlike start, this puts the line break after the tag rather than before it.
        jsp.append(node.toHtml()).append("\r\n");
    }

    /**
     * 输出开始标签
     */
    public void start(Node node, StringBuilder jsp) throws ParserException {
        // The tab from TagNodeUtils.getElementTab indents the copied opening tag on a new line.
        jsp.append("\r\n").append(TagNodeUtils.getElementTab())
                .append(node.toHtml());
    }

}
