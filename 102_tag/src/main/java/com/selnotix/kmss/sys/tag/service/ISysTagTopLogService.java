package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagTopLog;

import java.util.List;
import java.util.Map;

/**
 * 标签热点推荐top表 服务类
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public interface ISysTagTopLogService extends IBaseService {

    /**
     * 重新计算标签热点推荐
     *
     * @param calculateAmount 最近天数
     * @param topAmount 保存条数
     */
    public List<SysTagTopLog> findTop(int calculateAmount, int topAmount)
            throws Exception;

    /**
     * 根据类别Id查询标签推荐
     *
     * @param categoryId 类别Id
     * @param rowsize 记录条数
     * @return 标签热点推荐集合
     */
    public List<SysTagTopLog> findTopByCategory(String categoryId,
            int rowsize) throws Exception;

    /**
     * 取各类标签的top标签
     *
     * @return
     * @throws Exception
     */
    public Map<SysTagCategory, List<SysTagTopLog>> findTopByCategory()
            throws Exception;
}
