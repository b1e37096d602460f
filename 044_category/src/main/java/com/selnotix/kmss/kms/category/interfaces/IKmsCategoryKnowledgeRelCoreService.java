package com.selnotix.kmss.kms.category.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;

/**
 * 门户栏目导航内容关联信息服务接口(外部)
 * 
 */
public interface IKmsCategoryKnowledgeRelCoreService extends ICoreOuterService {

}
