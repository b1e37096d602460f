/*
 * Marker interface with no methods; implementing it only makes a type Serializable under this
 * name.
 */
package com.selnotix.kmss.elec.core.authentication;

import java.io.Serializable;

public interface ElecAuthenticateInfo extends Serializable {
    
}
