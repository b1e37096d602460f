/*
 * Base Spring application event for recycle-bin actions: the affected model is the event source,
 * and getBaseModel returns it cast back to IBaseModel.
 */
package com.selnotix.kmss.sys.recycle.event;

import com.selnotix.kmss.common.model.IBaseModel;

import org.springframework.context.ApplicationEvent;

public abstract class AbstractSysRecycleEvent extends ApplicationEvent {

    private static final long serialVersionUID = -4784778490194221878L;

    public AbstractSysRecycleEvent(IBaseModel source) {
        super(source);
    }

    public IBaseModel getBaseModel() {
        return (IBaseModel) this.source;
    }

}
