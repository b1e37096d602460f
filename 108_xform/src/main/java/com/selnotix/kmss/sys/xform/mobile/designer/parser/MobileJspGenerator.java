/*
 * Generates the mobile JSP for a form template from its designer HTML and stores it back on the
 * template. execute builds a parse context whose handler list comes from getHanlders. That list
 * merges cached default handlers with those loaded for the model's class, then drops handlers
 * superseded by mobile-specific ones. execute then adds the JSP page head and runs the parse
 * executor, whose output accumulates in the context's JSP buffer.
 */
package com.selnotix.kmss.sys.xform.mobile.designer.parser;

import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerateConext;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerator;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseAnnotation;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseControlsList;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseExecutor;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseUtils;
import com.selnotix.kmss.sys.xform.mobile.ControlsLoader;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileJspGenerator implements JspGenerator {

    /**
     * Default handlers shared by all instances, filled on first use and never cleared;
     * model-specific handlers are never stored here.
     */
    private static final List<ParseHandler> handlers = new ArrayList<ParseHandler>();

    /**
     * Puts the shared defaults first and the handlers loaded for modelName after them, so later
     * entries can replace earlier ones in removeControl.
     */
    private ParseControlsList getHanlders(String modelName) {
        List<ParseHandler> allHandlers = new ArrayList<ParseHandler>();
        // The emptiness check is repeated inside the lock so only one thread loads the defaults
        // when several arrive at once.
        if (handlers.isEmpty()) {
            synchronized (handlers) {
                if (handlers.isEmpty()) {
                    ControlsLoader loader = new ControlsLoader();
                    handlers.addAll(loader.load(null));
                }
            }
        }
        // Copying under the same lock keeps this read from overlapping the one-time fill.
        synchronized (handlers) {
            allHandlers.addAll(handlers);
        }
        ControlsLoader loader = new ControlsLoader();
        allHandlers.addAll(loader.load(modelName));
        this.removeControl(allHandlers, true);
        return new ParseControlsList(allHandlers);
    }

    private void removeControl(List<ParseHandler> allHandlers,
            boolean isMobile) {
        if (ArrayUtil.isEmpty(allHandlers)) {
            return;
        }
        Map<String, ParseHandler> parseHandlerMap = new HashMap<String, ParseHandler>();
        for (int i = 0; i < allHandlers.size(); i++) {
            ParseHandler parseHandler = allHandlers.get(i);
            ParseAnnotation ann = getParseAnn(parseHandler);
            String[] acceptType = ann.acceptType();
            String acceptTypeStr = StringUtil.join(acceptType, ";");
            // Handlers are keyed by their accept types joined with ";". For example, in [A, B]
            // where both accept detailsTable and B is marked mobileParse, reaching B removes A and
            // steps i back to 0, leaving [B]. Without mobileParse both are kept.
            if (parseHandlerMap.containsKey(acceptTypeStr)) {
                boolean mobileParse = ann.mobileParse();
                if (mobileParse && isMobile) {
                    if (allHandlers.remove(parseHandlerMap.get(acceptTypeStr))) {
                        i--;
                    }
                }
            }
            parseHandlerMap.put(acceptTypeStr, parseHandler);
        }
    }

    private ParseAnnotation getParseAnn(ParseHandler handler) {
        // The annotation is read from the handler that ParseUtils.getSourceParseHandler returns
        // rather than from handler itself.
        ParseHandler sourceHandler = ParseUtils.getSourceParseHandler(handler);
        return sourceHandler.getClass().getAnnotation(
                ParseAnnotation.class);
    }

    private String getJspHead() {
        String headJsp = "<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\r\n"
                + "<%@ include file=\"/resource/jsp/common.jsp\"%>\r\n"
                + "<%@ page import=\"com.selnotix.kmss.web.taglib.xform.TagUtils\" %>";
        // The modeling taglib is declared under the same module check that makes the details-table
        // handler emit modeling:mright tags.
        if (ProfileMenuUtil.moduleExist("/sys/modeling")) {
            // 存在建模模块时增加 modeling taglib
            headJsp += "<%@ taglib uri=\"/WEB-INF/KmssConfig/sys/modeling/modeling.tld\" prefix=\"modeling\"%>\r\n";
        }
        return headJsp;
    }

    @Override
    public void execute(JspGenerateConext context) throws Exception {
        // Using the model
        AbstractFormTemplate template = (AbstractFormTemplate) context.getModel();
        // get the htmlContent
        String htmlContent = template.getFdDesignerHtml();
        // create parseContext using htmlContent
        ParseContext pc = ParseUtils.newParseContext(htmlContent,
                this.getHanlders(context.getModel().getClass().getName()));
        // add head to jsp
        pc.addHtml(this.getJspHead());
        // execute parse
        ParseExecutor executor = new ParseExecutor(pc,
                ParseExecutor.DO_NOTHING_HANDLER);
        executor.execute();
        // get result jsp
        template.setFdMobileJsp(pc.getJsp().toString());
    }

}
