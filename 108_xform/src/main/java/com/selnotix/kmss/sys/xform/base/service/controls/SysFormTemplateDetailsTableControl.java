/*
 * Turns a form-designer table tagged as a details table into JSP markup. The table's own tag and
 * its head scripts go out first. A loop action then rewrites each designer row by its type
 * attribute: title, template, statistic or operation row. Finally it writes the closing tag. The
 * template row is emitted twice: once as a hidden reference row that keeps index placeholders, and
 * once inside a c:forEach over the saved form data. Row handlers read their cells from the same
 * Lexer and either append, rewrite or skip each cell, so the lexer position is the state every
 * step shares. The output order therefore follows the designer markup.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateDetailsTableControl;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.nodes.TagNode;
import org.htmlparser.util.ParserException;

/**
 * Registered as one of the form template controls. parse() claims only details-table tags and
 * consumes the whole table from the lexer before returning true.
 */
public class SysFormTemplateDetailsTableControl implements ISysFormTemplateControl {

	/**
	 * Shared class-level logger, used for debug traces at the start and end of each table and when
	 * a statistic row is suppressed.
	 */
	private final static Log log = LogFactory.getLog(SysFormTemplateDetailsTableControl.class);

    /**
     * Returns false for text nodes and for tags that TagNodeUtils.isType does not accept as
     * "detailsTable", leaving them to the other controls. On a match the whole table is handled by
     * doParse before returning true.
     */
    @Override
    public boolean parse(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls) throws Exception {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            if (TagNodeUtils.isType("detailsTable", tagNode)) {
                log.debug("明细表开始");
                doParse(tagNode, lexer, jsp, controls);
                log.debug("明细表结束");
                return true;
            }
        }
        return false;
    }

    /**
     * Runs in a fixed order. start writes the opening table tag and scripts. The loop action
     * rewrites the rows. action.end adds a default operation row if none was seen. end writes the
     * closing node last, so the synthetic row lands inside the table.
     */
    private void doParse(TagNode tagNode, Lexer lexer, StringBuilder jsp,
                         List<ISysFormTemplateControl> controls) throws Exception {
        String tagName = tagNode.getTagName();
        String id = tagNode.getAttribute("id");
        // The flags take different defaults. hidden is true only for showIndex="false". The
        // statistic row and copy button stay on unless their attribute is exactly "false". Excel
        // export, import and multihead stay off unless the attribute is exactly "true".
        boolean hidden = "false".equals(tagNode.getAttribute("showIndex"));
        boolean showStatisticRow = !"false".equals(tagNode.getAttribute("showStatisticRow"));
        boolean showCopyOpt = !"false".equals(tagNode.getAttribute("showCopyOpt"));
        boolean excelExport = "true".equals(tagNode.getAttribute("excelExport"));
        boolean excelImport = "true".equals(tagNode.getAttribute("excelImport"));
        boolean multihead = "true".equals(tagNode.getAttribute("data-multihead"));
        String aligment = tagNode.getAttribute("aligment");

        // The returned node is ignored; start changes the tag in place, setting its id and
        // removing the design attributes, before writing it to jsp.
        this.start(tagNode, jsp);
        Node nextNode = lexer.nextNode();
        // The action gets the raw designer id, not the TABLE_DL_ form. The forEach EL path and the
        // Excel button arguments build their own names from it.
        DetailsTableLoopAction action = new DetailsTableLoopAction(id, hidden, showStatisticRow, showCopyOpt, excelExport, excelImport, multihead);
        action.setAligment(aligment);
        // The node returned by loopDoParse is the one that end() writes as the table's closing
        // markup.
        nextNode = TagNodeUtils.loopDoParse(tagName, nextNode, lexer, jsp, action, controls);
        // Must come before this.end so that a synthesized operation row is written before the
        // closing table node.
        action.end(jsp);
        this.end(nextNode, jsp);
    }

    /**
     * Writes everything that precedes the rows. The table id is prefixed with "TABLE_DL_", or
     * generated when empty, so "orders" becomes "TABLE_DL_orders". Edit and view scripts then set
     * up draggability, DocList registration, initial rows, column freezing and the required check.
     * Last comes the tag itself.
     */
    private final Node start(TagNode node, StringBuilder jsp) throws ParserException {
        String id = node.getAttribute("id");
        String oldId= id;
        // oldId keeps the raw attribute, because the modeling wrapper refId and the formData EL
        // path need the unprefixed name, while the DOM and script calls use the prefixed id.
        if (StringUtil.isNull(id)) {
            id = new StringBuilder("TABLE_DL_").append(IDGenerator.generateID()).toString();
        } else {
            id = new StringBuilder("TABLE_DL_").append(node.getAttribute("id")).toString();
        }
        node.setAttribute("id", id);
        // showRow is the number of blank rows added to a new form. Missing or empty becomes "0",
        // so the generated loop runs zero times.
        String size = node.getAttribute("showRow");
        if (size == null || size.length() == 0)
            size = "0";
        // Design-only attributes are dropped before node.toHtml() is written at the end of this
        // method, so the rendered tag carries the new id but not the designer attributes.
        TagNodeUtils.removeDesignAttrs(node);

        // Opens a modeling:mright wrapper only when the /sys/modeling module exists. end() checks
        // the same condition to write the closing tag.
        if(ProfileMenuUtil.moduleExist("/sys/modeling")){
            jsp.append(
                    new StringBuilder("<modeling:mright refId='").append(oldId).append("'>")
            );
        }

        // Edit mode marks the table element tbdraggable="true" once the DOM is ready. View mode
        // sets it to "false" and adds a 1px bottom margin.
        jsp.append("\r\n").append(new StringBuilder("<xform:editShow>")
                .append("<script>$(function(){var tb=document.getElementById('").append(id).append("');")
                .append("tb.setAttribute('tbdraggable','true');});</script>")
                .append("</xform:editShow>"));

        jsp.append("\r\n").append(new StringBuilder("<xform:viewShow>")
                .append("<script>$(function(){var tb=document.getElementById('").append(id).append("');")
                .append("tb.setAttribute('tbdraggable','false');$(tb).css('margin-bottom','1px');});</script>")
                .append("</xform:viewShow>"));

        // Loads doclist.js and pushes the prefixed id onto DocList_Info. The freeze stylesheet and
        // script follow, loaded from the designer resource path.
        jsp.append("\r\n").append("<script>" +
                "Com_IncludeFile('doclist.js');</script>");
        jsp.append("<script>").append("DocList_Info.push('").append(id).append("');").append("</script>");


        jsp.append("\r\n").append("<script>" +
                "Com_IncludeFile('detailsTableFreeze.css', Com_Parameter.ContextPath + 'sys/xform/designer/resource/css/', 'css', true);" +
                "</script>");
        jsp.append("\r\n").append("<script>" +
                "Com_IncludeFile('detailsTableFreeze.js', Com_Parameter.ContextPath + 'sys/xform/designer/resource/js/', 'js', true);" +
                "</script>");

        // In edit mode the c:choose tests whether the saved form data holds this table. If it is
        // empty, the page adds showRow blank rows and then starts freezing in "add" mode.
        // Otherwise it only starts freezing in "edit" mode. Both run 500 ms after window load.
        jsp.append("\r\n" + "<xform:editShow>");
        jsp.append("<c:choose>");
        jsp.append("<c:when test=\"${empty _xformForm.extendDataFormInfo.formData.");
        jsp.append(oldId).append("}\">");
        jsp.append("<script>");
        jsp.append("Com_AddEventListener(window, 'load', ");
        jsp.append("function(){ ");
        jsp.append("setTimeout(function() {");
        // Example: with showRow="3" the generated loop is for (var i = 0; i < 3; i ++) and calls
        // DocList_AddRow on the table three times.
        jsp.append("for (var i = 0; i < ");
        jsp.append(size);
        jsp.append("; i ++) {");
        jsp.append("DocList_AddRow(document.getElementById('").append(id).append("')");
        jsp.append(")};");
        jsp.append(this.getDetailsScript(id, node, "add", false));
        jsp.append("}, 500);");
        jsp.append("});");
        jsp.append("</script>");
        jsp.append("</c:when>");
        // Saved data already exists here, so no blank rows are added; the rows come from the
        // c:forEach that parseTemplateRow writes.
        jsp.append("<c:otherwise>");
        jsp.append("<script>");
        jsp.append("Com_AddEventListener(window, 'load', ");
        jsp.append("function(){ ");
        jsp.append("setTimeout(function() {");
        jsp.append(this.getDetailsScript(id, node, "edit", true));
        jsp.append("}, 500);");
        jsp.append("});");
        jsp.append("</script>");
        jsp.append("</c:otherwise>");
        jsp.append("</c:choose>");
        //必填设置
        String required = node.getAttribute("required");
        // The check is case-insensitive, so "TRUE" also enables it. Each table gets its own load
        // function, named sys_xfrom_detailsTable_requiredInit_ plus the prefixed id, so several
        // required tables on one page do not overwrite one another.
        if (StringUtil.isNotNull(required) && required.equalsIgnoreCase("true")) {
            jsp.append("\r\n").append(new StringBuilder("<script>function sys_xfrom_detailsTable_requiredInit_").append(id)
                    .append("(){")
                    .append("DocList_Xform_DetailsTable_AddInputPosition('").append(id).append("','required')")
                    .append(";")
                    .append("}")
                    .append("Com_AddEventListener(window, 'load', sys_xfrom_detailsTable_requiredInit_").append(id)
                    .append(");")
                    .append("</script>"));
        }
        jsp.append("\r\n" + "</xform:editShow>");

        // View mode only starts column freezing, in "view" mode, with the same 500 ms delay after
        // load.
        jsp.append("<xform:viewShow>");
        jsp.append("<script>");
        jsp.append("Com_AddEventListener(window, 'load', ");
        jsp.append("function(){ ");
        jsp.append("setTimeout(function() {");
        jsp.append(this.getDetailsScript(id, node, "view", true));
        jsp.append("}, 500);");
        jsp.append("});");
        jsp.append("</script>");
        jsp.append("\r\n" + "</xform:viewShow>");

        // The table tag is written last, after the scripts, carrying the changed id and without
        // design attributes. The returned node is not used by doParse.
        jsp.append("\r\n").append(node.toHtml());
        return node;
    }
    /**
     * Builds one tableFreezeStarter call from the tag's attributes. The includeScriptTag argument
     * plays no part in the result.
     */
    private String getDetailsScript(String id, TagNode node, String method, boolean includeScriptTag) {
        boolean defaultFreezeTitle = "true".equals(node.getAttribute("defaultFreezeTitle"));
        boolean multihead = "true".equals(node.getAttribute("data-multihead"));
        boolean showIndex = !"false".equals(node.getAttribute("showIndex"));
        String defaultFreezeCol = node.getAttribute("defaultFreezeCol");

        // defaultFreezeCol is inserted without quotes. A missing attribute is appended by
        // StringBuilder as the text null, giving tableFreezeStarter('TABLE_DL_x',false, null,
        // false, true, 'add');
        String freezeStarterStr = new StringBuilder("tableFreezeStarter('")
                .append(id).append("',").append(defaultFreezeTitle)
                .append(", ").append(defaultFreezeCol)
                .append(", ").append(multihead)
                .append(", ").append(showIndex)
                .append(", '").append(method).append("');").toString();
        return freezeStarterStr;
    }

    /**
     * Writes the node that loopDoParse returned after an element tab, then closes the modeling
     * wrapper when the module exists. It pairs with start() only if moduleExist gives the same
     * answer both times.
     */
    private final void end(Node node, StringBuilder jsp) throws ParserException {
        jsp.append("\r\n")
                .append(TagNodeUtils.getElementTab()).append(node.toHtml()).append("\r\n");

        if(ProfileMenuUtil.moduleExist("/sys/modeling")){
            jsp.append(
                    new StringBuilder("").append("\r\n").append("</modeling:mright>")
            );
        }

    }

    /**
     * Holds the table-level flags for one table and rewrites its rows. Each row tag is tried as
     * title, template, statistic and operation row in that order. hasRenderOptRow records whether
     * the designer markup had its own operation row.
     */
    class DetailsTableLoopAction implements LoopAction {
        private String tableId = null;
        private boolean hiddenNoColumn = false;
        private boolean showStatisticRow = true;
        private boolean showCopyOpt = true;
        /**
         * Set only by the node-taking parseOptRow. end() reads it to avoid writing a second
         * operation row.
         */
        private boolean hasRenderOptRow = false;
        private boolean excelExport = false;
        private boolean excelImport = false;
        /**
         * Expected values are "left", "right", "default" or empty. The operation row uses it both
         * for text-align and, through parseOptPosition, for inline-block placement.
         */
        private String aligment = "";
        private boolean multihead = false;

        public String getAligment() {
            return aligment;
        }

        public void setAligment(String aligment) {
            this.aligment = aligment;
        }

        /**
         * hidden means the row-number column is hidden (showIndex="false"), which is why it is
         * stored as hiddenNoColumn.
         */
        public DetailsTableLoopAction(String id,
                                      boolean hidden,
                                      boolean showStatisticRow,
                                      boolean showCopyOpt,
                                      boolean excelExport,
                                      boolean excelImport,
                                      boolean multihead) {
            this.tableId = id;
            this.hiddenNoColumn = hidden;
            this.showStatisticRow = showStatisticRow;
            this.showCopyOpt = showCopyOpt;
            this.excelExport = excelExport;
            this.excelImport = excelImport;
            this.multihead = multihead;
        }

        private String getToEditIfStringBegin() {
            return "<xform:editShow>";
        }

        private String getToEditIfStringEnd() {
            return "</xform:editShow>";
        }

        /**
         * The first row handler whose type matches consumes the row and its cells. Nodes that are
         * not typed rows fall through with false.
         */
        @Override
        public boolean action(Node tagNode, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls)
                throws Exception {
            if (parseTitleRow(tagNode, lexer, jsp, controls))
                return true;
            if (parseTemplateRow(tagNode, lexer, jsp, controls))
                return true;
            if (parseStatisticRow(tagNode, lexer, jsp, controls))
                return true;
            if (parseOptRow(tagNode, lexer, jsp, controls))
                return true;
            return false;
        }

        /**
         * Adds a default operation row with the edit toolbar, plus a view-mode export row when
         * export is enabled. This happens only when no optRow was found among the rows.
         */
        public void end(StringBuilder jsp) throws Exception {
            if (!hasRenderOptRow) {
                parseOptRow(jsp);
            }
        }

        /**
         * Copies the title row tag and then handles each header cell. Other controls get the first
         * chance at each cell. Serial, add, blank and select header cells are then rewritten, and
         * any other node is copied as is.
         */
        private boolean parseTitleRow(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls)
                throws Exception {
            if (isTitleRow(node)) {
                TagNode tagNode = (TagNode) node;
                jsp.append("\r\n").append(tagNode.toHtml());
                // Without multihead, an edit-only empty header cell is written for the checkbox
                // column, and the designer's own selectCol header is dropped below. With
                // multihead, the designer cell is kept instead, which keeps the stacked header
                // columns aligned.
                if(!multihead){
                    jsp.append("\r\n").append(getToEditIfStringBegin());
                    jsp.append("<td row='1' column='0' align='center' coltype='selectCol' style='width: 15px;'></td>");
                    jsp.append("\r\n").append(getToEditIfStringEnd());
                }
                // Unlike the template row, this loop writes to the shared jsp through its
                // parameter and tries every control's parse, not only details-table controls.
                TagNodeUtils.loopDoParse(tagNode.getTagName(), lexer.nextNode(), lexer, jsp, new LoopAction() {
                    @Override
                    public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp,
                                          List<ISysFormTemplateControl> controls) throws Exception {
                        for (ISysFormTemplateControl control : controls) {
                            if (control.parse(aTagNode, lexer, jsp, controls)) {
                                return true;
                            }
                        }
                        // The serial header cell gets the localized page.serial label in place of
                        // its content. When the row-number column is hidden, the whole cell,
                        // including its closing tag, is consumed without output.
                        if (isNoTitle(aTagNode)) {
                            if (!hiddenNoColumn) {
                                jsp.append(aTagNode.toHtml()).append("<kmss:message key=\"page.serial\" />");
                                skipTag((TagNode) aTagNode, lexer, jsp);
                            } else {
                                skipTag((TagNode) aTagNode, lexer, null);
                            }
                            return true;
                        }
                        // The add-column header is forced to a width of 48px and shown only in
                        // edit mode. Its inner content is discarded by skipTag.
                        if (isAddTitle(aTagNode)) {
                            jsp.append("\r\n").append(getToEditIfStringBegin());
                            ((TagNode) aTagNode).setAttribute("style", "width:48px;");
                            jsp.append(aTagNode.toHtml());
                            skipTag((TagNode) aTagNode, lexer, jsp);
                            jsp.append("\r\n").append(getToEditIfStringEnd());
                            return true;
                        }
                        if(isBlankTitleCol(aTagNode)){
                            jsp.append("\r\n").append(getToEditIfStringBegin());
                            // Any width declaration in the blank header cell's style is replaced
                            // case-insensitively with width:48px;. For example "height:20px;WIDTH:
                            // 120px;" becomes "height:20px;width:48px;", and the cell then appears
                            // only in edit mode.
                            String style = ((TagNode) aTagNode).getAttribute("style");
                            // 默认宽度为48px;
                            style = style.replaceAll("(?i)width:\\s*\\w+(;)?", "width:48px;");
                            ((TagNode) aTagNode).setAttribute("style", style);
                            jsp.append(aTagNode.toHtml());
                            skipTag((TagNode) aTagNode, lexer, jsp);
                            jsp.append("\r\n").append(getToEditIfStringEnd());
                            return true;
                        }
                        // The designer's select header is never copied as a whole cell. Without
                        // multihead it is dropped, because a synthetic one was already written.
                        // With multihead its opening tag is kept inside an edit-only wrapper and
                        // its content is skipped.
                        if (isSelectCol(aTagNode)) {
                            if(!multihead){
                                skipTag((TagNode) aTagNode, lexer, null);
                            }else{
                                jsp.append("\r\n").append(getToEditIfStringBegin());
                                jsp.append(aTagNode.toHtml());
                                skipTag((TagNode) aTagNode, lexer, null);
                                jsp.append("\r\n").append(getToEditIfStringEnd());
                            }
                            return true;
                        }

                        // Any other node, including cells and text, is copied unchanged and
                        // reported with false, as for a non-matching row.
                        jsp.append(aTagNode.toHtml());
                        return false;
                    }
                }, controls);
                return true;
            }
            return false;
        }

        /**
         * Builds the template row in templateJsp instead of jsp. That buffer then yields the
         * hidden reference row, with the placeholders !{index} and {1}, and the c:forEach content
         * row with those placeholders turned into EL. A hidden fdId field is added to both.
         */
        private boolean parseTemplateRow(Node node, Lexer lexer, StringBuilder jsp,
                                         List<ISysFormTemplateControl> controls) throws Exception {
            if (isTemplateRow(node)) {
                TagNode tagNode = (TagNode) node;
                // contentJsp is filled only after the template is complete. It holds the EL form
                // of the same row.
                StringBuilder templateJsp = new StringBuilder();
                StringBuilder contentJsp = new StringBuilder();
                templateJsp.append("\r\n").append(tagNode.toHtml());
                templateJsp.append("\r\n").append(getToEditIfStringBegin());
                // Every template row starts with an edit-only checkbox cell. DocList_SelectRow
                // runs when it is clicked. The designer's own selectCol cell is skipped below.
                templateJsp.append("<td row='1' column='0' align='center' coltype='selectCol' style='width: 15px;'><input type='checkbox' name='DocList_Selected' onclick='DocList_SelectRow(this);'/></td>");
                templateJsp.append("\r\n").append(getToEditIfStringEnd());
                // The anonymous action ignores its jsp parameter and writes to the captured
                // templateJsp, so every cell of this row goes into the template buffer.
                TagNodeUtils.loopDoParse(tagNode.getTagName(), lexer.nextNode(), lexer, jsp, new LoopAction() {
                    @Override
                    public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp,
                                          List<ISysFormTemplateControl> controls) throws Exception {
                        // Only controls that implement the details-table interface are tried here,
                        // and they receive templateJsp and this table's raw id.
                        for (ISysFormTemplateControl control : controls) {
                            if (control instanceof ISysFormTemplateDetailsTableControl) {
                                ISysFormTemplateDetailsTableControl detailsControl = (ISysFormTemplateDetailsTableControl) control;
                                if (detailsControl.parseDetailsTable(aTagNode, lexer, templateJsp, tableId, controls))
                                    return true;
                            }
                        }
                        // The noTemplate cell becomes the row-number cell. It is marked
                        // KMSS_IsRowIndex="1", its content is replaced with the placeholder {1},
                        // and its upper-cased closing tag is kept. When the column is hidden, the
                        // cell is dropped whole.
                        if (isZeroColumn(aTagNode)) {
                            TagNode zeroCol = (TagNode) aTagNode;
                            if (!hiddenNoColumn) {
                                zeroCol.setAttribute("KMSS_IsRowIndex", "1");
                                templateJsp.append(aTagNode.toHtml());
                                // The placeholder becomes ${vstatus.index + 1} in the content
                                // rows, so the first saved row shows 1. The reference row keeps
                                // {1} unchanged.
                                templateJsp.append("{1}");
                                skipTag(zeroCol, lexer, templateJsp);
                            } else {
                                skipTag(zeroCol, lexer, null);
                            }
                            return true;
                        }

                        // A delete column shows only in edit mode, centred. It always has the
                        // delete button, which also calls XFom_RestValidationElements. With
                        // showCopyOpt a copy button comes first, and the two are wrapped in nobr.
                        // The designer content of the cell is discarded.
                        if(isTemplateDelCol(aTagNode)){
                            templateJsp.append("\r\n").append(getToEditIfStringBegin()).append("\r\n");
                            TagNode delCol = (TagNode)aTagNode;
                            delCol.setAttribute("align", "center");
                            templateJsp.append(aTagNode.toHtml());
                            if(showCopyOpt){
                                templateJsp.append("<nobr><span style='cursor:pointer' class='optStyle opt_copy_style' title='<bean:message bundle=\"sys-xform\" key=\"xform.button.copy\" />' onmousedown='DocList_CopyRow();'></span>&nbsp;&nbsp;");
                            }
                            templateJsp.append("<span style='cursor:pointer' class='optStyle opt_del_style' title='<bean:message bundle=\"sys-xform\" key=\"xform.button.delete\" />' onmousedown='DocList_DeleteRow_ClearLast();XFom_RestValidationElements();'></span>&nbsp;&nbsp;");
                            if(showCopyOpt){
                                templateJsp.append("</nobr>");
                            }
                            skipTag(delCol, lexer, templateJsp);
                            templateJsp.append("\r\n").append(getToEditIfStringEnd()).append("\r\n");
                            return true;
                        }

                        // Handled exactly like a delete column, emitting both copy and delete
                        // buttons, so a copyCol cell and a delCol cell give the same markup.
                        if(isTemplateCopyCol(aTagNode)){
                            templateJsp.append("\r\n").append(getToEditIfStringBegin()).append("\r\n");
                            TagNode delCol = (TagNode)aTagNode;
                            delCol.setAttribute("align", "center");
                            templateJsp.append(aTagNode.toHtml());
                            if(showCopyOpt){
                                templateJsp.append("<nobr><span style='cursor:pointer' class='optStyle opt_copy_style'  title='<bean:message bundle=\"sys-xform\" key=\"xform.button.copy\" />' onmousedown='DocList_CopyRow();'></span>&nbsp;&nbsp;");
                            }
                            templateJsp.append("<span style='cursor:pointer' class='optStyle opt_del_style' title='<bean:message bundle=\"sys-xform\" key=\"xform.button.delete\" />' onmousedown='DocList_DeleteRow_ClearLast();XFom_RestValidationElements();'></span>&nbsp;&nbsp;");
                            if(showCopyOpt){
                                templateJsp.append("</nobr>");
                            }
                            skipTag(delCol, lexer, templateJsp);
                            templateJsp.append("\r\n").append(getToEditIfStringEnd()).append("\r\n");
                            return true;
                        }

                        // Dropped completely, because the synthetic checkbox cell written before
                        // the loop takes its place.
                        if (isSelectCol(aTagNode)) {
                            skipTag((TagNode) aTagNode, lexer, null);
                            return true;
                        }
                        // 仅当模板中还有未闭合的<div时才输出</div
                        if(aTagNode.toHtml().startsWith("</div")){
                            // Splitting on "<div" yields one more piece than the number of
                            // occurrences, and likewise for "</div", so open > close means an
                            // unclosed div. For example "<td><div>a" gives 2 against 1, so the
                            // closing tag is kept. "</div" never contains "<div", so the counts do
                            // not overlap.
                            String[] open=templateJsp.toString().split("<div");
                            String[] close=templateJsp.toString().split("</div");
                            if(open!=null&&close!=null&&open.length>close.length){
                                templateJsp.append(aTagNode.toHtml());
                            }
                        }else{
                            templateJsp.append(aTagNode.toHtml());
                        }
                        return false;
                    }
                }, controls);

                // Iterates the saved rows under formData.<raw table id>. The varStatus name
                // vstatus is the one that the index replacements below refer to.
                String forEachBegin = new StringBuilder("<c:forEach items=\"${_xformForm.extendDataFormInfo.formData.")
                        .append(tableId).append("}\" var=\"_xformEachBean\" varStatus=\"vstatus\">").toString();
                String forEachEnd = "</c:forEach>";

                // The hidden field renders the row's fdId under tableId.${vstatus.index}.fdId. Its
                // property name comes from TagNodeUtils.getFieldName.
                StringBuilder hiddenId = new StringBuilder();
                hiddenId.append("\r\n").append(TagNodeUtils.getElementTab()).append("<%-- 明细表行ID --%>").append("\r\n").append(TagNodeUtils.getElementTab());
                hiddenId.append("<xform:text showStatus=\"noShow\" ");
                TagNodeUtils.setAttribute(hiddenId, "property",
                        TagNodeUtils.getFieldName(new StringBuilder(String.valueOf(tableId)).append(".${vstatus.index}.fdId").toString()));
                hiddenId.append(" />").append("\r\n");
                String hiddenIdStr = hiddenId.toString();


                // Finds where to put the hidden field: the closing cell tag after the one that
                // ends either the row-index cell or, failing that, the first cell. The search is
                // on an upper-cased copy because skipTag writes closing tags in upper case.
                String templateJspUpper = templateJsp.toString().toUpperCase();
                int fromIndex = 0;
                if(templateJspUpper.indexOf("KMSS_ISROWINDEX") > -1){
                    fromIndex = templateJspUpper.indexOf("</TD>", templateJspUpper.indexOf("KMSS_ISROWINDEX"));
                }else{
                    fromIndex = templateJspUpper.indexOf("</TD>");
                }
                // Example: without a row-index cell, the first "</TD>" closes the synthetic
                // checkbox cell, so myIndex is the end of the first designer cell. If no second
                // "</TD>" exists, the field goes before the first one.
                int myIndex = templateJspUpper.indexOf("</TD>", fromIndex + "</TD>".length());
                if(myIndex == -1){
                    myIndex = fromIndex;
                }
                // The template copy gets !{index} in place of ${vstatus.index}, so the reference
                // row carries the same placeholder as the other fields.
                templateJsp.insert(myIndex, hiddenIdStr.replace("${vstatus.index}", "!{index}"));
                String templateJspStr = templateJsp.toString();
                // Only the content copy is rewritten. Every !{index} becomes ${vstatus.index}, and
                // every literal {1} anywhere in the row, not only the row-number one, becomes
                // ${vstatus.index + 1}. The escaped dollar keeps replaceAll from treating it as a
                // group reference.
                templateJspStr = indexNamePattern.matcher(templateJspStr).replaceAll("\\${vstatus.index}");
                templateJspStr = noNamePattern.matcher(templateJspStr).replaceAll("\\${vstatus.index + 1}");

                // Offset 5 skips the leading CR LF and a three-character "<tr", so the attributes
                // go right after the tag name. This assumes the row tag is tr. The content string
                // was copied earlier, so it does not get the display:none.
                templateJsp.insert(5, " KMSS_IsReferRow=\"1\" style=\"display:none\" ");
                jsp.append("\r\n").append("<%-- 基准行 --%>").append(templateJsp.toString());
                contentJsp.append(templateJspStr);
                // The same offset puts KMSS_IsContentRow="1" on each forEach row, which tells them
                // apart from the hidden reference row written just before.
                contentJsp.insert(5, " KMSS_IsContentRow=\"1\" ");
                jsp.append("\r\n").append("<%-- 内容行 --%>");
                jsp.append("\r\n").append(forEachBegin);
                jsp.append(contentJsp.toString());
                jsp.append("\r\n").append(forEachEnd);
                return true;
            }
            return false;
        }

        /**
         * When showStatisticRow is false, the row's tag is never written and the loop action
         * writes nothing. Otherwise the row is copied with an edit-only empty checkbox cell, and
         * its cells are rewritten much as in the title row.
         */
        private boolean parseStatisticRow(Node node, Lexer lexer, StringBuilder jsp,
                                          List<ISysFormTemplateControl> controls) throws Exception {
            if (isStatisticRow(node)) {
                TagNode tagNode = (TagNode) node;
                // The empty action writes no output for any node, so the statistic row is
                // suppressed.
                if(!showStatisticRow){
                    log.debug("info - 明细表不显示统计行!");
                    TagNodeUtils.loopDoParse(tagNode.getTagName(), lexer.nextNode(), lexer, jsp, new LoopAction() {
                        @Override
                        public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp,
                                              List<ISysFormTemplateControl> controls) throws Exception {
                            return false;
                        }
                    }, controls);
                    return true;
                }
                // The synthetic empty cell keeps the footer columns aligned with the checkbox
                // column added to the title and template rows.
                jsp.append("\r\n").append(tagNode.toHtml());
                jsp.append("\r\n").append(getToEditIfStringBegin());
                jsp.append("<td row='1' column='0' align='center' coltype='selectCol' style='width: 15px;'></td>");
                jsp.append("\r\n").append(getToEditIfStringEnd());
                TagNodeUtils.loopDoParse(tagNode.getTagName(), lexer.nextNode(), lexer, jsp, new LoopAction() {
                    @Override
                    public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp,
                                          List<ISysFormTemplateControl> controls) throws Exception {
                        for (ISysFormTemplateControl control : controls) {
                            if (control.parse(aTagNode, lexer, jsp, controls)) {
                                return true;
                            }
                        }
                        // The footer cell under the serial column is blanked with &nbsp;, or
                        // dropped whole when the row-number column is hidden.
                        if (isNoFoot(aTagNode)) {
                            if (!hiddenNoColumn) {
                                jsp.append(aTagNode.toHtml()).append("&nbsp;");
                                skipTag((TagNode) aTagNode, lexer, jsp);
                            } else {
                                skipTag((TagNode) aTagNode, lexer, null);
                            }
                            return true;
                        }
                        // Empty cells are blanked with &nbsp; and shown only in edit mode,
                        // matching the edit-only add and blank title columns.
                        if (isEmptyCell(aTagNode)) {
                            jsp.append("\r\n").append(getToEditIfStringBegin());
                            jsp.append(aTagNode.toHtml()).append("&nbsp;");
                            skipTag((TagNode) aTagNode, lexer, jsp);
                            jsp.append("\r\n").append(getToEditIfStringEnd());
                            return true;
                        }
                        if (isSelectCol(aTagNode)) {
                            skipTag((TagNode) aTagNode, lexer, null);
                            return true;
                        }
                        jsp.append(aTagNode.toHtml());
                        return false;
                    }
                }, controls);
                return true;
            }
            return false;
        }

        /**
         * Rewrites a designer optRow. Its optCol becomes the edit toolbar: select-all and batch
         * delete, then add and move up and down, then Excel export and import when enabled. With
         * export on, a view-only cell with only an export button follows. Marking hasRenderOptRow
         * stops end() from adding a second row.
         */
        private boolean parseOptRow(Node node, Lexer lexer, StringBuilder jsp, List<ISysFormTemplateControl> controls)
                throws Exception {
            if (isOptRow(node)) {
                TagNode tagNode = (TagNode) node;
                jsp.append("\r\n").append(tagNode.toHtml());
                TagNodeUtils.loopDoParse(tagNode.getTagName(), lexer.nextNode(), lexer, jsp, new LoopAction() {
                    @Override
                    public boolean action(Node aTagNode, Lexer lexer, StringBuilder jsp,
                                          List<ISysFormTemplateControl> controls) throws Exception {
                        // The toolbar replaces the cell's designer content, and skipTag keeps only
                        // its closing tag.
                        if (isOptCol(aTagNode)) {
                            /****************************** 按钮位置部分 start ********************************/
                            String optContent="";
                            // Only "left" and "right" set text-align. Any other value, including
                            // "default" or empty, leaves the alignment to the stylesheet while
                            // keeping the 580px minimum width.
                            if("left".equalsIgnoreCase(aligment)){
                                optContent = "<div class=\"tr_normal_opt_content\" style=\" text-align:left;min-width:580px; \">";
                            }else if("right".equalsIgnoreCase(aligment)){
                                optContent = "<div class=\"tr_normal_opt_content\" style=\" text-align:right;min-width:580px; \">";
                            }else{
                                optContent = "<div class=\"tr_normal_opt_content\" style=\"min-width:580px;;\" >";
                            }
                            jsp.append("\r\n").append(getToEditIfStringBegin()).append("\r\n");
                            TagNode optCol = (TagNode)aTagNode;
                            optCol.setAttribute("align", "center");
                            jsp.append(aTagNode.toHtml());
                            jsp.append(optContent);

                            // In the left group, DocList_SelectAllRow toggles all row checkboxes
                            // and DocList_BatchDeleteRow removes the selected rows.
                            jsp.append("\r\n").append(
                                    new StringBuilder("<div class=\"tr_normal_opt_l\" ").append(parseOptPosition("tr_normal_opt_l")).append(">")
                                            .append("<label class=\"opt_ck_style\" style=\"position:relative;top:3px;\"><input type=\"checkbox\" name='DocList_SelectAll' onclick='DocList_SelectAllRow(this);'/>")
                                            .append("<span style=\"margin-left: 6px;\"><bean:message bundle=\"sys-xform\" key=\"xform.button.selectAll\" /></span></label>")

                                            .append("<span style=\"margin-left:15px;\" onclick='DocList_BatchDeleteRow();XFom_RestValidationElements();'>")
                                            .append("<span class=\"optStyle opt_batchDel_style\" style=\"margin-left:0px; \"  title='<bean:message bundle=\"sys-xform\" key=\"xform.button.delete\" />'></span>")
                                            .append("<span style=\"position:relative;top:3px;cursor: pointer;margin-left: 6px;\" ><bean:message bundle=\"sys-xform\" key=\"xform.button.delete\" /></span>")
                                            .append("</span>")
                                            .append("</div>")
                                            .toString()
                            );
                            jsp.append("\r\n").append(
                                    new StringBuilder("<div class=\"tr_normal_opt_c\" ").append(parseOptPosition("tr_normal_opt_c")).append(">")
                                            .append("<span onclick='DocList_AddRow();XFom_RestValidationElements();'>")
                                            .append("<span class=\"optStyle opt_add_style\"  title='<bean:message bundle=\"sys-xform\" key=\"xform.button.add\" />' ></span>")
                                            .append("<span style=\"position:relative;top:3px;cursor: pointer;margin-left: 6px;\"><bean:message bundle=\"sys-xform\" key=\"xform.button.add\" /></span>")
                                            .append("</span>")
                                            .append("<span style=\"margin-left:15px;\" onclick='DocList_MoveRowBySelect(-1);'>")
                                            .append("<span class=\"optStyle opt_up_style\" title='<bean:message bundle=\"sys-xform\" key=\"xform.button.moveup\" />' ></span>")
                                            .append("<span style=\"position:relative;top:3px;cursor: pointer;margin-left: 6px;\"><bean:message bundle=\"sys-xform\" key=\"xform.button.moveup\" /></span>")
                                            .append("</span>")
                                            .append("<span style=\"margin-left:15px;\" onclick='DocList_MoveRowBySelect(1);'>")
                                            .append("<span class=\"optStyle opt_down_style\" title='<bean:message bundle=\"sys-xform\" key=\"xform.button.movedown\" />' ></span>")
                                            .append("<span style=\"position:relative;top:3px;cursor: pointer;margin-left: 6px;\"><bean:message bundle=\"sys-xform\" key=\"xform.button.movedown\" /></span>")
                                            .append("</span>")
                                            .append("</div>")
                                            .toString());

                            // The right group is opened here and closed after the optional Excel
                            // buttons. With both flags off it stays empty.
                            jsp.append("\r\n").append(
                                    new StringBuilder("<div class=\"tr_normal_opt_r\" ").append(parseOptPosition("tr_normal_opt_r")).append(">")
                                            .toString()
                            );
                            // In edit mode the export call gets the prefixed DOM id and the raw
                            // table id together with the formFilePath request parameter.
                            if(excelExport){
                                jsp.append(
                                        new StringBuilder("<span class=\"optStyle\" style=\"margin-left:0px;\" onclick='DocList_exportExcelInEdit(\"TABLE_DL_")
                                                .append(tableId).append("\",\"").append(tableId).append("\",\"${param.formFilePath}\",\"true\");'>")
                                                .append("<span class=\"optStyle opt_export_style\"></span>")
                                                .append("<span style='cursor: pointer;position:relative;top:4px;'><bean:message bundle=\"sys-xform\" key=\"xform.button.dataExport\" /></span></span>")
                                                .toString()
                                );
                            }
                            if(excelImport){
                                jsp.append(
                                        new StringBuilder("<span class=\"optStyle\" style=\"margin-left:15px;\" onclick='DocList_importExcel(\"TABLE_DL_")
                                                .append(tableId).append("\",\"").append(tableId).append("\",\"${param.formFilePath}\",\"true\");'>")
                                                .append("<span class=\"optStyle opt_import_style\"></span>")
                                                .append("<span style='cursor: pointer;position:relative;top:4px;'><bean:message bundle=\"sys-xform\" key=\"xform.button.dataImport\" /></span></span>")
                                                .toString()
                                );
                            }
                            jsp.append("\r\n").append("</div>");
                            jsp.append("</div>");
                            skipTag(optCol, lexer, jsp);
                            jsp.append("\r\n").append(getToEditIfStringEnd()).append("\r\n");

                            // In view mode export uses ${param.fdId} and ${param.mainModelName}.
                            // The view cell is written straight after the edit wrapper, inside the
                            // same row.
                            if(excelExport){
                                jsp.append("\r\n").append("<xform:viewShow>").append("\r\n");
                                jsp.append("<td row='3' column='0' align='center' coltype='optCol'>");
                                jsp.append(optContent);
                                jsp.append(
                                        new StringBuilder("<div class=\"tr_normal_opt_r\"").append(parseOptPosition("tr_normal_opt_r")).append(">")
                                                .append("<span class=\"optStyle\" onclick='DocList_exportExcel(\"${param.fdId}\",\"").append(tableId).append("\",\"${param.mainModelName}\",\"true\");'>")
                                                .append("<span class=\"optStyle opt_export_style\"></span>")
                                                .append("<span style='cursor: pointer;'><bean:message bundle=\"sys-xform\" key=\"xform.button.dataExport\" /></span></span>")
                                                .append("</div></div>")
                                                .toString()
                                );
                                jsp.append("</td>");
                                jsp.append("\r\n").append("</xform:viewShow>").append("\r\n");
                            }
                            /****************************** 按钮位置部分 end ********************************/
                            return true;
                        }
                        jsp.append(aTagNode.toHtml());
                        return false;
                    }
                }, controls);
                // Set only after the whole row has been consumed, so end() adds nothing for this
                // table.
                hasRenderOptRow = true;
                return true;
            }
            return false;
        }

        /**
         * 获取按钮位置对应的css
         *
         * @param position 按钮位置：左、右、中
         */
        private String parseOptPosition(String position) {
            // Starts with a single space so that the result can follow the class attribute
            // directly. Example: aligment="left" with "tr_normal_opt_r" gives a space plus
            // style="position:relative;display:inline-block;". With empty or "default" alignment
            // only the space comes back, for any position.
            String rtnVal = " ";
            if (StringUtil.isNotNull(aligment)
                    && !"default".equalsIgnoreCase(aligment)) {
                // 中
                if ("tr_normal_opt_c".equalsIgnoreCase(position)) {
                    rtnVal += "style=\"position: relative;display:inline-block;margin-right:30px;\"";
                }
                // 右
                if ("tr_normal_opt_r".equalsIgnoreCase(position)) {
                    rtnVal += "style=\"position:relative;display:inline-block;\"";
                }
                // 左
                if ("tr_normal_opt_l".equalsIgnoreCase(position)) {
                    rtnVal += "style=\"position: relative;display:inline-block;margin-right:30px;\"";
                }
            }
            return rtnVal;
        }

        /**
         * Builds the whole operation row from nothing, because the designer markup had no optRow.
         * The row tag and cell are written here with row='3' column='0' attributes, while the
         * node-taking version reuses the designer row tag. Otherwise the toolbar content is the
         * same.
         */
        private void parseOptRow(StringBuilder jsp) throws Exception {
            String optContent="";
            if("left".equalsIgnoreCase(aligment)){
                optContent = "<div class=\"tr_normal_opt_content\" style=\" text-align:left;min-width:580px; \">";
            }else if("right".equalsIgnoreCase(aligment)){
                optContent = "<div class=\"tr_normal_opt_content\" style=\" text-align:right;min-width:580px; \">";
            }else{
                optContent = "<div class=\"tr_normal_opt_content\" style=\"min-width:580px;\" >";
            }
            jsp.append("\r\n").append(getToEditIfStringBegin()).append("\r\n");
            // Wrapped in editShow, so in view mode the table gets no operation row unless Excel
            // export is enabled.
            jsp.append("<tr type='optRow' class='tr_normal_opt'><td row='3' column='0' align='center' coltype='optCol'>");
            jsp.append(optContent);
            jsp.append("\r\n").append(
                    new StringBuilder("<div class=\"tr_normal_opt_l\" ").append(parseOptPosition("tr_normal_opt_l")).append(">")
                            .append("<label class=\"opt_ck_style\"><input type=\"checkbox\" name='DocList_SelectAll' onclick='DocList_SelectAllRow(this);'/>")
                            .append("<span style=\"margin-left: 6px;\"><bean:message bundle=\"sys-xform\" key=\"xform.button.selectAll\" /></span>")
                            .append("</label>")
                            .append("<span class=\"optStyle\" style=\"margin-left:15px;\" onclick='DocList_BatchDeleteRow();XFom_RestValidationElements();'>")
                            .append("<span class=\"optStyle opt_batchDel_style\" style=\"margin-left:0px;\"  title='<bean:message bundle=\"sys-xform\" key=\"xform.button.delete\" />'></span>")
                            .append("<span style=\"position:relative;top:3px;cursor: pointer;margin-left: 6px;\" ><bean:message bundle=\"sys-xform\" key=\"xform.button.delete\" /></span>")
                            .append("</span>")
                            .append("</div>")
                            .toString()
            );
            jsp.append("\r\n").append(
                    new StringBuilder("<div class=\"tr_normal_opt_c\"").append(parseOptPosition("tr_normal_opt_c")).append(">")
                            .append("<span onclick='DocList_AddRow();XFom_RestValidationElements();'>")
                            .append("<span class=\"optStyle opt_add_style\" title='<bean:message bundle=\"sys-xform\" key=\"xform.button.add\" />'></span>")
                            .append("<span style=\"position:relative;top:3px;cursor: pointer;margin-left: 6px;\"><bean:message bundle=\"sys-xform\" key=\"xform.button.add\" /></span>")
                            .append("</span>")
                            .append("<span class=\"optStyle\" style=\"margin-left:15px;\" onclick='DocList_MoveRowBySelect(-1);'>")
                            .append("<span class=\"optStyle opt_up_style\" title='<bean:message bundle=\"sys-xform\" key=\"xform.button.moveup\" />' ></span>")
                            .append("<span style=\"position:relative;top:3px;cursor: pointer;margin-left: 6px;\"><bean:message bundle=\"sys-xform\" key=\"xform.button.moveup\" /></span>")
                            .append("</span>")
                            .append("<span class=\"optStyle\" style=\"margin-left:15px;\" onclick='DocList_MoveRowBySelect(1);'>")
                            .append("<span class=\"optStyle opt_down_style\" title='<bean:message bundle=\"sys-xform\" key=\"xform.button.movedown\" />' ></span>")
                            .append("<span style=\"position:relative;top:3px;cursor: pointer;margin-left: 6px;\"><bean:message bundle=\"sys-xform\" key=\"xform.button.movedown\" /></span>")
                            .append("</span>")
                            .append("</div>")
                            .toString());

            jsp.append("\r\n").append(
                    new StringBuilder("<div class=\"tr_normal_opt_r\"").append(parseOptPosition("tr_normal_opt_r")).append(">")
                            .toString()
            );
            if(excelExport){
                jsp.append(
                        new StringBuilder("<span class=\"optStyle\" style=\"margin-left:0px;\" onclick='DocList_exportExcelInEdit(\"TABLE_DL_")
                                .append(tableId).append("\",\"").append(tableId).append("\",\"${param.formFilePath}\",\"true\");'>")
                                .append("<span class=\"optStyle opt_export_style\"></span>")
                                .append("<span style='cursor: pointer;position:relative;top:4px;'><bean:message bundle=\"sys-xform\" key=\"xform.button.dataExport\" /></span></span>")
                                .toString()
                );
            }
            if(excelImport){
                jsp.append(
                        new StringBuilder("<span class=\"optStyle\" style=\"margin-left:15px;\" onclick='DocList_importExcel(\"TABLE_DL_")
                                .append(tableId).append("\",\"").append(tableId).append("\",\"${param.formFilePath}\",\"true\");'>")
                                .append("<span class=\"optStyle opt_import_style\"></span>")
                                .append("<span style='cursor: pointer;position:relative;top:4px;'><bean:message bundle=\"sys-xform\" key=\"xform.button.dataImport\" /></span></span>")
                                .toString()
                );
            }
            jsp.append("\r\n").append("</div>");
            jsp.append("</div>");
            jsp.append("</td></tr>");
            jsp.append("\r\n").append(getToEditIfStringEnd()).append("\r\n");

            // The view-mode row holds only the export button, which builds the export from the
            // document id and main model name in the request.
            if(excelExport){
                jsp.append("\r\n").append("<xform:viewShow>").append("\r\n");
                jsp.append("<tr type='optRow' class='tr_normal_opt'><td row='3' column='0' align='center' coltype='optCol'>");
                jsp.append(optContent);
                jsp.append(
                        new StringBuilder("<div class=\"tr_normal_opt_r\"").append(parseOptPosition("tr_normal_opt_r")).append(">")
                                .append("<span class=\"optStyle\" onclick='DocList_exportExcel(\"${param.fdId}\",\"").append(tableId).append("\",\"${param.mainModelName}\",\"true\");'>")
                                .append("<span class=\"optStyle opt_export_style\"></span>")
                                .append("<span style='cursor: pointer;'><bean:message bundle=\"sys-xform\" key=\"xform.button.dataExport\" /></span></span>")
                                .append("</div></div>")
                                .toString()
                );
                jsp.append("</td></tr>");
                jsp.append("\r\n").append("</xform:viewShow>").append("\r\n");
            }
        }
    }

    /**
     * The name must equal the attribute exactly and is case-sensitive. A missing attribute gives
     * false, and non-tag nodes such as text or comments never match.
     */
    private boolean isAttType(String attName, String name, Node node) {
        if (node instanceof TagNode) {
            TagNode tagNode = (TagNode) node;
            return name.equals(tagNode.getAttribute(attName));
        }
        return false;

    }

    /**
     * Row kinds are read from the "type" attribute and cell kinds from "colType". The predicates
     * below only bind the expected values.
     */
    private boolean isTypeRow(String name, Node node) {
        return isAttType("type", name, node);
    }

    private boolean isTypeCol(String name, Node node) {
        return isAttType("colType", name, node);
    }

    /**
     * Row predicates checked by action(): titleRow, templateRow, statisticRow and optRow.
     */
    private boolean isTitleRow(Node node) {
        return isTypeRow("titleRow", node);
    }

    private boolean isTemplateRow(Node node) {
        return isTypeRow("templateRow", node);
    }

    private boolean isStatisticRow(Node node) {
        return isTypeRow("statisticRow", node);
    }

    private boolean isOptRow(Node node) {
        return isTypeRow("optRow", node);
    }

    /**
     * Cell predicates. Note that isZeroColumn matches colType="noTemplate", the row-number cell of
     * the template row.
     */
    private boolean isSelectCol(Node node) {
        return isTypeCol("selectCol", node);
    }

    private boolean isNoTitle(Node node) {
        return isTypeCol("noTitle", node);
    }

    private boolean isAddTitle(Node node) {
        return isTypeCol("addTitle", node);
    }

    private boolean isBlankTitleCol(Node node) {
        return isTypeCol("blankTitleCol", node);
    }

    private boolean isNoFoot(Node node) {
        return isTypeCol("noFoot", node);
    }

    /**
     * This cell receives the KMSS_IsRowIndex marker and the {1} placeholder in parseTemplateRow.
     */
    private boolean isZeroColumn(Node node) {
        return isTypeCol("noTemplate", node);
    }

    private boolean isTemplateDelCol(Node node) {
        return isTypeCol("delCol", node);
    }

    private boolean isTemplateCopyCol(Node node) {
        return isTypeCol("copyCol", node);
    }

    private boolean isOptCol(Node node) {
        return isTypeCol("optCol", node);
    }

    private boolean isEmptyCell(Node node) {
        return isTypeCol("emptyCell", node);
    }

    /**
     * Discards the nodes up to and including the first one whose upper-cased HTML starts with "</"
     * plus the upper-cased tag name. The first such tag ends the skip, even when it closes a
     * nested element of the same name. If the lexer runs out first, the loop just ends.
     */
    private void skipTag(TagNode aTagNode, Lexer lexer, StringBuilder add) throws Exception {
        Node next = null;
        String endTagPrefix = aTagNode.getTagName().toUpperCase();
        endTagPrefix = new StringBuilder("</").append(endTagPrefix).toString();
        // The lexer is left just after the closing tag, so the caller's loop resumes with the next
        // sibling.
        while ((next = lexer.nextNode()) != null) {
            String html = next.toHtml().toUpperCase();
            if (!html.startsWith(endTagPrefix))
                continue;
            // When a buffer is given, only the closing tag is appended, in upper case, so the cell
            // stays closed. A null buffer drops the element whole.
            if (add != null)
                add.append(html);
            break;
        }
    }

    /**
     * Matches the literal placeholder !{index}. The backslashes make the braces and ! literal.
     */
    private final static Pattern indexNamePattern = Pattern.compile("\\!\\{index\\}");

    /**
     * Matches the literal text {1}, the row-number placeholder written after the row-index cell.
     */
    private final static Pattern noNamePattern = Pattern.compile("\\{1\\}");

}
