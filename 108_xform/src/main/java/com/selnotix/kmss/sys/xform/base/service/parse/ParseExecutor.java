/*
 * Drives a parse by pulling elements from a ParseIterator over the context's lexer and offering
 * each one to a chain of ParseHandler instances in order until one returns true. The chain is the
 * context's handlers followed by an optional fallback, so the fallback only sees elements that
 * every earlier handler declined. Handlers write into the shared ParseContext, for example
 * appending HTML to its JSP buffer, and may advance the iterator themselves to skip a whole
 * element. Three ready-made fallbacks are provided: one drops elements, one copies plain HTML and
 * skips form-design elements, and one collects multilingual label data.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

import com.selnotix.kmss.sys.xform.service.parse.LangJSONLoader;
import com.selnotix.kmss.sys.xform.service.parse.SysFormTemplateLangJsonGeneraotr;

import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.nodes.TagNode;
import org.springframework.web.util.HtmlUtils;

public class ParseExecutor {
    private static final Log logger = LogFactory.getLog(ParseExecutor.class);
    private ParseContext context;

    /**
     * Fallback placed after the context's handlers; it may be null, in which case no fallback is
     * added to the chain.
     */
    private ParseHandler onNohandler;

    public ParseExecutor(ParseContext context, ParseHandler onNohandler) {
        super();
        this.context = context;
        this.onNohandler = onNohandler;
    }

    public ParseExecutor(ParseContext context) {
        // Defaults the fallback to DO_NOTHING_HANDLER, so elements that no context handler accepts
        // are consumed and produce no output.
        this(context, DO_NOTHING_HANDLER);
    }

    public void execute() throws Exception {
        // A root iterator with no begin node, so it runs until the lexer is exhausted.
        ParseIterator iterator = new ParseIterator(context.getLexer());
        execute(iterator);
    }

    public void execute(ParseIterator iterator) throws Exception {
        ParseControlsList handlers = new ParseControlsList(
                context.getHandlers());
        // Added last so it is reached only when every context handler returned false for an
        // element.
        if (onNohandler != null)
            handlers.add(onNohandler);
        execute(iterator, handlers, context);
    }

    private void execute(ParseIterator iterator, ParseControlsList handlers,
            ParseContext context) throws Exception {
        while (iterator.hasNext()) {
            ParseElement elem = iterator.nextNode();
            ParseHandler handler;
            for (Iterator handlerIterator = handlers.iterator(); handlerIterator
                    .hasNext(); ) {
                handler = (ParseHandler) handlerIterator.next();
                // True stops the chain for this element and false passes it to the next handler;
                // if every handler returns false the element is simply dropped and the loop moves
                // on.
                if (handler.parse(elem, context))
                    break;
            }
        }
    }

    public ParseHandler getOnNohandler() {
        return onNohandler;
    }

    /**
     * Accepts every element and does nothing, ending the chain.
     */
    public static final ParseHandler DO_NOTHING_HANDLER=new ParseHandler(){
        @Override
        public boolean parse(ParseElement elem, ParseContext context) throws Exception {
            return true;
        }
    };
    // 默认处理方式：添加非表单设计的标签
    public static final ParseHandler ADD_HTML_HANDLER = new ParseHandler() {
        @Override
        public boolean parse(ParseElement elem, ParseContext context) throws Exception {
            if (elem.isFormDesign()) {
                // A form-design element is not copied: a child iterator begun on it is drained to
                // its matching close tag, so the element's whole content is consumed here and
                // never reaches the outer loop's handlers.
                elem.newParseIterator().moveToEnd();
                return true;
            } else {
                // Any other node, tag or text, is copied verbatim into the context's JSP buffer.
                context.getJsp().append(elem.getNode().toHtml());
                return true;
            }
        }
    };

    public static final ParseHandler ADD_LANG_DATA_HANDLER = new ParseHandler() {
        @Override
        public boolean parse(ParseElement elem, ParseContext context) throws Exception {
            // Unlike ADD_HTML_HANDLER, nothing is appended to the JSP buffer and the iterator is
            // not advanced, so the nested nodes of a form-design element are still visited one by
            // one.
            if (elem.isFormDesign()) {
                JSONArray jsonlang = null;
                try {
                    TagNode tagNode = (TagNode) elem.getNode();
                    // Only fd_type values with a configured template produce language data; other
                    // form-design tags are accepted and ignored. The encoded carriage returns and
                    // line feeds in fd_values become JSON escape sequences before HTML-unescaping
                    // so the text still parses as JSON, and the template value loses its first and
                    // last character before it is parsed.
                    if (LangJSONLoader.getConfig().getProperty(tagNode.getAttribute("fd_type")) != null) {
                        //获得多语言模板
                        String templatestr = LangJSONLoader.getConfig().getProperty(tagNode.getAttribute("fd_type")).toString();
                        //获得jsonlang
                        jsonlang = (JSONArray) SysFormTemplateLangJsonGeneraotr.langContext.get().get("jsonlang");
                        //获取fd_values
                        String fd_value = tagNode.getAttribute("fd_values")
                                .replaceAll("&#13;", "\\\\r").replaceAll("&#10;", "\\\\n").replaceAll("&#;", "\\\\r\\\\n");
                        //转json
                        JSONObject fd_value_json = JSONObject.fromObject(HtmlUtils.htmlUnescape(fd_value));
                        //填充模板
                        JSONObject labelTmpl = JSONObject.fromObject(templatestr.substring(1, templatestr.length() - 1));
                        // The template is filled from fd_values: its id always, plus content or
                        // label and items when the template declares those keys.
                        labelTmpl.put("c_id", fd_value_json.get("id")); //id
                        if (labelTmpl.has("c_option")) { //区分文本正文和编辑正文
                            // content wins over label, so a template declaring both gets only the
                            // content default.
                            if (labelTmpl.getJSONObject("c_option").has("content")) {
                                labelTmpl.getJSONObject("c_option").getJSONObject("content").put("default", fd_value_json.get("content")); //文本正文
                            } else if (labelTmpl.getJSONObject("c_option").has("label")) {
                                labelTmpl.getJSONObject("c_option").getJSONObject("label").put("default", fd_value_json.get("label")); //编辑正文
                            }
                            // items is filled independently of the content/label choice.
                            if (labelTmpl.getJSONObject("c_option").has("items")) {
                                labelTmpl.getJSONObject("c_option").getJSONObject("items").put("default", fd_value_json.get("items")); //针对选项集
                            }
                        }
                        // Appended to the per-thread jsonlang array held by
                        // SysFormTemplateLangJsonGeneraotr.langContext; a missing fd_values
                        // attribute or missing array raises an exception that is caught below.
                        jsonlang.add(labelTmpl); //保存多语言字段
                        return true;
                    } else {
                        return true;
                    }
                } catch (Exception e) {
                    // Any failure is logged and the element still counts as handled, so the parse
                    // continues with the next element.
                    logger.error("解析多语言出错", e);
                    return true;
                }
            } else {
                return true;
            }
        }
    };

}
