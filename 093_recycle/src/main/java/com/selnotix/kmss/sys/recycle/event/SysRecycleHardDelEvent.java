package com.selnotix.kmss.sys.recycle.event;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * Spring event subtype for a hard delete of the given model; it adds nothing, so listeners tell it
 * apart by class.
 */
public class SysRecycleHardDelEvent extends AbstractSysRecycleEvent {

    private static final long serialVersionUID = -4763735268524875222L;

    public SysRecycleHardDelEvent(IBaseModel source) {
        super(source);
    }

}
