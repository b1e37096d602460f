package com.selnotix.kmss.sys.lbpm.pvm.builder;

/**
 * 可以被监听的元素
 */
public interface ObservableElement {
}
