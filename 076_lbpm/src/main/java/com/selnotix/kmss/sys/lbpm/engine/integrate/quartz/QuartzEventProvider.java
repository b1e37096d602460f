/*
 * Given an event definition and a model, supplies the schedule to use and decides from an
 * execution count whether to repeat.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;

public interface QuartzEventProvider {

    QuartzResultHolder getQuartzHolder(EventDefinition def, IBaseModel model);

    RepeatResult checkNext(EventDefinition def, IBaseModel model, int execTimes);

}
