/*
 * Contract for updating the default order of a record given its id and model name.
 */
package com.selnotix.kmss.sys.profile.service;

/**
 * 更新默认排序
 */
public interface ISysProfileUpdateOrder {

    public void updateOrder(String fdId, String fdModelName) throws Exception;
}
