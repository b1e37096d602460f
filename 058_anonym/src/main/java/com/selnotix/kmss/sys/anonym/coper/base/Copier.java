package com.selnotix.kmss.sys.anonym.coper.base;

import com.selnotix.kmss.sys.anonym.base.mapper.IBaseMapper;

/**
 * 描述：转化器 对外
 */
public interface Copier<F, T> extends BeanCopier<F, T> {
    /**
     * 匿名文档copier创建
     */
    Copier<F, T> create(IBaseMapper baseMapper);
}
