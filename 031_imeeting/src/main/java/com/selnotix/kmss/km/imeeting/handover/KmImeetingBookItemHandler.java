package com.selnotix.kmss.km.imeeting.handover;

import com.selnotix.kmss.sys.handover.support.config.item.AbstractItemHandler;

/**
 * Hands over one person property (fdAttribute) of meeting room bookings; search, detail and execution are
 * the generic ones of AbstractItemHandler.
 */
public class KmImeetingBookItemHandler extends AbstractItemHandler {

	public KmImeetingBookItemHandler(String fdAttribute) {
		super(fdAttribute);
	}
}
