package com.selnotix.kmss.web.util;

import java.io.Serializable;

/**
 * Makes the MessageResources of a bundle.
 */
public abstract class MessageResourcesFactory implements Serializable {

	private static final long serialVersionUID = 5910738442106L;

	protected boolean returnNull = true;

	public abstract MessageResources createResources(String config);

	/**
	 * The factory of .properties bundles.
	 */
	public static MessageResourcesFactory createFactory() {
		return new PropertyMessageResourcesFactory();
	}
}
