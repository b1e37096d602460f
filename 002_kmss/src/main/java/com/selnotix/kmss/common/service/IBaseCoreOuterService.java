package com.selnotix.kmss.common.service;

/**
 * A mechanism service that main documents of other modules carry.
 */
public interface IBaseCoreOuterService extends ICoreOuterService {
}
