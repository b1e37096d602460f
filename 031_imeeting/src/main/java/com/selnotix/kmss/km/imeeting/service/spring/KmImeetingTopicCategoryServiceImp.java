package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.km.imeeting.service.IKmImeetingTopicCategoryService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

/**
 * 主题分类
 */
public class KmImeetingTopicCategoryServiceImp extends SysSimpleCategoryServiceImp implements IKmImeetingTopicCategoryService {

}
