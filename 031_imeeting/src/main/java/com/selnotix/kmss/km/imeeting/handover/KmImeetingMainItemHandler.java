package com.selnotix.kmss.km.imeeting.handover;

import com.selnotix.kmss.sys.handover.support.config.item.AbstractItemHandler;

/**
 * Hands over one person property (fdAttribute) of meetings; search, detail and execution are
 * the generic ones of AbstractItemHandler.
 */
public class KmImeetingMainItemHandler extends AbstractItemHandler {

	public KmImeetingMainItemHandler(String fdAttribute) {
		super(fdAttribute);
	}
}
