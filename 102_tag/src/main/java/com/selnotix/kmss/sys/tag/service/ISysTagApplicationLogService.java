package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.model.SysTagApplicationLog;

import java.util.List;

/**
 * 标签应用日志表 服务类
 */
@SuppressWarnings("rawtypes")
public interface ISysTagApplicationLogService extends IBaseService {
    /**
     * 根据模块id、标签id及用户ID查询标签应用日志表
     *
     * @param appName app模块名称
     * @param tagId 标签id
     * @param userId 用户id
     * @return 返回标签应用日志实体
     */
    public SysTagApplicationLog findApplicationLog(String appName, String tagId,
            String userId) throws Exception;

    /**
     * 根据模块id和类别id查询热度较高标签应用日志表
     *
     * @param appName app模块名称
     * @param categoryId 类别ID
     * @return 返回热度较高标签名称列表
     */
    public List<String> findApplicationLogHot(String appName, String categoryId)
            throws Exception;

    /**
     * 根据模块名称ID查询使用次数较多的标签
     *
     * @param appName app模块名称
     * @return 返回使用次数较多的标签名称列表
     */
    public List<String> findApplicationLogUsed(String appName);
}
