package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Map;

/**
 * The weight for one category comes back as a String. The full set comes back as a map of Float.
 */
public interface IKmsIntegralCategoryService extends IBaseService {
     /**
     * 取积分分类的权重值，
     * @param id
     * @return
     * @throws Exception
     */
    public String getCategoryWeightById(String id) throws Exception;
    
    /**
     * 获取所有权重值
     * @return
     * @throws Exception
     */
    public Map<String,Float> getAllCategoryBalance() throws Exception;
}
