/*
 * Node event provider for timer intermediate events; supports accepts any element and model name,
 * whatever their values.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.ReviewNodeEventProvider;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

/***
 * <p>
 * 节点事件提供者
 * </p>
 *
 */
public class TimerIntermediateProvider extends ReviewNodeEventProvider {

    @Override
    public boolean supports(ObservableElement element, String modelName) {
        return true;
    }

}
