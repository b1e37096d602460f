package com.selnotix.kmss.sys.recycle.event;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * Spring event subtype for recovering the given model; it adds nothing, so listeners tell it apart
 * by class.
 */
public class SysRecycleRecoverEvent extends AbstractSysRecycleEvent {

    private static final long serialVersionUID = 4702474099783007175L;

    public SysRecycleRecoverEvent(IBaseModel source) {
        super(source);
    }

}
