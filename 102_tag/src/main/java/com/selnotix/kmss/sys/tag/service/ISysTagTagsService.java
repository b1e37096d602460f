package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.tag.model.SysTagTags;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 标签/关键字表 服务类
 */
@SuppressWarnings("unchecked")
public interface ISysTagTagsService extends IBaseService {

    /**
     * 根据tagIds,批量给词条赋失效状态
     *
     * @param tagsIds
     * @throws Exception
     */
    public void saveInvalidateTags(String[] tagsIds) throws Exception;

    /**
     * 根据Id,给词条赋失效状态
     *
     * @param tagsId
     * @throws Exception
     */
    public void saveInvalidateTag(String tagsId) throws Exception;

    /**
     * 根据名字查出所有词条
     *
     * @param fdName 词条名字
     * @return 词条
     * @throws Exception
     */
    public List<SysTagTags> findByTagName(String fdName)
            throws Exception;

    /**
     * 移动选中的标签词条
     *
     * @param categoryId 类型ID，values 词条
     * @throws Exception
     */
    public void saveMoveTags(String categoryId, String[] values)
            throws Exception;

    /**
     * 合并标签,根据标签名，合并多个名字相同的标签词条 、若无标签，则新增一个不再归属类别的词条
     *
     * @param mainTag 主标签词条，Tags[] 标签词条组
     */
    public void saveMergerTags(String mainTag, String[] Tags)
            throws Exception;

    /**
     * 合并标签,根据词条id，合并多个名字相同的标签词条
     *
     * @param mainTagId 主标签词条Id，tagIds 标签词条组Id
     */
    public void saveMergerTagsById(String mainTagId, String[] tagIds)
            throws Exception;

    /**
     * 根据类别Id查出所有词条
     *
     * @param categoryId 类别ID
     * @return 所有词条
     * @throws Exception
     */
    public List findTagsByCategory(String categoryId)
            throws Exception;

    /**
     * 后台上移词条时断开主从关系
     *
     * @param tagId, categoryId 所需要删除的标签id，类别Id
     * @throws Exception
     */
    public void saveResetMainTag(String tagId, String categoryId)
            throws Exception;

    /**
     *  移除别名
     *
     * @param tagId,aliasTagIds 主Id，所需要删除的别名标签id
     * @throws Exception
     */
    public void saveRemoveAliasTags(String tagId, String[] aliasTagIds)
            throws Exception;

    /**
     * 更新词条（发布功能）
     *
     * @param fdNames 词条名
     * @throws Exception
     */
    public void updateTags(String[] fdNames, SysOrgPerson user)
            throws Exception;

    /**
     * 根据词条的最新创建时间查出最新的词条
     *
     * @param rowsize 记录条数
     * @return 所有词条
     * @throws Exception
     */
    public List<SysTagTags> findLatestTags(int rowsize)
            throws Exception;

    /**
     * 根据fdId查询词条关联别名
     *
     * @param fdId
     * @return
     * @throws Exception
     */
    public List<SysTagTags> findAliasTags(String fdId) throws Exception;

    /**
     * 查询比较热的标签
     *
     * @param rowsize 记录条数
     * @return 热点标签
     * @throws Exception
     */
    public List<SysTagTags> findHotTags(int rowsize) throws Exception;

    /**
     * 添加词条（标签）
     *
     * @param fdNames
     * @return 失效词条
     * @throws Exception
     */
    public List<SysTagTags> updateValidateAndAddTags(List<String> fdNames,
            SysOrgPerson user) throws Exception;

    /**
     * 查询最新词条
     *
     * @param rowsize 记录条数
     * @return 最新标签
     * @throws Exception
     */
    public List<SysTagTags> findNewTags(int rowsize) throws Exception;

    /**
     * 根据年查询所有类别该年的标签数
     *
     * @param year 年份
     * @return 某年所有类别的标签数
     * @throws Exception
     */
    public List findYearByAllCategory(int year) throws Exception;

    /**
     * 添加专属标签
     *
     * @param fdIds 标签IDs
     * @throws Exception
     */
    public void saveSpecialTags(String[] fdIds) throws Exception;

    /**
     * 加专属标签改为普通标签
     *
     * @param fdIds 标签IDs
     * @throws Exception
     */
    public void saveCommonTags(String[] fdIds) throws Exception;

    /**
     * 有效的coc标签
     */
    public void saveValidateTag(String fdId) throws Exception;
    /**
     * Batch form of saveValidateTag, paired the way saveInvalidateTags pairs with
     * saveInvalidateTag. The doc comment above covers only the single-id method. Leaving out
     * "public" changes nothing, since interface methods are implicitly public and abstract.
     */
    void saveValidateTags(String[] fdIds) throws Exception;

    /**
     * （个性化推荐）根据用户ID查询用户添加的标签
     *
     * @param uid 用户ID
     * @param rownum 记录条数
     * @return 返回标签词条
     */
    public List<SysTagTags> findByUserId(String uid, int rownum)
            throws Exception;

    /**
     * 更新词条（发布功能）
     *
     * @param fdNames
     * @param user
     * @param commonNum
     * @return
     * @throws Exception
     */
    List<SysTagTags> updateValidateAndAddTags(List<String> fdNames,
            SysOrgPerson user, Integer commonNum) throws Exception;
    
    /**
     * 导出标签列表
     * @param hqlInfo
     * @param request
     * @param response
     * @throws Exception
     */
    public void exportTagExcel(HQLInfo hqlInfo, HttpServletRequest request, HttpServletResponse response) throws Exception;
      
}
