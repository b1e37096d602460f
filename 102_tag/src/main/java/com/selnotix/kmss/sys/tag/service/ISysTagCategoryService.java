package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * 标签类别表 服务类
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public interface ISysTagCategoryService extends IBaseService {

    /**
     * 在类别中加入词条
     *
     * @param categoryId 类别ID
     * @param tagIds 词条ID
     */
    public void saveAddTags(String categoryId, String[] tagIds)
            throws Exception;

    /**
     * 移除类别中的词条
     *
     * @param categoryId 类别ID
     * @param tagIds 词条ID
     */
    public void saveRemoveTags(String categoryId, String[] tagIds)
            throws Exception;

    /**
     * 判断类别名称是否存在
     *
     * @param categoryName 类别名称
     * @param categoryId 类别ID
     * @return 如果存在返回真，否则返回假
     */
    public boolean checkCategoryNameExist(String categoryName,
            String categoryId) throws Exception;
    
    /**
     * 获取标签类别：模块名|类别名称|类别ID
     * @param requestContext
     */
    public void getTagCategory(RequestContext requestContext) throws Exception;
}
