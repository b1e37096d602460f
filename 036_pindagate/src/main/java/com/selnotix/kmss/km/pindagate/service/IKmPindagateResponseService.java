package com.selnotix.kmss.km.pindagate.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateStatistic;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Service for survey responses: result pages and headers, Excel export, statistics and response
 * checks.
 */
public interface IKmPindagateResponseService extends IBaseService {

    /**
     * 查询分页数据
     * @param hqlInfo
     * @param type
     * @return
     * @throws Exception
     */
    Page findResultsDetailPage(HQLInfo hqlInfo, String type)
			throws Exception;

    /**
     * 查询分页表头
     * @param type
     * @return
     * @throws Exception
     */
    Map<String, Object> findResultsDetailTitleHtml(String type) throws Exception;

    /**
     * 构造工作表
     * @param type "": 查所有调查表; "user"：查用户名;其他类型：查主表ID
     * @return HSSFWorkbook
     * @throws Exception
     */
    HSSFWorkbook buildWorkBook(String type, Page page) throws Exception;

    /**
     * 保存/更新问卷调查统计结果
     * @param mainModel
     */
    KmPindagateStatistic updateStatisticResult(KmPindagateMain mainModel) throws Exception;

    /**
     * Participant count for the survey document given by docFdId, returned as a Long.
     */
    Long getParticipateNumber(String docFdId) throws Exception;

    /**
     * Scheduled entry point that updates statistics from the quartz job context.
     */
    void updateStatisticsTiming(SysQuartzJobContext messageContext) throws Exception;

    /**
     * The answer depends on both the survey model and the current request.
     */
    boolean checkCurrentUserIsCanResponse(KmPindagateMain mainModel, HttpServletRequest request) throws Exception;

    /**
     * 导出excel文件
     * @param docFdId
     * @param filePath
     * @param maxRowSize
     * @return
     * @throws Exception
     */
    Workbook exportExcelFiles(String docFdId, String filePath, int maxRowSize) throws Exception;

    /**
     * 指标项填写统计查询
     * @param type
     * @return
     * @throws Exception
     */
    List<String> findResultsDetailAverageHtml(String type) throws Exception;

    /**
     * 练习题答案汇总统计表
     * @param type
     * @return
     * @throws Exception
     */
    String findResultsDetailAverageTotal(String type) throws Exception;

    /**
     * 检查是否重复提交
     * @param type
     * @return
     * @throws Exception
     */
    boolean checkRepeatSubmit(String type) throws Exception;
}
