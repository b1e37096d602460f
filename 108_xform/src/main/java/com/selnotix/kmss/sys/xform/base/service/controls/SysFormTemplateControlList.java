/*
 * Adapts ISysFormTemplateControl implementations to the parse framework's ParseHandler list by
 * wrapping each one in a handler that delegates to the control's parse. The wrapper reads the
 * plain control list back from the context, so the context's handler list must be a
 * SysFormTemplateControlList.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseContext;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseControlsList;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseElement;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;

import java.util.List;

public class SysFormTemplateControlList extends ParseControlsList {

    protected List<ISysFormTemplateControl> controls = null;

    public SysFormTemplateControlList(List<ISysFormTemplateControl> controls) {
        addControls(controls);
        this.controls = controls;
    }

    public void add(ISysFormTemplateControl control) {
        super.add(new SysFormTemplateControlWraper(control));
    }

    /**
     * Each call appends wrappers to the handler list but replaces the stored list, so getControls
     * returns only the most recent list passed in.
     */
    public void addControls(List<ISysFormTemplateControl> controls) {
        for (ISysFormTemplateControl control : controls) {
            add(control);
        }
        this.controls = controls;
    }

    public List<ISysFormTemplateControl> getControls() {
        return controls;
    }

    static class SysFormTemplateControlWraper implements ParseHandler {

        private final ISysFormTemplateControl control;

        public SysFormTemplateControlWraper(ISysFormTemplateControl control) {
            this.control = control;
        }

        @Override
        public boolean parse(ParseElement elem, ParseContext context)
                throws Exception {
            ParseControlsList list = context.getHandlers();
            // This cast throws ClassCastException if the context's handlers are some other
            // ParseControlsList type.
            SysFormTemplateControlList controlList = (SysFormTemplateControlList) list;
            return this.control.parse(elem.getNode(),
                    context.getLexer(), context.getJsp(),
                    controlList.getControls());
        }
    }
}
