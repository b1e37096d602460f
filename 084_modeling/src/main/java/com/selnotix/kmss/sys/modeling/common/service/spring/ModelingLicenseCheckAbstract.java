/*
 * Base for license checks: check does nothing by default, and getOrder looks up the runtime
 * subclass name in CheckOrderUtil, giving 0 when that class is not registered.
 */
package com.selnotix.kmss.sys.modeling.common.service.spring;

import com.selnotix.kmss.sys.modeling.common.service.IModelingLicenseCheck;
import com.selnotix.kmss.sys.modeling.common.util.CheckOrderUtil;

/**
 * 授权校验抽象类
 *
 */
public abstract class ModelingLicenseCheckAbstract implements IModelingLicenseCheck {

    @Override
    public void check() throws Exception {

    }

    @Override
    public int getOrder() {
        return CheckOrderUtil.getOrder(this.getClass().getName());
    }
}
