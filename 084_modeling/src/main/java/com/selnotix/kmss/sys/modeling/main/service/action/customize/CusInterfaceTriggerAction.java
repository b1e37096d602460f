/*
 * Abstract subclass of AddOrUpdateBaseAction that declares no members of its own.
 */
package com.selnotix.kmss.sys.modeling.main.service.action.customize;

import com.selnotix.kmss.sys.modeling.main.service.action.AddOrUpdateBaseAction;

public abstract class CusInterfaceTriggerAction extends
        AddOrUpdateBaseAction {


}
