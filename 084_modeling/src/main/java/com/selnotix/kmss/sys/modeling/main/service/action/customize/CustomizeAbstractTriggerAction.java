/*
 * Abstract subclass of AbstractBizTriggerAction adding no members; concrete subclasses implement
 * whatever it leaves abstract.
 */
package com.selnotix.kmss.sys.modeling.main.service.action.customize;

import com.selnotix.kmss.sys.modeling.main.service.action.AbstractBizTriggerAction;

public abstract class CustomizeAbstractTriggerAction
        extends AbstractBizTriggerAction {


}
