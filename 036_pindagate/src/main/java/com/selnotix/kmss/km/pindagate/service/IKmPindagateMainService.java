package com.selnotix.kmss.km.pindagate.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateMainForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Service for survey main records, extending the base service with start and stop, reminders,
 * export, import and participant maintenance.
 */
public interface IKmPindagateMainService extends IBaseService {

    /**
     * 开始访谈
     * @param values
     * @throws Exception
     */
    void updateStartIndagate(String[] values) throws Exception;

    /**
     * Counterpart of updateStartIndagate, taking the same kind of id array.
     */
    void updateStopIndagate(String[] values) throws Exception;

    /**
     * Entry point for a scheduled job; it gets the quartz job context rather than request data.
     */
    void sendNotifyAbsent(SysQuartzJobContext context) throws Exception;

    /**
     * Scheduled counterpart of updateStartIndagate, driven by the quartz job context.
     */
    void schedulerStartIndagate(SysQuartzJobContext context) throws Exception;

    /**
     * Scheduled counterpart of updateStopIndagate, driven by the quartz job context.
     */
    void schedulerStopIndagate(SysQuartzJobContext context) throws Exception;

    /**
     * 获取被访人员信息
     * 返回值中：
     * 0：目标人员
     * 1：访谈目标区域
     * 2：访谈目标人数
     * @param model
     * @return
     * @throws Exception
     */
    String[] getIndagateUserNameInfoToString(KmPindagateMain model)
			throws Exception;

    /**
     * 封装导出excel文件内容
     * @param id
     * @return
     * @throws Exception
     */
    HSSFWorkbook buildWorkBook(String id) throws Exception;

    /**
     * 添加提醒记录（批量）
     * @param fdIds
     * @throws Exception
     */
    void updatePressAbsentAll(String[] fdIds) throws Exception;

    /**
     * 更新结果查询人员权限
     * @param mainForm
     * @param request
     * @throws Exception
     */
    void updateIndagateResultReaders(KmPindagateMainForm mainForm, HttpServletRequest request)
			throws Exception;

    /**
     * 给分析统计结果人员发送文档权限变化的待办
     * @param mainForm 问卷文档
     * @param requestContext
     */
    void changeDocPersonRight(KmPindagateMainForm mainForm, RequestContext requestContext) throws Exception;

    /**
     * 克隆附件信息
     * @param srcFdId
     * @param desFdId
     * @param type
     * @return
     * @throws Exception
     */
    String cloneAttachmentInfo(String srcFdId, String desFdId, String type)
			throws Exception;

    /**
     * 设置未应答人员
     * @param fdId
     * @param targetIds
     * @throws Exception
     */
    void addAbsents(String fdId, List<String> targetIds) throws Exception;

    /**
     * 获取未应答人员
     * @param fdId
     * @return
     * @throws Exception
     */
    List<String> getAbsents(String fdId) throws Exception;

    /**
     * 获取已经访谈人员
     * @param fdId
     * @return
     * @throws Exception
     */
    List<String> getInvestigated(String fdId) throws Exception;

    /**
     * 封装模板文件
     * @param request
     * @return
     * @throws Exception
     */
    WorkBook buildTemplateWorkbook(HttpServletRequest request)
			throws Exception;

    /**
     * Imports data from the stream and reports the outcome as a JSON object; the caller supplies
     * the locale.
     */
    JSONObject addImportData(InputStream inputStream, Locale locale) throws Exception;

    /**
     * 添加人员待办地址
     * @param model 访谈活动
     * @param sendType 0发送给全部未响应的人,1发送给未响应的个人
     * @param target 访谈目标
     * @throws Exception
     */
    void addPersonSendTodo(KmPindagateMain model, int sendType, List<SysOrgElement> target)
			throws Exception;

    /**
     * 判断人员是否响应该访谈
     * @param model 访谈活动
     * @param user 人员id
     * @return 是否响应
     * @throws Exception
     */
    Boolean getIsResponse(KmPindagateMain model, String user)
			throws Exception;

    /**
     * Persons are passed as one string, not an array; removePersion and addPersion take the same
     * shape.
     */
    void deletePersion(KmPindagateMain kmPindagateMain, String fdPersions) throws Exception;

    void removePersion(KmPindagateMain kmPindagateMain, String fdPersions) throws Exception;

    void addPersion(KmPindagateMain kmPindagateMain, String fdPersions) throws Exception;

    /**
     * 删除人员已有的应答
     * @param kmPindagateMain 访谈活动
     * @param fdPersions 人员ID
     * @throws Exception
     */
    void deleteAreadyResponse(KmPindagateMain kmPindagateMain, String fdPersions) throws Exception;

    /**
     * 发送通知给所有参与人员
     * @param fdId 访谈id
     * @throws Exception
     */
    void updateSendNotifyAll(String fdId) throws Exception;

    /**
     * 分页获取数据
     * @return
     * @throws Exception
     */
    Map<String, Object> getDataFromAll(String fdId, int start, int rowsize) throws Exception;

    /**
     * Takes the persons as a single string, like the other person maintenance methods.
     */
    void addNotifyTarget(KmPindagateMain kmPindagateMain, String fdPersions) throws Exception;

    void deleteStatisticSources(KmPindagateMain kmPindagateMain, String fdPersions) throws Exception;

    /**
     * 门户问卷日程显示
     * @param requestInfo
     * @return
     * @throws Exception
     */
    Map<String, ?> listPortlet(RequestContext requestInfo) throws Exception;

    void updateIndagateEndTime(String value, String fdActivity,
                               RequestContext requestContext) throws Exception;

    /**
     * Adds participants to the survey given by pindagateId from three separate arrays: targets,
     * area targets and notify targets.
     */
    void addPindagatePerson(String pindagateId, String[] fdTarget, String[] areaTarget,
                            String[] fdNotifyTarget) throws Exception;
}
