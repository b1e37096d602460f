package com.selnotix.kmss.constant;

/**
 * 树形模型常量
 */
public interface BaseTreeConstant {
}
