/*
 * Walks the nodes from the context's lexer and offers each one to the context's controls in list
 * order. When no control claims a node, its HTML is copied unchanged to the JSP buffer.
 */
package com.selnotix.kmss.sys.print.service.parse;

import com.selnotix.kmss.sys.print.service.controls.ISysPrintControl;

import java.util.List;

public class SysPrintParseExecutor {
    private SysPrintParseContext context;

    public SysPrintParseExecutor(SysPrintParseContext context) {
        this.context = context;
    }

    public void execute() throws Exception {
        SysPrintParseIterator iterator = new SysPrintParseIterator(context.getLexer());
        execute(iterator);
    }

    public void execute(SysPrintParseIterator iterator) throws Exception {
        List<ISysPrintControl> controls = context.getControls();
        while (iterator.hasNext()) {
            SysPrintParseElement element = iterator.next();
            boolean isExit = false;
            for (ISysPrintControl control : controls) {
                // The first control that returns true owns the node. It also receives the lexer
                // and the control list, so it can read further nodes and delegate them itself.
                if (control.parse(element.getNode(),
                        context.getLexer(), context.getJsp(), controls)) {
                    isExit = true;
                    break;
                }
            }
            if (!isExit) {
                context.getJsp().append(element.getNode().toHtml());
            }
        }
    }
}
