/*
 * Delete-type event raised for a document's history versions, wrapping the given model.
 */
package com.selnotix.kmss.sys.edition.interfaces;

import com.selnotix.kmss.common.event.Event_CommonDelete;

public class Event_SysEditionDeleteHistory extends Event_CommonDelete {
	public Event_SysEditionDeleteHistory(Object mainModel) {
		super(mainModel);
	}
}
