package com.selnotix.kmss.common.service;

/**
 * Hands each event of a main document on to every mechanism service (bean "dispatchCoreService").
 */
public interface IDispatchCoreService extends ICoreOuterService {
}
