package com.selnotix.kmss.km.pindagate.service;

import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Per question type summary: HTML output, header spans, name and option lists, scores, and saving
 * of source data.
 */
public interface IKmPindagateQuestionStatistic {

    /**
     * 统计问题结果
     * @param question 问题
     * @param statisticsResults 统计结果
     * @param total 总数
     * @return 统计结果HTML显示内容
     * @throws Exception
     */
    String statistics(KmPindagateQuestion question,
					  Map<String, Long> statisticsResults, Integer total) throws Exception;

    /**
     * 查询表头所占的rowSpan
     * @return
     */
    int getRowspan();

    /**
     * 查询表头所占的columSpan
     * @param question
     * @return
     */
    int getColspan(KmPindagateQuestion question);

    List<String> getQuestionNameList(KmPindagateQuestion question);

    /**
     * 获取选项列表
     * @param question
     * @return
     */
    List<String> getQuestionOptionsList(KmPindagateQuestion question);

    /**
     * Score figures for a question, computed from the counts in statisticsResults against
     * responseNumber.
     */
    List<Double> statisticsScore(KmPindagateQuestion question,
								 Map<String, Long> statisticsResults, Integer responseNumber)
			throws Exception;

    /**
     * 保存统计源数据
     * @param questionRes 提交的答案
     * @param question 问题数据
     * @param connection 数据库连接
     * @throws Exception
     */
    void saveStatisticSourceData(KmPindagateQuestionRes questionRes,
								 KmPindagateQuestion question, Connection connection) throws Exception;
}
