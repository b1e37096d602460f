/*
 * Personal party that adds no state to DefaultInvolver and only marks it as an
 * IPersonalInvolverVO, so it can serve as P in DefaultEnterpriseInvolver.
 */
package com.selnotix.kmss.elec.core.involver;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * @Description 默认个人信息
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultPersonalInvolver extends DefaultInvolver implements IPersonalInvolverVO {

    private static final long serialVersionUID = 2398751232132175L;
}
