/*
 * Wraps a bare id in a model by setting the inherited fdId, and supplies no form class.
 */
package com.selnotix.kmss.km.keydata.synchro;

import com.selnotix.kmss.common.model.BaseModel;

public class IdModel extends BaseModel {
    public IdModel (String id) {
    	super();
        this.fdId = id;
    }

	public Class getFormClass() {
		return null;
	}
}
