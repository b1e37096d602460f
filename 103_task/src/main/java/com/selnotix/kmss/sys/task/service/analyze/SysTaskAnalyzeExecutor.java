package com.selnotix.kmss.sys.task.service.analyze;

import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.util.excel.WorkBook;

import java.util.Map;

import net.sf.json.JSON;

/**
 * 统计执行器
 */
public interface SysTaskAnalyzeExecutor {

    /**
     * 统计图表
     * @param parameters 参数
     * @throws Exception 
     */
    public StatResult executeStatChart(Map<String, Object> parameters)
            throws Exception;

    /**
     * 统计列表
     * @param parameters 参数
     * @throws Exception 
     */
    public JSON executeStatList(Map<String, Object> parameters) throws Exception;

    /***
     * 任务状态明细
     * 
     * @param params
     * @return
     * @throws Exception
     */
    public JSON executeStatStatusTypeList(Map<String, Object> params)
            throws Exception;

    /**
     * 导出EXCEL生成
     * @param parameters  参数
     * @return
     * @throws Exception 
     */
    public WorkBook executeExportExcel(Map<String, Object> parameters)
            throws Exception;
}
