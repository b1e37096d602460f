/*
 * Declares permission checks for categories and templates. It can list editors, readers and
 * managed category ids. It can also test whether a list of auth ids or a single person is an
 * editor or reader. Template methods take a model name besides the template id, while category
 * methods take only a category id. Overloads without any subject argument leave the choice of
 * subject to the implementation.
 */
package com.selnotix.kmss.sys.category.service;

import java.util.List;

/**
 * 分类权限
 * 
 */
public interface ISysCategoryBaseAuthService {

    List getAllTemplateEditors(String modelName, String templateId)
            throws Exception;

    List getAllManageCateIds(String modelName, boolean isManage)
            throws Exception;

    List getAllTemplateReaders(String modelName, String templateId)
            throws Exception;

    boolean isTemplateReaders(String modelName, String templateId, List authIds)
            throws Exception;

    boolean isTemplateEditors(String modelName, String templateId, List authIds)
            throws Exception;

    boolean isTemplateReaders(String modelName, String templateId)
            throws Exception;

    boolean isTemplateEditors(String modelName, String templateId)
            throws Exception;

    String getModelName();

    List getAllEditors(String categoryId)
            throws Exception;

    List getAllReaders(String categoryId)
            throws Exception;

    /**
     * The overloads differ only in subject: a list of auth ids, a single person id, or no subject
     * at all.
     */
    boolean isEditors(String categoryId, List authIds)
            throws Exception;

    boolean isReaders(String categoryId, List authIds)
            throws Exception;

    boolean isEditors(String categoryId, String personId) throws Exception;

    boolean isReaders(String categoryId, String personId) throws Exception;

    boolean isEditors(String categoryId) throws Exception;

    boolean isReaders(String categoryId) throws Exception;

    boolean isAdmin() throws Exception;

    boolean isCategoryArea(String id)
            throws Exception;

    boolean isTemplateArea(String categoryId, String templateId)
            throws Exception;

}
