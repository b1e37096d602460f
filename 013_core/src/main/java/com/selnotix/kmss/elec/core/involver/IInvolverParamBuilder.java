package com.selnotix.kmss.elec.core.involver;

/**
 * @Description 用于构造入参
 */
public interface IInvolverParamBuilder {

}
