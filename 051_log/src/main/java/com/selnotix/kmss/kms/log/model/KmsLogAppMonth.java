/*
 * Inherits every field, the ordering and the property map of KmsLogApp, but converts to
 * KmsLogAppMonthForm.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.kms.log.forms.KmsLogAppMonthForm;

public class KmsLogAppMonth extends KmsLogApp {

    @Override
    public Class getFormClass() {
        return KmsLogAppMonthForm.class;
    }
}
