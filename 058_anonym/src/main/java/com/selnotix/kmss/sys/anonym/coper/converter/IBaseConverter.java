package com.selnotix.kmss.sys.anonym.coper.converter;

/**
 * 描述：核心转化器
 */
public interface IBaseConverter {
}
