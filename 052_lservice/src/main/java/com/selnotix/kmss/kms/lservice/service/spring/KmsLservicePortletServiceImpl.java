/*
 * Serves JSON for learning-service portlets: lists for a prefecture view, pending-task counts per
 * module for learners and lecturers, and a summary of recent counts and completion rates. Each
 * public method reads request parameters, fetches module beans by name through SpringBeanUtil and
 * fills a JSONObject whose keys depend on which modules are requested and installed. Installation
 * is tested either by a directory under the KMSS config path or by ProfileMenuUtil.moduleExist.
 * The summary runs HQL count queries from private helpers that share the alias rule of
 * getModelTableName and a start date from lastDate or DateUtil.getDate(-30).
 */
package com.selnotix.kmss.kms.lservice.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.kms.lservice.model.KmsLserviceKnowledgePrefecture;
import com.selnotix.kmss.kms.lservice.service.IKmsLserviceCommonDataService;
import com.selnotix.kmss.kms.lservice.service.IKmsLserviceKnowledgePrefecturePortletData;
import com.selnotix.kmss.kms.lservice.service.IKmsLserviceLecturerTaskPortletData;
import com.selnotix.kmss.kms.lservice.service.IKmsLserviceMyTaskPortletData;
import com.selnotix.kmss.kms.lservice.service.IKmsLservicePortletService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.profile.util.ProfileMenuUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsLservicePortletServiceImpl extends BaseServiceImp
        implements IKmsLservicePortletService {
    private static Logger logger = LoggerFactory
            .getLogger(KmsLservicePortletServiceImpl.class);

    @SuppressWarnings("unchecked")
    @Override
    public JSONObject getPrefectureData(HttpServletRequest request)
            throws Exception {
        JSONObject result = new JSONObject();
        // rowsize is required: a missing or non-numeric value makes parseInt throw
        // NumberFormatException before any fetch runs. The same value is passed to all three
        // fetches below.
        Integer rowsize = Integer.parseInt(request.getParameter("rowsize"));
        List<KmsLserviceKnowledgePrefecture> list = new ArrayList<KmsLserviceKnowledgePrefecture>();
        // Activity entries and the "learning" entries both come from the
        // kmsLserviceLearnPortletData bean, through getAppointData and getLearningData. Exam
        // entries come from kmsLserviceExamPortletData.
        List<Map<String, Object>> acList = ((IKmsLserviceKnowledgePrefecturePortletData) SpringBeanUtil
                .getBean("kmsLserviceLearnPortletData")).getAppointData(rowsize);
        result.put("actiList", acList);
        for (Map<String, Object> map : acList) {
            // Each map must hold fdId, fdName and fdType as String and time as Date, or null for
            // any of them; a value of another type makes the cast throw ClassCastException.
            list.add(new KmsLserviceKnowledgePrefecture((String) map.get("fdId"),
                    (String) map.get("fdName"), (String) map.get("fdType"),
                    (Date) map.get("time")));
        }
        List<Map<String, Object>> exList = ((IKmsLserviceKnowledgePrefecturePortletData) SpringBeanUtil
                .getBean("kmsLserviceExamPortletData")).getAppointData(rowsize);
        result.put("examList", exList);

        for (Map<String, Object> map : exList) {
            list.add(new KmsLserviceKnowledgePrefecture((String) map.get("fdId"),
                    (String) map.get("fdName"), (String) map.get("fdType"),
                    (Date) map.get("time")));
        }

        List<Map<String, Object>> kmsLearnList = ((IKmsLserviceKnowledgePrefecturePortletData) SpringBeanUtil
                .getBean("kmsLserviceLearnPortletData")).getLearningData(rowsize);
		for (Map<String, Object> map : kmsLearnList) {
			list.add(new KmsLserviceKnowledgePrefecture((String) map.get("fdId"),
					(String) map.get("fdName"), (String) map.get("fdType"),
					(Date) map.get("time")));
		}
		result.put("learning",kmsLearnList);

        return result;
    }

    @Override
    public JSONObject getMyTaskData(HttpServletRequest request) throws Exception {
        JSONObject result = new JSONObject();
        // The type parameter must be present, since a null value makes split throw
        // NullPointerException. Values are separated by ';', so "learned;exam" asks for just those
        // two counts, and unknown values are ignored.
        String types = request.getParameter("type");
        String[] type = types.split(";");
        List typeList = Arrays.asList(type);

        // The learn config directory gates both "learned" and "acti", so neither key appears when
        // it is absent, even if requested.
        File kmsLearnFile = new File(PluginConfigLocationsUtil.getKmssConfigPath()+"/kms/learn");

        if (kmsLearnFile.exists()){
            if (typeList.contains("learned")) {
                //获取已学待办
                Integer learnedCount = ((IKmsLserviceMyTaskPortletData) SpringBeanUtil.getBean("kmsLserviceLearnPortletData")).getCount();
                result.put("learned", learnedCount);
            }

            if (typeList.contains("acti")) {
                //获取活动待办
                Integer actiCount = ((IKmsLserviceMyTaskPortletData) SpringBeanUtil.getBean("kmsLserviceActiPortletData")).getCount();
                result.put("acti", actiCount);
            }
        }

        File kmsExamFile = new File(PluginConfigLocationsUtil.getKmssConfigPath()+"/kms/exam");

        // Each later module follows the same rule: its key is added only when requested and its
        // directory exists under the config path. A missing key therefore means the module was not
        // requested or not installed, not a zero count.
        if (typeList.contains("exam") && kmsExamFile.exists()) {
            Integer count = ((IKmsLserviceMyTaskPortletData) SpringBeanUtil.getBean("kmsLserviceExamPortletData")).getCount();
            result.put("exam", count);
        }

        File kmsLmapFile = new File(PluginConfigLocationsUtil.getKmssConfigPath()+"/kms/lmap");

        if (typeList.contains("lmap") && kmsLmapFile.exists()) {
            Integer count = ((IKmsLserviceMyTaskPortletData) SpringBeanUtil.getBean("kmsLserviceLmapPortletData")).getCount();
            result.put("lmap", count);
        }

        File kmsTrainFile = new File(PluginConfigLocationsUtil.getKmssConfigPath()+"/kms/train");

        if (typeList.contains("train") && kmsTrainFile.exists()) {
            Integer count = ((IKmsLserviceMyTaskPortletData) SpringBeanUtil.getBean("kmsLserviceTrainPortletData")).getCount();
            result.put("train", count);
        }

        File kmsReminderFile = new File(PluginConfigLocationsUtil.getKmssConfigPath()+"/kms/reminder");

        if (typeList.contains("reminder") && kmsReminderFile.exists()) {
            Integer count = ((IKmsLserviceMyTaskPortletData) SpringBeanUtil.getBean("kmsLserviceReminderPortletData")).getCount();
            result.put("reminder", count);
        }

        return result;
    }

    @Override
    public JSONObject getLecturerTaskData(HttpServletRequest request) throws Exception {
        JSONObject result = new JSONObject();
        String types = request.getParameter("type");
        String[] type = types.split(";");
        List typeList = Arrays.asList(type);

        File kmsExamFile = new File(PluginConfigLocationsUtil.getKmssConfigPath()+"/kms/exam");

        // Lecturer counts come from getLecturerCount on the same exam, lmap and train beans that
        // give learner counts, plus a homework bean. Keys follow the same requested-and-installed
        // rule as getMyTaskData.
        if (typeList.contains("exam") && kmsExamFile.exists()) {
            //获取考试待办
            Integer actiCount = ((IKmsLserviceLecturerTaskPortletData) SpringBeanUtil.getBean("kmsLserviceExamPortletData")).getLecturerCount();
            result.put("exam", actiCount);
        }

        File kmsHomeworkFile = new File(PluginConfigLocationsUtil.getKmssConfigPath()+"/kms/homework");

        if (typeList.contains("homework") && kmsHomeworkFile.exists()) {
            Integer actiCount = ((IKmsLserviceLecturerTaskPortletData) SpringBeanUtil.getBean("kmsLserviceHomeworkPortletData")).getLecturerCount();
            result.put("homework", actiCount);
        }

        File kmsLmapFile = new File(PluginConfigLocationsUtil.getKmssConfigPath()+"/kms/lmap");

        if (typeList.contains("lmap") && kmsLmapFile.exists()) {
            Integer actiCount = ((IKmsLserviceLecturerTaskPortletData) SpringBeanUtil.getBean("kmsLserviceLmapPortletData")).getLecturerCount();
            result.put("lmap", actiCount);
        }

        File kmsTrainFile = new File(PluginConfigLocationsUtil.getKmssConfigPath()+"/kms/train");

        if (typeList.contains("train") && kmsTrainFile.exists()) {
            Integer actiCount = ((IKmsLserviceLecturerTaskPortletData) SpringBeanUtil.getBean("kmsLserviceTrainPortletData")).getLecturerCount();
            result.put("train", actiCount);
        }

        return result;
    }

    @Override
    public JSONObject findLearnMonthPreview(HttpServletRequest request) throws Exception{
    	JSONObject jObject = new JSONObject();

    	// Each sum counts records since lastDate() with model-specific filters from
    	// getSumByModelClass. A model missing from the data dictionary yields 0 rather than an
    	// error.
    	int learnActiSum = getSumByModelClass("com.selnotix.kmss.kms.learn.model.KmsLearnActivity",null,null);
    	int trainPlanSum = getSumByModelClass("com.selnotix.kmss.kms.train.model.KmsTrainPlan",null,null);
    	int examActiSum = getSumByModelClass("com.selnotix.kmss.kms.exam.model.KmsExamUnifiedActivity",null,null);
    	int courseMainSum = getSumByModelClass("com.selnotix.kmss.kms.learn.model.KmsLearnMain",null,null);
    	int coursewareSum = getSumByModelClass("com.selnotix.kmss.kms.learn.model.KmsLearnCourseware",null,null);
    	int examTopicSum = getSumByModelClass("com.selnotix.kmss.kms.exam.model.KmsExamTopic",null,null);
    	int examTmplSum = getSumByModelClass("com.selnotix.kmss.kms.exam.model.KmsExamUnifiedTemplate",null,null);
    	int trainMainSum = getSumByModelClass("com.selnotix.kmss.kms.train.model.KmsTrainMain",null,null);
    	int lmapMainSum = getSumByModelClass("com.selnotix.kmss.kms.lmap.model.KmsLmapMain",null,null);

    	// Stays "0" unless the learn module exists, in which case the kmsLearnPortletService bean
    	// supplies the rate string.
    	String learnActiRate = "0";
    	boolean learnFlag  = ProfileMenuUtil.moduleExist("/kms/learn");
    	if(learnFlag){
            IKmsLserviceCommonDataService ser = (IKmsLserviceCommonDataService) SpringBeanUtil.getBean("kmsLearnPortletService");
    		learnActiRate = ser.getDataRate();
    	}

    	// These rates return "" when their model is absent from the data dictionary and "100" when
    	// the window holds nothing to measure, so those cases differ from a computed rate.
    	String trainPlanRate = getTrainPlanRate();
    	String examFinishRate = getExamActiRate();
    	String lmapFinishRate = getLmapRate();


    	jObject.put("learnActiSum", learnActiSum);
    	jObject.put("trainPlanSum", trainPlanSum);
    	jObject.put("examActiSum", examActiSum);
    	jObject.put("courseMainSum", courseMainSum);
    	jObject.put("coursewareSum", coursewareSum);
    	jObject.put("examTopicSum", examTopicSum);
    	jObject.put("examTmplSum", examTmplSum);
    	jObject.put("trainMainSum", trainMainSum);
    	jObject.put("lmapMainSum", lmapMainSum);
    	jObject.put("learnActiRate", learnActiRate);
    	jObject.put("trainPlanRate", trainPlanRate);
    	jObject.put("examFinishRate", examFinishRate);
    	jObject.put("lmapFinishRate", lmapFinishRate);

    	// learnFlag is reused from the rate check above; the other three are looked up only here.
    	boolean examFlag  = ProfileMenuUtil.moduleExist("/kms/exam");
    	boolean trainFlag = ProfileMenuUtil.moduleExist("/kms/train");
    	boolean lmapFlag  = ProfileMenuUtil.moduleExist("/kms/lmap");

    	jObject.put("learnFlag", learnFlag);
    	jObject.put("examFlag", examFlag);
    	jObject.put("trainFlag", trainFlag);
    	jObject.put("lmapFlag", lmapFlag);
    	return jObject;
    }

    /**
     * Builds and runs a count(*) HQL query over the model's alias. For KmsLmapMain the where block
     * becomes "kmsLmapMain.docStatus =30 and kmsLmapMain.docCreateTime >=:fdTime ". Returns 0 when
     * the model is not in the data dictionary or the query returns no rows.
     */
    private int getSumByModelClass(String modelClass, String statusName,
			String statusParam) throws Exception {
		SysDictModel dict = SysDataDict.getInstance().getModel(modelClass);

		int fdNum = 0;
		if(dict != null){
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(dict.getServiceBean());
			String tableName = getModelTableName(modelClass);
			HQLInfo hqlInfo = new HQLInfo();
			StringBuffer whereBlock = new StringBuffer();
			// The docStatus clause ends in "and " because one of the two time clauses below is
			// always appended right after it.
			if("com.selnotix.kmss.kms.lmap.model.KmsLmapMain".equals(modelClass)){
				whereBlock.append( tableName + ".docStatus =30 and ");
			}
			// KmsLearnMain is dated by publish time and every other model by creation time. Each
			// model gets exactly one of these two clauses, so each later filter can start with "
			// and ".
			if("com.selnotix.kmss.kms.learn.model.KmsLearnMain".equals(modelClass)){
				whereBlock.append(tableName + ".docPublishTime >=:fdTime ");
			}else{
				whereBlock.append(tableName + ".docCreateTime >=:fdTime ");
			}
			// For course and train main records only rows with docIsNewVersion=1 are counted, so
			// each document counts once rather than once per version.
			if("com.selnotix.kmss.kms.learn.model.KmsLearnMain".equals(modelClass)
					|| "com.selnotix.kmss.kms.train.model.KmsTrainMain".equals(modelClass)){
				whereBlock.append(" and "+tableName + ".docIsNewVersion=1 ");
			}
			// Train mains are further limited to those whose fdPlanId is null.
			if("com.selnotix.kmss.kms.train.model.KmsTrainMain".equals(modelClass)){
				whereBlock.append(" and " + tableName + ".fdPlanId is  null ");
			}

			// Topics count when fdIsAvailable is "1" or unset, and only if they have a category.
			if("com.selnotix.kmss.kms.exam.model.KmsExamTopic".equals(modelClass)){
				whereBlock.append(" and (" +  tableName + ".fdIsAvailable=:fdIsAvailable or " + tableName + ".fdIsAvailable is null)"
						+ " and " + tableName + ".docCategory.fdId is not  null");
				hqlInfo.setParameter("fdIsAvailable", "1");
			}
			// Both values must be non-empty to add this != filter. Every call in this class passes
			// null for both, so it is not added here.
			if(StringUtil.isNotNull(statusName) && StringUtil.isNotNull(statusParam)){
				whereBlock.append(" and " + tableName + "." + statusName + " !=:fdStatus ");
				hqlInfo.setParameter("fdStatus", statusParam);

			}

			hqlInfo.setWhereBlock(whereBlock.toString());
			hqlInfo.setParameter("fdTime", lastDate());
			hqlInfo.setSelectBlock(" count(*) ");
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
			List hqlList = baseService.findValue(hqlInfo);
			// findValue returns the count as the first element. toString then parseInt accepts
			// whatever numeric type the query yields, e.g. a Long 12 gives 12.
			if(hqlList.size() > 0){
				fdNum = Integer.parseInt(hqlList.get(0).toString());
			}
		}
		return fdNum;
	}

	/**
	 * Returns midnight of the same day one month back, clamped to fit a shorter month. For example
	 * 31 March gives 28 February in a non-leap year, and 30 March gives 27 February, since day
	 * becomes 28 - (31 - 30). If any step throws, the DateUtil.getDate(-30) value computed first
	 * is returned instead.
	 */
	private Date lastDate(){
    	Date result  = DateUtil.getDate(-30);
    	try{
            Date date = new Date();
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(date);
            int year = dateCalendar.get(Calendar.YEAR);
            int month = dateCalendar.get(Calendar.MONTH);
            int day = dateCalendar.get(Calendar.DAY_OF_MONTH);
            int nowMonthDay = dateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Calendar months are zero-based, so month - 1 < 0 means January. December has 31
            // days, so the day needs no clamping: 15 January gives 15 December of the previous
            // year.
            if (month - 1 < 0){
                // January: go back to December of the previous year
                year = year - 1;
                month = 11;
            }else {
                Calendar lastDateCalendar = Calendar.getInstance();
                lastDateCalendar.setTime(date);
                lastDateCalendar.add(Calendar.MONTH,-1);
                month = lastDateCalendar.get(Calendar.MONTH);
                int lastMonthDay = lastDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Clamping applies only when last month is shorter than today's day. The offset
                // keeps the distance from month end, so the last day of this month maps to the
                // last day of last month.
                if(lastMonthDay < day){
                    if(day < nowMonthDay){
                        day = lastMonthDay - (nowMonthDay - day);
                    }else{
                        day = lastMonthDay;
                    }
                }
            }
            // A fresh Calendar receives year, month and day, then its time fields are zeroed, so
            // the query boundary is the start of that day rather than the current time.
            Calendar lastDateCalendar = Calendar.getInstance();
            lastDateCalendar.set(year,month,day);
            lastDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
            lastDateCalendar.set(Calendar.MINUTE,0);
            lastDateCalendar.set(Calendar.SECOND,0);
            lastDateCalendar.set(Calendar.MILLISECOND,0);
            Date lastDate = lastDateCalendar.getTime();
            logger.debug("学习服务统计时间现在时间date:" + date.toString());
            logger.debug("学习服务统计时间上一个月时间lastDate:" + lastDate.toString());

            return lastDate;
        }catch (Exception e){
            logger.error("获取近一个月的日期出错",e);
            return result;
        }
    }

    /**
     * Turns a fully qualified model class into its HQL alias by dropping the package and
     * lowercasing the first letter. For example, "com.selnotix.kmss.kms.train.model.KmsTrainPlan"
     * gives "kmsTrainPlan". An empty simple name makes substring throw.
     */
    private String getModelTableName(String modelClass) {
		int i = modelClass.lastIndexOf('.');
		if (i > -1) {
			modelClass = modelClass.substring(i + 1);
		}
		return modelClass.substring(0, 1).toLowerCase() + modelClass.substring(1);
	}
	/**
	 * Completion rate for train plans created in the window: finished attendance tracks by
	 * assigned people divided by the number of assigned people. Returns "" when either model is
	 * missing from the dictionary, and "100" when there are no plans or no assigned people.
	 */
	private String getTrainPlanRate() throws Exception{
		SysDictModel model = SysDataDict.getInstance()
				.getModel("com.selnotix.kmss.kms.train.model.KmsTrainPlan");
		SysDictModel trackModel = SysDataDict.getInstance().getModel(
				"com.selnotix.kmss.kms.train.model.KmsTrainAttendTrack");
		if (model == null || trackModel == null) {
			return "";
		}
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean(model.getServiceBean());
		String tableName = getModelTableName("com.selnotix.kmss.kms.train.model.KmsTrainPlan");
		HQLInfo hqlInfo = new HQLInfo();
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append(tableName + ".docCreateTime >=:fdTime ");
		hqlInfo.setParameter("fdTime", DateUtil.getDate(-30));
		hqlInfo.setWhereBlock(whereBlock.toString());
		List<IBaseModel> trainPlanList = baseService.findList(hqlInfo);
		// 培训任务ID集合
		List<String> planIdList = new ArrayList<>();
		// 培训任务下的人员集合
		Map<String, List> planPersonMap = new HashMap<>();
		// 需培训人员的总数
		int totalTargetSum = 0;
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		for (IBaseModel baseModel : trainPlanList) {
			// needTrainTarget is read reflectively, so each plan model must expose it as a list of
			// org elements; PropertyUtils throws NoSuchMethodException if the property has no
			// getter.
			List<SysOrgElement> property = (List<SysOrgElement>) PropertyUtils
					.getProperty(baseModel, "needTrainTarget");// 需要培训的对象
			List<SysOrgElement> needTrainTarget =  property;
			// Groups are expanded to person ids per plan. A person assigned to two plans is
			// counted once in each, so totalTargetSum counts assignments, not distinct people.
			List personList = sysOrgCoreService.expandToPersonIds(needTrainTarget);
			// Plans with no people are kept out of the map, so the query gets no empty IN list.
			if(personList.size() > 0){
				planPersonMap.put(baseModel.getFdId(), personList);
			}
			int trainTargetSum = personList.size();//计划需培训的人数
			totalTargetSum += trainTargetSum;
			planIdList.add(baseModel.getFdId());
		}
		if(planIdList.size() > 0 && totalTargetSum > 0 ){
			/**
			 * 处理培训记录人员
			 */
			IBaseService trackService = (IBaseService) SpringBeanUtil
					.getBean(trackModel.getServiceBean());
			String trackTableName = getModelTableName("com.selnotix.kmss.kms.train.model.KmsTrainAttendTrack");
			HQLInfo hql = new HQLInfo();
			String where = "";
            int index = 0;
            // Builds one OR term per plan so a track counts only when its creator belongs to that
            // plan. Two plans give "(t.fdPlan.fdId=:planId0 and t.docCreator.fdId in (:personIds0)
            // ) or (... :planId1 ... :personIds1 ...)". Because totalTargetSum > 0, at least one
            // term exists and the block is never "()".
            for(Map.Entry<String, List> entry : planPersonMap.entrySet()){
            	String fdPlanId = entry.getKey();
            	List fdPersonIds = entry.getValue();
            	if(StringUtils.isNotBlank(where)){
            		where += " or ";
            	}
            	where += "(" + trackTableName + ".fdPlan.fdId=:planId" + index + " and " + trackTableName +
        		".docCreator.fdId in (:personIds" + index + ") )";
            	hql.setParameter("planId" + index, fdPlanId);
            	hql.setParameter("personIds" + index, fdPersonIds);
            	index++;
            }
            StringBuffer sb = new StringBuffer();
            sb.append("(" + where + ")");
            sb.append(" and " + trackTableName + ".fdTrainStatus =:fdTrainStatus ");
			hql.setWhereBlock(sb.toString());
			// Only tracks whose fdTrainStatus is "1" count toward the numerator.
			hql.setParameter("fdTrainStatus", "1");
			hql.setSelectBlock(" count(*) ");
			List hqlList = trackService.findValue(hql);
			int planTakerFinishSum = 0;
			if (hqlList.size() > 0) {
				planTakerFinishSum = Integer.parseInt(hqlList.get(0).toString());
			}
			double finsihRate = 0;
			if(totalTargetSum != 0){
				finsihRate = (double) planTakerFinishSum / totalTargetSum;
			}
			// Plans with 4 and 6 people and 5 matching tracks give 5 / 10 = 0.5, which "#0.0"
			// formats as "50.0" before ObjectUtil.parseDouble converts it.
			DecimalFormat df = new DecimalFormat("#0.0");
			String rate = ObjectUtil.parseDouble(df.format(finsihRate*100))
					.toString();
			return rate;
		}
		return "100";
	}


	//考试活动完成率
	private String getExamActiRate() throws Exception {
		// Finds ids of exam activities created in the window whose fdExamActivityStatus is not
		// "9", returning "100" when there are none. Otherwise it counts personal detail records
		// with fdIsNew true for those activities. The service bean is fetched by a fixed name, not
		// the dictionary's service bean.
		SysDictModel model = SysDataDict.getInstance().getModel(
				"com.selnotix.kmss.kms.exam.model.KmsExamUnifiedActivity");
		if(model == null){
			return "";
		}
		IBaseService baseService = (IBaseService) SpringBeanUtil
				.getBean("kmsExamUnifiedActivityService");
		HQLInfo hqlInfo = new HQLInfo();
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append(" kmsExamUnifiedActivity.fdExamActivityStatus !=:actiStatus ");
		whereBlock
				.append(" and kmsExamUnifiedActivity.docCreateTime >=:fdTime ");
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setParameter("actiStatus", "9");
		hqlInfo.setParameter("fdTime", DateUtil.getDate(-30));
		hqlInfo.setSelectBlock("kmsExamUnifiedActivity.fdId");
		List examActiList = baseService.findValue(hqlInfo);

		//查询考试活动条数
		List<String> actiIdList = new ArrayList<>();
		int examTargetSum = 0;
		for (Object id : examActiList) {
			// Each selected id is turned into a string so the list can be bound to the IN
			// parameter below.
			String actiId = String.valueOf(id);
			actiIdList.add(actiId);
			examTargetSum += examTargetSum;
		}

		if(actiIdList.size() <= 0 ){
			return "100";
		}

		/**
		 * 处理考试记录人员
		 */
		HQLInfo hql = new HQLInfo();
		// The activity id list is bound to the parameter named fdPersonIds.
		hql.setWhereBlock(" kmsExamPersonaldetail.fdExamActivity.fdId in(:fdPersonIds) and kmsExamPersonaldetail.fdIsNew =:fdIsNew ");
		hql.setParameter("fdPersonIds", actiIdList);
		hql.setParameter("fdIsNew", true);
		hql.setSelectBlock(" count(*) ");
		IBaseService examService = (IBaseService) SpringBeanUtil.getBean("kmsExamPersonaldetailService");
		List hqlList = examService.findValue(hql);
		int finishSum = 0;
		if (hqlList.size() > 0) {
			finishSum = Integer.parseInt(hqlList.get(0).toString());
		}
		double finsihRate = 0;
		// The division runs only when examTargetSum is non-zero; otherwise the rate stays 0 and
		// formats as 0.0.
		if(examTargetSum != 0){
			finsihRate = (double) finishSum / examTargetSum;
		}
		DecimalFormat df = new DecimalFormat("#0.0");
		return ObjectUtil.parseDouble(df.format(finsihRate*100))
				.toString();
	}

	//地图完成率
	private String getLmapRate() throws Exception {
		// Availability is checked on KmsLmapMain, but both counts read kmsLmapPersonal records:
		// effective ones created in the window, then those that also have fdStatus "1". No
		// effective records gives "100"; 3 finished out of 8 gives 0.375, formatted as 37.5.
		SysDictModel model = SysDataDict.getInstance().getModel(
				"com.selnotix.kmss.kms.lmap.model.KmsLmapMain");
		if(model == null){
			return "";
		}
		HQLInfo hqlInfo = new HQLInfo();
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append(" kmsLmapPersonal.fdEffective = :effective ");
		whereBlock
				.append(" and kmsLmapPersonal.docCreateTime >=:fdTime ");
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setParameter("effective", true);
		hqlInfo.setParameter("fdTime", DateUtil.getDate(-30));
		hqlInfo.setSelectBlock(" count(*) ");
		IBaseService lmapPersonService = (IBaseService) SpringBeanUtil.getBean("kmsLmapPersonalService");
		List hqlInfoList = lmapPersonService.findValue(hqlInfo);
		int allSum = 0;
		if(hqlInfoList.size() > 0){
			allSum = Integer.parseInt(hqlInfoList.get(0).toString());
		}
		if(allSum <= 0 ){
			return "100";
		}
		HQLInfo hql = new HQLInfo();
		// Repeats the first query's filters and adds fdStatus "1", so the numerator counts a
		// subset of the rows in the denominator.
		hql.setWhereBlock(" kmsLmapPersonal.fdEffective = :effective and kmsLmapPersonal.docCreateTime >=:fdTime and kmsLmapPersonal.fdStatus = :status");
		hql.setParameter("effective", true);
		hql.setParameter("fdTime", DateUtil.getDate(-30));
		hql.setParameter("status", "1");
		hql.setSelectBlock(" count(*) ");

		List hqlList = lmapPersonService.findValue(hql);
		int finishSum = 0;
		if (hqlList.size() > 0) {
			finishSum = Integer.parseInt(hqlList.get(0).toString());
		}
		double finsihRate = 0;
		if(allSum != 0){
			finsihRate = (double) finishSum / allSum;
		}
		// "#0.0" keeps one decimal and at least one integer digit, so a zero rate still formats as
		// "0.0".
		DecimalFormat df = new DecimalFormat("#0.0");
		return ObjectUtil.parseDouble(df.format(finsihRate*100))
				.toString();
	}
}
