/*
 * Declares the task statistics service. Each stat method takes a submitted form and the request
 * context, and returns a chart result, JSON list data or an Excel workbook. The conver methods
 * reshape grouped rows by department or by person.
 */
package com.selnotix.kmss.sys.task.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.context.TaskAnalyzeContext;
import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.util.excel.WorkBook;

import java.util.List;

import net.sf.json.JSON;

public interface ISysTaskAnalyzeService extends IBaseService {
    /**
     * 生成统计图
     *
     * @throws Exception
     */
    public StatResult statChart(IExtendForm form,
            RequestContext requestInfo) throws Exception;

    /**
     * 生成统计列表
     *
     * @return
     * @throws Exception
     */
    public JSON statList(IExtendForm form,
            RequestContext requestInfo) throws Exception;

    /**
     * Takes the same inputs as statList and also returns JSON.
     */
    public JSON statStatusTypeList(IExtendForm form,
            RequestContext requestInfo) throws Exception;

    /**
     * 导出统计结果
     *
     * @return
     * @throws Exception
     */
    public WorkBook exportExcel(IExtendForm form,
            RequestContext requestInfo) throws Exception;


    public String getShowFardString(IExtendForm form,
            RequestContext requestInfo) throws Exception;

    /**
     * Overloaded by parameters and result type. This variant takes two row lists and returns a
     * List. The next one returns a TaskAnalyzeContext for a single org element.
     */
    public List converDeptGroupDataList(List resultList,
            List tmpDataList);

    public TaskAnalyzeContext converDeptGroupDataList(List groupByList,
            SysOrgElement sysOrgElement);

    public List converPersonGroupDataList(List resultList);

    public TaskAnalyzeContext converPersonGroupDataList(List groupByList,
            SysOrgElement sysOrgElement);

}
