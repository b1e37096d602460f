package com.selnotix.kmss.sys.modeling.common.filter;

import javax.servlet.Filter;

/**
 * 自定义Filter抽象类
 *
 */
public abstract class ModelingFilterAbstract implements Filter {

}
