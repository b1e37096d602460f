package com.selnotix.kmss.km.pindagate.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;

/**
 * Service for survey questions, adding attachment handling and counts over a survey template.
 */
public interface IKmPindagateQuestionService extends IBaseService {

    /**
     * 保存文件
     *
     * @param doc
     * @param fileName
     */
    void addAttachment(KmPindagateQuestionForm doc, String[] fileName)
			throws Exception;

    /**
     * 克隆附件
     *
     * @param src
     * @param dest
     */
    void cloneAttachment(KmPindagateQuestionForm src,
			KmPindagateQuestionForm dest) throws Exception;

    /**
     * 查询指定问卷模板下问题模块的个数
     * @param actionId
     * @return
     * @throws Exception
     */
    int getQuestionNumberByActionId(String actionId) throws Exception;

    /**
     * 获得问题的最大列数
     * @param actionId
     * @return
     * @throws Exception
     */
    int getQuestionMaxCol(String actionId) throws Exception;

    /**
     * 查询指定问卷模板下问题的个数
     * @param actionId
     * @return
     * @throws Exception
     */
    int getQuestionsSubjectSize(String actionId) throws Exception;

    /**
     * Builds a table value for one result; the index i is passed as a string, not an int.
     */
    String createTableValue(String i, KmPindagateQuestionRes model) throws Exception;

}
