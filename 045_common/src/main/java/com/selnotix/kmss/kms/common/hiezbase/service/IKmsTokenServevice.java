package com.selnotix.kmss.kms.common.hiezbase.service;

import com.selnotix.kmss.kms.common.hiezbase.bean.ServerTokenResp;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * Caches server tokens by key. The shown implementation uses Redis when enabled, and otherwise the
 * data map of the given config class.
 */
public interface IKmsTokenServevice {

  <T extends BaseAppConfig> ServerTokenResp get(String key, Class<T> clazz)throws HiezBizException;
  
  /**
   * 缓存服务端返回的Token
   * @param clazz
   * @param key
   * @param token
   * @param expres
   * @param <T>
   * @throws HiezBizException
   */
  <T extends BaseAppConfig> void saveOrUpdate(Class<T> clazz,String key,ServerTokenResp token, Integer expres) throws HiezBizException;
}
