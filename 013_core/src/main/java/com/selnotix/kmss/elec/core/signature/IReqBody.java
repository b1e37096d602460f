/*
 * Serializable marker type for the request bodies passed to signature service calls.
 */
package com.selnotix.kmss.elec.core.signature;

import java.io.Serializable;

public interface IReqBody extends Serializable {

	// marker interfaces
}
