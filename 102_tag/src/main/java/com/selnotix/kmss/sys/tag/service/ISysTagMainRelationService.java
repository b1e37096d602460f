package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;

import java.util.List;

/**
 * Relation table service; adds only a per-user lookup, ordered by weight and capped at rownum
 * rows.
 */
public interface ISysTagMainRelationService extends IBaseService {
    /**
     * （个性化推荐）根据用户ID查询标签云-资源关联表 并按权重高低排列
     *
     * @param uid 个人ID
     * @param rownum 记录条数
     * @return 返回标签云-资源关联表
     */
    public List<SysTagMainRelation> findByUserId(String uid, int rownum)
            throws Exception;
}
