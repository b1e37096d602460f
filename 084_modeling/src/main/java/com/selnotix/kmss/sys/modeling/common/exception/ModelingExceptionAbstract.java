package com.selnotix.kmss.sys.modeling.common.exception;

/**
 * 自定义异常抽象类
 *
 */
public abstract class ModelingExceptionAbstract extends Exception {
}
