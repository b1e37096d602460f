/*
 * Offers a static hook for applying a modeling dynamic expression to rule facts and models; the
 * hook currently does nothing.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;

public class ModelingDynamicFormula {

    // 空实现
    public static void dealModelingDynamicExpression(RuleFact fact, IBaseModel current,
            String expression,
            IBaseModel target) {
    }
}
