/*
 * Model with no fields of its own that ties the back-link component to CompBklinkForm, which in
 * turn names this class as its model.
 */
package com.selnotix.kmss.component.bklink.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.component.bklink.forms.CompBklinkForm;

public class CompBklink extends BaseModel {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Class getFormClass() {
        return CompBklinkForm.class;
    }

}
