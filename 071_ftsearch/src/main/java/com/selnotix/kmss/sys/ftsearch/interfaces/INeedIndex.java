package com.selnotix.kmss.sys.ftsearch.interfaces;

/**
 * 是否需要进行索引操作
 * 
 */
public abstract interface INeedIndex
{

  /**
   * 当前业务文档是否需要进行索引操作
   * 
   * @return 是否需要索引
   */
  public abstract boolean isNeedIndex();

}
