/*
 * Special item service adding nothing to the shared business operations.
 */
package com.selnotix.kmss.fssc.base.service;

public interface IFsscBaseSpecialItemService extends IFsscBaseBusinessService {

}
