/*
 * Serializable marker type for the response bodies returned by signature service calls.
 */
package com.selnotix.kmss.elec.core.signature;

import java.io.Serializable;

public interface IRespBody extends Serializable {

	// marker interfaces
}
