/*
 * Delete-type event that carries both the document being replaced and its new version. The
 * original is also passed to the base event as its source model.
 */
package com.selnotix.kmss.sys.edition.interfaces;

import com.selnotix.kmss.common.event.Event_CommonDelete;

public class Event_SysEditionChange extends Event_CommonDelete {
	private ISysEditionMainModel originModel;
	private ISysEditionMainModel newModel;

	public Event_SysEditionChange(ISysEditionMainModel originModel,	ISysEditionMainModel newModel) {
		super(originModel);		
		this.newModel = newModel;
		this.originModel = originModel;
	}

	public ISysEditionMainModel getNewModel() {
		return newModel;
	}

	public ISysEditionMainModel getOriginModel() {
		return originModel;
	}
}
