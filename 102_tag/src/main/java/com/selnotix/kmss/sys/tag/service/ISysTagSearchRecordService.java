package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.tag.model.SysTagSearchRecord;
import com.selnotix.kmss.sys.tag.model.SysTagTags;

import java.util.Date;
import java.util.List;

/**
 * 搜索记录表 服务类
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public interface ISysTagSearchRecordService extends IBaseService {


    /**
     * 通过tag的Id更新搜索记录和权重
     *
     * @param tagId 标签ID
     */
    public void saveRecordsByTagId(String tagId) throws Exception;

    /**
     * 根据标签更新搜索记录和权重
     *
     * @param tagNames 标签名称列表
     */
    public void saveRecordsByTagNames(String[] tagNames)
            throws Exception;

    /**
     * 基于标签ID更新搜索记录和权重
     *
     * @param tagIds 标签ID列表
     */
    public void saveRecordsByTagIds(String[] tagIds) throws Exception;

    /**
     * 基于标签对象更新搜索记录和权重
     *
     * @param tag 标签对象
     */
    public void saveRecordsByTagObj(SysTagTags tag) throws Exception;

    /**
     * 基于标签对象集合更新搜索记录和权重
     *
     * @param tagList 标签对象集合
     */
    public void saveRecordsByTagObjs(List<SysTagTags> tagList)
            throws Exception;

    /**
     * 用日期来取标签信息
     *
     * @param date 日期
     */
    public List<SysTagSearchRecord> findRecordsByDate(Date date)
            throws Exception;

    /**
     * 用日期来取标签信息
     *
     * @param date 日期
     */
    public List findRecordsByDate_(Date date) throws Exception;

    /**
     * 按任务类型清理搜索记录
     * @param context
     */
    public void saveClearSearchRecord( SysQuartzJobContext context);

}
