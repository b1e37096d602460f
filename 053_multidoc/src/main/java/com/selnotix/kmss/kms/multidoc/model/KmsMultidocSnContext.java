package com.selnotix.kmss.kms.multidoc.model;

/**
 * 编号上下文：生成和初始化文档编号时传给编号规则与编号服务。
 */
public class KmsMultidocSnContext {
}
