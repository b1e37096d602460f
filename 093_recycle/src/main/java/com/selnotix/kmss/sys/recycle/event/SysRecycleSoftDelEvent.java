package com.selnotix.kmss.sys.recycle.event;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * Spring event subtype for a soft delete of the given model; it adds nothing, so listeners tell it
 * apart by class.
 */
public class SysRecycleSoftDelEvent extends AbstractSysRecycleEvent {

    private static final long serialVersionUID = -6560531832600645739L;

    public SysRecycleSoftDelEvent(IBaseModel source) {
        super(source);
    }

}
