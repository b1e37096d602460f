package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache;
import com.selnotix.kmss.kms.log.handle.IKmsLogHandle;
import com.selnotix.kmss.kms.log.handle.KmsLogHandleFactory;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.part.KmsLogPartition;
import com.selnotix.kmss.kms.log.part.builder.IKmsLogHbmBuilder;
import com.selnotix.kmss.kms.log.part.message.IKmsLogHbmMessagePublisher;
import com.selnotix.kmss.kms.log.part.util.FileWriterUtil;
import com.selnotix.kmss.kms.log.service.IKmsLogAppConfigService;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogContextCategoryService;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.HibernateConfiguration;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.engine.spi.SessionImplementor;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Inherits getBaseDao, findPage, findByPrimaryKey and dispatchCoreService from the base service.
 * Most collaborators are looked up by bean name on first use rather than injected. Per-instance
 * state is the partitionInfo cache of built months.
 */
public class KmsLogAppServiceImp extends BaseServiceImp implements
		IKmsLogAppService {

	private static final Log logger = LogFactory
			.getLog(KmsLogAppServiceImp.class);
	/**
	 * Filled lazily by getSysAppConfigService. Read only through that getter, so it is never used
	 * while still null.
	 */
	private ISysAppConfigService sysAppConfigService;
	/**
	 * Holds a single entry under the key "partitionInfo": the semicolon-joined months whose tables
	 * are recorded as built. checkIsNotBuild fills it from app config when it is empty, and
	 * initBuild replaces it after new months are recorded.
	 */
	private Map<String, String> partitionInfo = new HashMap<String, String>();

	/**
	 * Resolves the bean by name on the first call and keeps it in the field, so later calls skip
	 * the lookup. The same lazy pattern is used by the other getters below.
	 */
	public ISysAppConfigService getSysAppConfigService() {
		if (sysAppConfigService == null) {
			sysAppConfigService = (ISysAppConfigService) SpringBeanUtil
					.getBean("sysAppConfigService");
		}
		return sysAppConfigService;
	}

	private ISysOrgElementService sysOrgElementService;

	/**
	 * Used by buildRtnList to resolve the orgElementId request parameter and by getPersonList for
	 * the hierarchy query.
	 */
	public ISysOrgElementService getOrgService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	private IKmsLogHbmBuilder kmsLogHbmBuilder;

	/**
	 * updateReBuildHbmSession calls build on this builder once for each month before it reloads
	 * the session factory.
	 */
	public IKmsLogHbmBuilder getLogHbmBuilder() {
		if (kmsLogHbmBuilder == null) {
			kmsLogHbmBuilder = (IKmsLogHbmBuilder) SpringBeanUtil
					.getBean("kmsLogHbmBuilder");
		}
		return kmsLogHbmBuilder;
	}

	/**
	 * Set only through the setter. updateDocStatus dereferences it, so it must be wired before any
	 * call with updStatus true.
	 */
	private KmsLogHandleFactory kmsLogHandleFactory = null;

	public void setKmsLogHandleFactory(
			KmsLogHandleFactory kmsLogHandleFactory) {
		this.kmsLogHandleFactory = kmsLogHandleFactory;
	}

	private IKmsLogContextCategoryService kmsLogContextCategoryService;

	/**
	 * Gives category entities whose hierarchy id, with "%" appended, becomes the LIKE prefix in
	 * the category-filtered target queries.
	 */
	public IKmsLogContextCategoryService getKmsLogContextCategoryService() {
		if (kmsLogContextCategoryService == null) {
			kmsLogContextCategoryService = (IKmsLogContextCategoryService) SpringBeanUtil
					.getBean("kmsLogContextCategoryService");
		}
		return kmsLogContextCategoryService;
	}

	/**
	 * Together with the operation "read", this is the key for KmsLogTypeRulesCache.getLogType. The
	 * rule's comma-separated model names decide which models updateApplicationLog copies activity
	 * for.
	 */
	private String readServiceName = "com.selnotix.kmss.sys.readlog.service.spring.SysReadLogServiceImp";

	/**
	 * Together with "downloadAtt", this is the key for the rule listing models whose attachment
	 * downloads are copied into the log tables.
	 */
	private String downloadAttServiceName = "com.selnotix.kmss.sys.attachment.service.spring.SysAttDownloadLogServiceImp";

	/**
	 * The 14-column target list with no table name in front. updateLogToMonthLog prefixes it with
	 * "insert into <month table>" and appends SQL_SYS_ATT_DOWNLOAD_LOG, whose 14 selected columns
	 * line up with it in order.
	 */
	private static final String SQL_INSERT_LOG = "(fd_id,"
			+ "fd_subject,"
			+ "fd_oprate_method,"
			+ "fd_create_time,"
			+ "fd_last_update_date,"
			+ "fd_target_id,"
			+ "model_name,"
			+ "module_key,"
			+ "fd_ip,"
			+ "is_mobile_agent,"
			+ "fd_param,"
			+ "fd_operator,"
			+ "fd_operator_name,"
			+ "fd_operator_depart_id) ";

	/**
	 * Opens an insert-select into kms_log_app and stops inside the subject subquery. The caller
	 * appends the source document table and then one of SQL_PART_2, 3, 4, 6, 7 or 8, which
	 * supplies the correlation and the rest of the select. For example, SQL_PART_1 + "t" +
	 * SQL_PART_2 gives "...(select doc_subject from t where
	 * fd_id=sysReadLog.fd_model_id),'read',...".
	 */
	private static final String SQL_PART_1 = "insert into "
			+ "kms_log_app"
			+ "(fd_id,"
			+ "fd_subject,"
			+ "fd_oprate_method,"
			+ "fd_create_time,"
			+ "fd_last_update_date,"
			+ "fd_target_id,"
			+ "model_name,"
			+ "module_key,"
			+ "fd_ip,"
			+ "is_mobile_agent,"
			+ "fd_param,"
			+ "fd_operator,"
			+ "fd_operator_name,"
			+ "fd_operator_depart_id) select"
			+ " fd_id,"
			+ "(select doc_subject from ";

	/**
	 * Selects read rows from sys_read_log. The read time fills both the create and last-update
	 * columns, and the model name fills both model_name and module_key. Operator name and parent
	 * id come from sys_org_element subqueries. The window is half-open, from :lastUpdateTime
	 * inclusive to :nowTime exclusive.
	 */
	private static final String SQL_PART_2 = " where fd_id=sysReadLog.fd_model_id),"
			+ "'read',"
			+ "fd_read_time,"
			+ "fd_read_time,"
			+ "fd_model_id,"
			+ "fd_model_name,"
			+ "fd_model_name,"
			+ " fd_reader_client_ip,"
			+ ":isMobileAgent,"
			+ "'',"
			+ "fd_reader_id,"
			+ "(select org.fd_name from sys_org_element org where org.fd_id=fd_reader_id),"
			+ "(select org1.fd_parentid from sys_org_element org1 where org1.fd_id=fd_reader_id) from sys_read_log sysReadLog "
			+ "where fd_model_name=:fdModelName and fd_read_time>=:lastUpdateTime "
			+ "and fd_read_time<:nowTime ";

	/**
	 * Same shape for sys_evaluation_main, with the evaluation score written into fd_param and the
	 * evaluator as operator.
	 */
	private static final String SQL_PART_3 = " where fd_id=sysEvaluationMain.fd_model_id),"
			+ "'evaluation',"
			+ "fd_evaluation_time,"
			+ " fd_evaluation_time,"
			+ "fd_model_id,"
			+ "fd_model_name,"
			+ "fd_model_name,"
			+ "fd_ip,"
			+ ":isMobileAgent,"
			+ "fd_evaluation_score,"
			+ "fd_evaluator_id,"
			+ "(select org.fd_name from sys_org_element org where org.fd_id=fd_evaluator_id),"
			+ "(select org1.fd_parentid from sys_org_element org1 where org1.fd_id=fd_evaluator_id) from sys_evaluation_main sysEvaluationMain "
			+ "where fd_model_name=:fdModelName and fd_evaluation_time>=:lastUpdateTime "
			+ "and fd_evaluation_time<:nowTime ";

	/**
	 * Same shape for sys_introduce_main. Only rows with doc_status '30' are copied, and the
	 * introduce grade goes into fd_param.
	 */
	private static final String SQL_PART_4 = " where fd_id=sysIntroduceMain.fd_model_id),"
			+ "'introduce',"
			+ "fd_publish_time,"
			+ "fd_publish_time,"
			+ "fd_model_id,"
			+ "fd_model_name,"
			+ "fd_model_name,"
			+ "fd_ip,"
			+ ":isMobileAgent,"
			+ "fd_introduce_grade,"
			+ "fd_introducer_id,"
			+ "(select org.fd_name from sys_org_element org where org.fd_id=fd_introducer_id),"
			+ "(select org1.fd_parentid from sys_org_element org1 where org1.fd_id=fd_introducer_id) from sys_introduce_main sysIntroduceMain "
			+ "where doc_status='30' and fd_model_name=:fdModelName and fd_publish_time>=:lastUpdateTime "
			+ "and fd_publish_time<:nowTime ";

	/**
	 * Same shape for kms_common_error_correction, keyed on doc_publish_time and limited to
	 * doc_status '30'. The operator subqueries qualify doc_creator_id with the alias.
	 */
	private static final String SQL_PART_6 = " where fd_id=kmsCommonDocErrorCorrection.fd_model_id),"
			+ "'correction',"
			+ "doc_publish_time,"
			+ "doc_publish_time,"
			+ "fd_model_id,"
			+ "fd_model_name,"
			+ "fd_model_name,"
			+ "fd_ip,"
			+ ":isMobileAgent,"
			+ "'',"
			+ "doc_creator_id,"
			+ "(select org.fd_name from sys_org_element org where org.fd_id=kmsCommonDocErrorCorrection.doc_creator_id),"
			+ "(select org1.fd_parentid from sys_org_element org1 where org1.fd_id=kmsCommonDocErrorCorrection.doc_creator_id) from kms_common_error_correction kmsCommonDocErrorCorrection "
			+ "where doc_status='30' and fd_model_name=:fdModelName and doc_publish_time>=:lastUpdateTime "
			+ "and doc_publish_time<:nowTime ";
	// 定义变量
	private static final String SQL_PART_0 = "insert into ";

	/**
	 * Plays the role of SQL_PART_1 for month tables but begins at the column list.
	 * buildPartitionInfo puts SQL_PART_FIRST and the month table name in front, then appends the
	 * source table and a SQL_PART_n tail.
	 */
	private static final String SQL_PART_5 = " ("
			+ "fd_id,"
			+ "fd_subject,"
			+ "fd_oprate_method,"
			+ "fd_create_time,"
			+ "fd_last_update_date,"
			+ "fd_target_id,"
			+ "model_name,"
			+ "module_key,"
			+ "fd_ip,"
			+ "is_mobile_agent,"
			+ "fd_param,"
			+ "fd_operator,"
			+ "fd_operator_name,"
			+ "fd_operator_depart_id)"
			+ " select"
			+ " fd_id,"
			+ "(select doc_subject from ";
	/**
	 * The prefix buildPartitionInfo writes before the month table name.
	 */
	private static final String SQL_PART_FIRST = "insert into ";

	/**
	 * The 16-column list: the 14 shared columns plus fd_data_source and fd_extend_creator, in the
	 * same order that initPreparedStatement binds its 16 parameters.
	 */
	private static final String SQL_PART_ADDPART = "("
			+ "fd_id,"
			+ "fd_subject,"
			+ "fd_oprate_method,"
			+ "fd_create_time,"
			+ "fd_last_update_date,"
			+ "fd_target_id,"
			+ "model_name,"
			+ "module_key,"
			+ "fd_ip,"
			+ "is_mobile_agent,"
			+ "fd_param,"
			+ "fd_operator,"
			+ "fd_operator_name,"
			+ "fd_operator_depart_id,"
			+ "fd_data_source,"
			+ "fd_extend_creator) ";

	/**
	 * Same shape for sys_bookmark_main, keyed on doc_create_time, with the creator as operator and
	 * an empty fd_param.
	 */
	private static final String SQL_PART_7 = " where fd_id=sysBookmarkMain.fd_model_id),"
			+ "'bookmark',"
			+ "doc_create_time,"
			+ "doc_create_time,"
			+ "fd_model_id,"
			+ "fd_model_name,"
			+ "fd_model_name,"
			+ "fd_ip,"
			+ ":isMobileAgent,"
			+ "'',"
			+ "doc_creator_id,"
			+ "(select org.fd_name from sys_org_element org where org.fd_id=doc_creator_id),"
			+ "(select org1.fd_parentid from sys_org_element org1 where org1.fd_id=doc_creator_id) from sys_bookmark_main sysBookmarkMain "
			+ "where fd_model_name=:fdModelName and doc_create_time>=:lastUpdateTime "
			+ "and doc_create_time<:nowTime ";

	/**
	 * Same shape for sys_praise_main. The extra filter fd_type = '1' limits the rows copied.
	 */
	private static final String SQL_PART_8 = " where fd_id=sysPraiseMain.fd_model_id),"
			+ "'praise',"
			+ "fd_praise_time,"
			+ "fd_praise_time,"
			+ "fd_model_id,"
			+ "fd_model_name,"
			+ "fd_model_name,"
			+ "fd_ip,"
			+ ":isMobileAgent,"
			+ "'',"
			+ "fd_praise_person_id,"
			+ "(select org.fd_name from sys_org_element org where org.fd_id=fd_praise_person_id),"
			+ "(select org1.fd_parentid from sys_org_element org1 where org1.fd_id=fd_praise_person_id) from sys_praise_main sysPraiseMain "
			+ "where fd_model_name=:fdModelName and fd_praise_time>=:lastUpdateTime "
			+ "and fd_praise_time<:nowTime and fd_type = '1'";

	/**
	 * A bare select with no insert prefix, so it can follow either the kms_log_app column list or
	 * SQL_INSERT_LOG. Its placeholders are :mobileAgent, :startTime and :endTime rather than the
	 * SQL_PART names, so it is bound through the map-based executeUpdate. The file name becomes
	 * the subject and fd_att_id becomes fd_param.
	 */
	private static final String SQL_SYS_ATT_DOWNLOAD_LOG = "SELECT fd_id, "
			+ "fd_file_name, " + "'downloadAtt', " + "doc_Create_Time, "
			+ "doc_Create_Time, " + "fd_model_id, " + "fd_model_name, "
			+ "fd_model_name, " + "fd_ip, " + ":mobileAgent, "
			+ "fd_att_id, " + "doc_creator_id, " + "doc_creator_name, "
			+ "fd_dept_id " + "FROM "
			+ "sys_att_download_log " + " WHERE "
			+ "fd_model_name=:fdModelName and doc_Create_Time>=:startTime "
			+ "and doc_Create_Time<:endTime ";

	/**
	 * Injected by setter. findPartitionAddLog reads isLogInit from it to decide whether query
	 * errors are rethrown.
	 */
	private IKmsLogAppConfigService kmsLogAppConfigService;

	@Override
	public IKmsLogAppConfigService getKmsLogAppConfigService() {
		return kmsLogAppConfigService;
	}

	public void setKmsLogAppConfigService(
			IKmsLogAppConfigService kmsLogAppConfigService) {
		this.kmsLogAppConfigService = kmsLogAppConfigService;
	}

	/**
	 * Copies activity in the window from startTime inclusive to endTime exclusive. First it asks
	 * for the month tables it needs. Then, for each model in the read rule, it runs six
	 * insert-selects into kms_log_app and the same six into every month table, each limited to
	 * that month's slice. Last, it copies attachment downloads for the models in the download
	 * rule.
	 */
	@Override
	public void updateApplicationLog(Date startTime, Date endTime,
			Boolean isFirstTime) throws Exception {
		// Starts empty, so a missing rule or a blank model list makes the copy loop do nothing
		// while tables are still requested.
		String[] models = new String[0];
		KmsLogGenerateRule readRule = KmsLogTypeRulesCache.getLogType(readServiceName, "read",
				true);
		if (readRule != null
				&& StringUtils.isNotBlank(readRule.getFdModelName())) {
			models = readRule.getFdModelName().split(",");
		}
		SysDictModel sysDictModel = null;
		String startTimeYearMonth = KmsLogPartition.getYearMonth(startTime);
		String endTimeYearMonth = KmsLogPartition.getYearMonth(endTime);
		// A semicolon-joined list of the months from startTime to endTime. When it equals
		// endTimeYearMonth alone, the window lies within one month.
		String yearMonths = KmsLogPartition.getYearMonth(endTime, startTime);
		// On a first run the built-month check is skipped: the start month is requested only when
		// it differs from the end month, and then the end month is requested.
		if (isFirstTime) {
			if (!StringUtils.equals(startTimeYearMonth, endTimeYearMonth)) {
				doCreateTable(startTimeYearMonth); // 跨月的时候表结构创建
			}
			doCreateTable(endTimeYearMonth);
		} else {
			// Collects the months not yet recorded as built into one semicolon string and issues a
			// single doCreateTable call for them. Example: with months A;B;C where only B is
			// built, yMonths becomes "A;C".
			if (!yearMonths.equals(endTimeYearMonth)) {
				String yMonths = "";
				for (String yMonth : yearMonths.split(";")) {
					if (checkIsNotBuild(yMonth)) {
						if (StringUtil.isNotNull(yMonths)) {
							yMonths = yMonths + ";" + yMonth;
						} else {
							yMonths = yMonth;
						}
					}
				}
				if (StringUtil.isNotNull(yMonths)) {
					doCreateTable(yMonths);
				}
			} else {
				if (checkIsNotBuild(endTimeYearMonth)) {
					doCreateTable(endTimeYearMonth); // 表结构创建
				}
			}
		}

		for (int i = 0; i < models.length; i++) {
			String modelName = models[i];
			// A model unknown to the data dictionary yields null and is skipped without any
			// insert.
			sysDictModel = SysDataDict.getInstance().getModel(modelName);
			if (sysDictModel != null) {
				// The subject subquery reads from the extend class's table when that model
				// declares one with a table, and from the model's own table otherwise.
				String extendClass = sysDictModel.getExtendClass();
				String tableName = sysDictModel.getTable();
				if (StringUtil.isNotNull(extendClass)) {
					sysDictModel = SysDataDict.getInstance().getModel(
							extendClass);
					if (sysDictModel.getTable() != null) {
						tableName = sysDictModel.getTable();
					}
				}

				// One statement per activity type, all sharing the same model and window. If any
				// statement fails, it is logged and rethrown, and the remaining types and models
				// are not processed.
				executeUpdate(SQL_PART_1 + tableName + SQL_PART_2, modelName,
						startTime, endTime);
				executeUpdate(SQL_PART_1 + tableName + SQL_PART_3, modelName,
						startTime, endTime);
				executeUpdate(SQL_PART_1 + tableName + SQL_PART_4, modelName,
						startTime, endTime);
				executeUpdate(SQL_PART_1 + tableName + SQL_PART_6, modelName,
						startTime, endTime);
				executeUpdate(SQL_PART_1 + tableName + SQL_PART_7, modelName,
						startTime, endTime);
				executeUpdate(SQL_PART_1 + tableName + SQL_PART_8, modelName,
						startTime, endTime);
				// For a window that crosses months, the rows are split into month slices, walking
				// back from the end month. If getFirstDay gives the first instant of endTime's
				// month, a window from the 20th of month 1 to the 10th of month 3 writes month 3
				// from its 1st to endTime, month 2 from its 1st to the 1st of month 3, and month 1
				// from startTime to the 1st of month 2.
				if (!KmsLogPartition.getYearMonth(endTime).equals(
						KmsLogPartition.getYearMonth(startTime))) {
					Calendar calendar = KmsLogPartition.getFirstDay(endTime);
					Date fdStart2EndDay = calendar.getTime();
					buildPartitionInfo(endTimeYearMonth, tableName, modelName,
							fdStart2EndDay, endTime);
					calendar.add(Calendar.MONTH, -1);
					// The loop stops once the calendar is at or before startTime, so the start
					// month is written only by the call after the loop, using startTime as its
					// lower bound.
					while (startTime.before(calendar.getTime())) {
						buildPartitionInfo(
								KmsLogPartition.getYearMonth(calendar.getTime()),
								tableName, modelName, calendar.getTime(),
								fdStart2EndDay);
						fdStart2EndDay = calendar.getTime();
						calendar.add(Calendar.MONTH, -1);
					}
					buildPartitionInfo(KmsLogPartition.getYearMonth(startTime),
							tableName, modelName, startTime, fdStart2EndDay);
				} else {
					buildPartitionInfo(endTimeYearMonth, tableName, modelName,
							startTime, endTime);
				}
			}
		}

		// 下载附件
		String[] downloadAttModels = new String[0];
		KmsLogGenerateRule rule = KmsLogTypeRulesCache.getLogType(downloadAttServiceName,
				"downloadAtt", true);
		if (rule != null && StringUtils.isNotBlank(rule.getFdModelName())) {
			downloadAttModels = rule.getFdModelName().split(",");
		}

		// For each model, downloads are inserted into kms_log_app first and then into the month
		// tables through updateLogToMonthLog, with the same window.
		for (String modelName : downloadAttModels) {
			String sql1 = "insert into kms_log_app (fd_id,"
					+ "fd_subject,"
					+ "fd_oprate_method,"
					+ "fd_create_time,"
					+ "fd_last_update_date,"
					+ "fd_target_id,"
					+ "model_name,"
					+ "module_key,"
					+ "fd_ip,"
					+ "is_mobile_agent,"
					+ "fd_param,"
					+ "fd_operator,"
					+ "fd_operator_name,"
					+ "fd_operator_depart_id) "
					+ SQL_SYS_ATT_DOWNLOAD_LOG;

			Map<String, String> paramType = new HashMap<String, String>();
			Map<String, Object> paramValue = new HashMap<String, Object>();

			paramType.put("fdModelName", "String");
			paramValue.put("fdModelName", modelName);

			paramType.put("startTime", "Date");
			paramValue.put("startTime", startTime);

			paramType.put("endTime", "Date");
			paramValue.put("endTime", endTime);

			// is_mobile_agent is always written as false for copied downloads.
			paramType.put("mobileAgent", "boolean");
			paramValue.put("mobileAgent", false);

			executeUpdate(sql1, paramType, paramValue);

			// SQL_INSERT_LOG is a bare column list, so updateLogToMonthLog supplies the "insert
			// into <month table>" prefix for each slice.
			String sql2 = SQL_INSERT_LOG + SQL_SYS_ATT_DOWNLOAD_LOG;

			updateLogToMonthLog(sql2, modelName, startTime, endTime);
		}
	}

	/**
	 * Runs one insert-select fragment against every month table the window touches, using the same
	 * backward month slicing as updateApplicationLog. For each slice it builds fresh parameter
	 * maps, with startTime and endTime set to that slice's bounds.
	 */
	private void updateLogToMonthLog(String sqlStr, String modelName,
			Date startTime, Date endTime) throws Exception {
		String fdTable;
		String endTimeYearMonth = KmsLogPartition.getYearMonth(endTime);
		if (!KmsLogPartition.getYearMonth(endTime).equals(
				KmsLogPartition.getYearMonth(startTime))) {
			Calendar calendar = KmsLogPartition.getFirstDay(endTime);
			Date fdStart2EndDay = calendar.getTime();

			fdTable = "kms_log_app_mon_"
					+ endTimeYearMonth;
			String sql = null;
			sql = "insert into " + fdTable + sqlStr;
			Map<String, String> paramType = new HashMap<String, String>();
			Map<String, Object> paramValue = new HashMap<String, Object>();

			paramType.put("fdModelName", "String");
			paramValue.put("fdModelName", modelName);

			paramType.put("startTime", "Date");
			paramValue.put("startTime", fdStart2EndDay);

			paramType.put("endTime", "Date");
			paramValue.put("endTime", endTime);
			// mobileAgent is bound only when the statement contains that placeholder, so the same
			// helper serves fragments with and without it.
			if (StringUtils.contains(sql, ":mobileAgent")) {
				paramType.put("mobileAgent", "boolean");
				paramValue.put("mobileAgent", false);
			}
			executeUpdate(sql, paramType, paramValue);

			// Steps back one month. fdStart2EndDay then serves as the exclusive upper bound of the
			// next, earlier slice.
			calendar.add(Calendar.MONTH, -1);
			while (startTime.before(calendar.getTime())) {
				fdTable = "kms_log_app_mon_"
						+ KmsLogPartition.getYearMonth(calendar.getTime());
				sql = "insert into " + fdTable + sqlStr;
				paramType = new HashMap<String, String>();
				paramValue = new HashMap<String, Object>();

				paramType.put("fdModelName", "String");
				paramValue.put("fdModelName", modelName);

				paramType.put("startTime", "Date");
				paramValue.put("startTime", calendar.getTime());

				paramType.put("endTime", "Date");
				paramValue.put("endTime", fdStart2EndDay);

				if (StringUtils.contains(sql, ":mobileAgent")) {
					paramType.put("mobileAgent", "boolean");
					paramValue.put("mobileAgent", false);
				}
				executeUpdate(sql, paramType, paramValue);

				fdStart2EndDay = calendar.getTime();
				calendar.add(Calendar.MONTH, -1);
			}

			// Final slice: the start month, from startTime up to the lower bound of the slice
			// written just before.
			fdTable = "kms_log_app_mon_"
					+ KmsLogPartition.getYearMonth(startTime);
			sql = "insert into " + fdTable + sqlStr;
			paramType = new HashMap<String, String>();
			paramValue = new HashMap<String, Object>();

			paramType.put("fdModelName", "String");
			paramValue.put("fdModelName", modelName);

			paramType.put("startTime", "Date");
			paramValue.put("startTime", startTime);

			paramType.put("endTime", "Date");
			paramValue.put("endTime", fdStart2EndDay);

			if (StringUtils.contains(sql, ":mobileAgent")) {
				paramType.put("mobileAgent", "boolean");
				paramValue.put("mobileAgent", false);
			}
			executeUpdate(sql, paramType, paramValue);

		} else {
			fdTable = "kms_log_app_mon_"
					+ endTimeYearMonth;
			String sql = null;
			sql = "insert into " + fdTable + sqlStr;
			Map<String, String> paramType = new HashMap<String, String>();
			Map<String, Object> paramValue = new HashMap<String, Object>();

			paramType.put("fdModelName", "String");
			paramValue.put("fdModelName", modelName);

			paramType.put("startTime", "Date");
			paramValue.put("startTime", startTime);

			paramType.put("endTime", "Date");
			paramValue.put("endTime", endTime);

			if (StringUtils.contains(sql, ":mobileAgent")) {
				paramType.put("mobileAgent", "boolean");
				paramValue.put("mobileAgent", false);
			}

			executeUpdate(sql, paramType, paramValue);
		}
	}

	/**
	 * Runs the six activity insert-selects into kms_log_app_mon_ plus yearMonth, limited to the
	 * given window and model. The statement is SQL_PART_FIRST, the month table, SQL_PART_5, the
	 * source table and one SQL_PART_n tail.
	 */
	private void buildPartitionInfo(String yearMonth, String tableName,
			String modelName, Date startTime, Date endTime) {
		String fdTable = "kms_log_app_mon_"
				+ yearMonth;
		executeUpdate(SQL_PART_FIRST + fdTable + SQL_PART_5 + tableName
				+ SQL_PART_2, modelName, startTime, endTime);
		executeUpdate(SQL_PART_FIRST + fdTable + SQL_PART_5 + tableName
				+ SQL_PART_3, modelName, startTime, endTime);
		executeUpdate(SQL_PART_FIRST + fdTable + SQL_PART_5 + tableName
				+ SQL_PART_4, modelName, startTime, endTime);
		executeUpdate(SQL_PART_FIRST + fdTable + SQL_PART_5 + tableName
				+ SQL_PART_6, modelName, startTime, endTime);
		executeUpdate(SQL_PART_FIRST + fdTable + SQL_PART_5 + tableName
				+ SQL_PART_7, modelName, startTime, endTime);
		executeUpdate(SQL_PART_FIRST + fdTable + SQL_PART_5 + tableName
				+ SQL_PART_8, modelName, startTime, endTime);
	}

	/**
	 * Creates nothing itself. It fetches the publisher bean on every call and publishes the month
	 * string, which may be a semicolon-joined list.
	 */
	@Override
	public void doCreateTable(String yearMonth) throws Exception {
		IKmsLogHbmMessagePublisher kmsLogHbmMessagePublisher = (IKmsLogHbmMessagePublisher) SpringBeanUtil
				.getBean("kmsLogHbmMessagePublisherService");
		kmsLogHbmMessagePublisher.publishMessage(yearMonth);
	}

	/**
	 * For each month it builds mapping files and reloads the session factory, one reload per
	 * month, then records the whole original string through initBuild. split always returns at
	 * least one element, so the guard holds for any non-null input, and an empty string runs one
	 * build with an empty month. If a reload throws, initBuild is not reached and no month is
	 * recorded.
	 */
	@Override
	public void updateReBuildHbmSession(String yearMonth) throws Exception {
		String[] yearMonths = yearMonth.split(";");
		if (yearMonths.length > 0) {
			for (String yMonths : yearMonths) {
				getLogHbmBuilder().build(yMonths);
				rebuildSession();
			}
			initBuild(yearMonth);
		}
	}

	/**
	 * Records months as built in app-config rows under a fixed key and field. Every row's value is
	 * joined into monthInfo. The last row whose value is empty or at most 1500 characters becomes
	 * the row to append to, so the list spreads over several rows once one grows past that length.
	 */
	private void initBuild(String yearMonth) throws Exception {
		String fdKey = "com.selnotix.kmss.kms.log.service.spring.KmsLogAppServiceImp";
		String fdField = "fdMonthInfo";
		String appConfigId = "";
		String monthInfo = "";

		List<SysAppConfig> list = getSysAppConfigService().findList(
				"fdKey='" + fdKey + "' and fdField='" + fdField + "'", null);
		if (list.size() > 0) {
			String fdValue = "";
			for (SysAppConfig sysAppConfig : list) {
				fdValue = sysAppConfig.getFdValue();
				if (StringUtil.isNotNull(monthInfo)) {
					monthInfo = monthInfo + ";" + fdValue;
				} else {
					monthInfo = fdValue;
				}
				// Example: with rows of length 1600 and 200, the first is skipped and the second's
				// id is kept. With only the 1600-character row, no id is kept and a new row is
				// created below.
				if (StringUtil.isNotNull(fdValue) && fdValue.length() > 1500) {
					continue;
				} else {
					appConfigId = sysAppConfig.getFdId();
				}
			}

		}
		// Reloads the chosen row by id, then appends ";" plus the new months, or stores just the
		// months when the current value is blank.
		if (StringUtil.isNotNull(appConfigId)) {
			SysAppConfig config = (SysAppConfig) getSysAppConfigService()
					.findByPrimaryKey(appConfigId);
			String cfgValue = config.getFdValue();
			String sp = "";
			if (StringUtils.isNotBlank(cfgValue)) {
				sp = cfgValue + ";";
			}
			config.setFdValue(sp + yearMonth);
			getSysAppConfigService().update(config);
		} else {
			SysAppConfig config = new SysAppConfig();
			config.setFdKey(fdKey);
			config.setFdField(fdField);
			config.setFdValue(yearMonth);
			getSysAppConfigService().add(config);
		}

		// The cache becomes every stored value plus the new months, so the next checkIsNotBuild
		// answers without a database read.
		if (StringUtil.isNotNull(monthInfo)) {
			monthInfo = monthInfo + ";" + yearMonth;
		} else {
			monthInfo = yearMonth;
		}
		partitionInfo.put("partitionInfo", monthInfo);

	}

	/**
	 * The "&" prefix makes Spring return the session factory bean itself rather than the object it
	 * produces. A configuration is built from every mapping file in the hbm directory and pushed
	 * into that factory bean. A failure is logged as fatal and rethrown.
	 */
	private void rebuildSession() throws Exception {
		KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
				.getBean("&sessionFactory");
		try {
			logger.warn("重启Hibernate Seesion中...");
			HibernateConfiguration hibernateConfiguration = new HibernateConfiguration();
			File hbmFile = new File(FileWriterUtil.getHbmPath());
			hibernateConfiguration.addDirectory(hbmFile);
			setOracleDefaultSchema(hibernateConfiguration);
			sessionFactory.putIntoSessionFactory(hibernateConfiguration);
			logger.warn("重启Hibernate Seesion完成！");

		} catch (Exception e) {
			logger.fatal("重启Hibernate Seesion失败！", e);
			throw e;
		}

	}

	/**
	 * Applies only to the Oracle driver and only when no default schema is already set. If both
	 * the connection URL and user name are configured, the user name becomes
	 * hibernate.default_schema. Other drivers leave the configuration untouched.
	 */
	private void setOracleDefaultSchema(HibernateConfiguration config) {
		String driverClass = ResourceUtil
				.getKmssConfigString("hibernate.connection.driverClass");
		if ("oracle.jdbc.driver.OracleDriver".equals(driverClass)
				&& !config.getProperties().containsKey(
						"hibernate.default_schema")) {
			String url = ResourceUtil
					.getKmssConfigString("hibernate.connection.url");
			String user = ResourceUtil
					.getKmssConfigString("hibernate.connection.userName");
			if (StringUtil.isNotNull(url) && StringUtil.isNotNull(user)) {
				config.setProperty("hibernate.default_schema", user);
			}
		}
	}

	/**
	 * Returns false when the month is found in the built list and true otherwise. A non-empty
	 * cache is used as is. An empty cache is filled from the app-config rows, so when no rows
	 * exist an empty string is cached and the next call queries again. The match is substring
	 * containment on the joined value, not an exact element match.
	 */
	@Override
	public Boolean checkIsNotBuild(String yearMonth) throws Exception {
		Boolean isNotBuild = true;
		String keyValue = "";
		Boolean hasKey = partitionInfo.containsKey("partitionInfo");
		if (hasKey) {
			keyValue = partitionInfo.get("partitionInfo");
		}
		if (StringUtil.isNotNull(keyValue)) {
			if (keyValue.contains(yearMonth)) {
				isNotBuild = false;
			}
		} else {
			String MonthInfo = "";
			String fdKey = "com.selnotix.kmss.kms.log.service.spring.KmsLogAppServiceImp";
			String fdField = "fdMonthInfo";
			List<SysAppConfig> list = getSysAppConfigService().findList(
					"fdKey='" + fdKey + "' and fdField='" + fdField + "'",
					null);
			if (list.size() > 0) {
				for (SysAppConfig appConfig : list) {
					if (StringUtil.isNotNull(MonthInfo)) {
						MonthInfo = MonthInfo + ";" + appConfig.getFdValue();
					} else {
						MonthInfo = appConfig.getFdValue();
					}
					if (appConfig.getFdValue().contains(yearMonth)) {
						isNotBuild = false;
					}
				}
			}
			partitionInfo.put("partitionInfo", MonthInfo);
		}

		return isNotBuild;
	}

	/**
	 * Binds the four placeholders that every SQL_PART tail uses: model name, window start as
	 * lastUpdateTime, window end as nowTime, and isMobileAgent fixed to false. On failure it logs
	 * the SQL, the model and both times, then rethrows.
	 */
	private void executeUpdate(String sql, String modelName, Date date,
			Date nowTime) {
		try {
			SQLQuery query = getBaseDao().getHibernateSession()
					.createSQLQuery(sql);
			query.setString("fdModelName", modelName);
			query.setTimestamp("lastUpdateTime", date);
			query.setTimestamp("nowTime", nowTime);
			query.setBoolean("isMobileAgent", false);
			query.executeUpdate();
		} catch (Exception e) {
			logger.error(sql);
			logger.error(modelName);
			logger.error(DateUtil.convertDateToString(date, "yyyy-MM-dd HH:mm:ss"));
			logger.error(DateUtil.convertDateToString(nowTime, "yyyy-MM-dd HH:mm:ss"));
			throw e;
		}
	}

	/**
	 * Binds only the keys present in paramType, each with the value stored under the same key in
	 * paramValue; values with no type entry are ignored. On failure it logs the SQL and every key
	 * and value, then rethrows.
	 */
	private void executeUpdate(String sql, Map<String, String> paramType,
			Map<String, Object> paramValue) throws Exception {
		try {
			SQLQuery sqlQuery = getBaseDao().getHibernateSession()
					.createSQLQuery(sql);
			Set<Map.Entry<String, String>> typeSet = paramType.entrySet();
			for (Map.Entry<String, String> entry : typeSet) {
				String key = entry.getKey();
				String type = entry.getValue();
				setQueryParam(sqlQuery, key, type, paramValue.get(key));
			}
			sqlQuery.executeUpdate();
		} catch (Exception e) {
			logger.error(sql);
			Set<Map.Entry<String, Object>> valueSet = paramValue.entrySet();
			for (Map.Entry<String, Object> entry : valueSet) {
				logger.error(entry.getKey());
				logger.error(entry.getValue());
			}
			throw e;
		}

	}

	/**
	 * Type names are compared without case. Strings are bound through toString, dates are cast to
	 * Date and bound as timestamps, and booleans are parsed from text, so only "true" in any case
	 * gives true. An unrecognised type binds nothing.
	 */
	private void setQueryParam(SQLQuery sqlQuery, String key, String type,
			Object value) {
		if (StringUtils.equalsIgnoreCase(type, "string")) {
			sqlQuery.setString(key, value.toString());
		} else if (StringUtils.equalsIgnoreCase(type, "date")) {
			sqlQuery.setTimestamp(key, (Date) value);
		} else if (StringUtils.equalsIgnoreCase(type, "boolean")) {
			sqlQuery.setBoolean(key, Boolean.valueOf(value.toString()));
		}
	}

	/**
	 * Returns one page of KmsLogApp rows created in the window from lastTime inclusive to currTime
	 * exclusive, oldest first. rowSize and pageNo travel in the HQLInfo that findPage reads.
	 */
	@Override
	public List<KmsLogApp> findLogs(Date lastTime, Date currTime, int rowSize,
			int pageNo) throws Exception {
		HQLInfo hql = new HQLInfo();
		assembleSQL(hql, rowSize, pageNo, lastTime, currTime);
		return findPage(hql).getList();
	}

	private void assembleSQL(HQLInfo hql, int rowSize, int pageNo,
			Date lastTime, Date newTime) {
		hql.setWhereBlock("fdCreateTime<:newTime and fdCreateTime>=:lastTime ");
		hql.setParameter("newTime", newTime);
		hql.setParameter("lastTime", lastTime);
		hql.setOrderBy("fdCreateTime asc");
		hql.setRowSize(rowSize);
		hql.setPageNo(pageNo);
	}

	/**
	 * Counts over the same half-open window as findLogs. The Long result is narrowed to int.
	 */
	@Override
	public int queryTotalLogs(Date lastTime, Date currTime) throws Exception {
		String hql = "select count(*) from KmsLogApp where "
				+ "fdCreateTime<:newTime and fdCreateTime>=:lastTime ";
		Query query = getBaseDao().getHibernateSession()
				.createQuery(hql);
		query.setParameter("newTime", currTime);
		query.setParameter("lastTime", lastTime);
		return ((Long) query.iterate().next()).intValue();
	}

	/**
	 * The month-table write comes first and may request table creation. Only after it succeeds
	 * does the main row go through the DAO, then the dispatch service when one is set, then the
	 * synchronize service's saveLogHandle.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmsLogApp log = (KmsLogApp) modelObj;

		updatePartitionLog(log, "add");

		String rtnVal = getBaseDao().add(modelObj);
		if (dispatchCoreService != null) {
			dispatchCoreService.add(modelObj);
		}

		// The bean is cast to the concrete class rather than an interface.
		KmsLogSynchronizeServiceImp kmsLogSynchronizeService = (KmsLogSynchronizeServiceImp) SpringBeanUtil
				.getBean("kmsLogSynchronizeServiceTarget");
		kmsLogSynchronizeService.saveLogHandle(log);

		return rtnVal;
	}

	/**
	 * Writes every log to both kms_log_app and the month table through JDBC batches on the
	 * session's connection. The month is taken from the first log's create time alone and used for
	 * every row. Errors are logged and not rethrown.
	 */
	@Override
	public void addBatchLog(List<KmsLogApp> logList) throws Exception {
		if (logList == null || logList.isEmpty()) {
			return;
		}
		Date nowTime = logList.get(0).getFdCreateTime();
		String yearMonth = KmsLogPartition.getYearMonth(nowTime);
		if (checkIsNotBuild(yearMonth)) {
			doCreateTable(yearMonth);

		}
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		Session session = getBaseDao().getHibernateSession();
		// Using the session's connection keeps the batches on the same connection, and so the same
		// transaction, as Hibernate. Only the statements are closed here.
		Connection conn = ((SessionImplementor) session).connection();
		try {
			String yearMonthTableName = "kms_log_app_mon_"
					+ yearMonth;
			String sql1 = "insert into " + "kms_log_app"
					+ "(fd_id,fd_subject,fd_oprate_method,fd_create_time,fd_last_update_date,"
					+ "fd_target_id,model_name,module_key,fd_ip,is_mobile_agent,fd_param,"
					+ "fd_operator,fd_operator_name,fd_operator_depart_id,fd_data_source,"
					+ "fd_extend_creator) " + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps1 = conn.prepareStatement(sql1);


			String sql2 = "insert into"+ " "+ yearMonthTableName
					+ "(fd_id,fd_subject,fd_oprate_method,fd_create_time,fd_last_update_date,fd_target_id,model_name,module_key,fd_ip,is_mobile_agent,fd_param,fd_operator,fd_operator_name,fd_operator_depart_id,fd_data_source,fd_extend_creator) "
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			ps2 = conn.prepareStatement(sql2);
			// Each log is added to both batches in the same order; initPreparedStatement performs
			// the addBatch.
			for (KmsLogApp log : logList) {
				initPreparedStatement(ps1, log);
				initPreparedStatement(ps2, log);
			}
			// The main-table batch runs first. If it throws, the month batch is skipped and the
			// exception goes only to the log.
			ps1.executeBatch();
			ps2.executeBatch();
		} catch (Exception e) {
			logger.error("addBatchLog error", e);
		} finally {
			JdbcUtils.closeStatement(ps2);
			JdbcUtils.closeStatement(ps1);
		}

	}

	/**
	 * Returns true when kms_log_context_category has a row with this id, and false for an empty or
	 * null result.
	 */
	private boolean checkHasCategoryInfo(String fdTargetId) {
		String sql = "select fd_id from kms_log_context_category where fd_id=:fdTargetId";
		List list = getBaseDao().getHibernateSession().createSQLQuery(sql)
				.setParameter("fdTargetId", fdTargetId).list();
		if (list != null && list.size() > 0) { // 当前文档已经存在，无需在更改
			return true;
		}
		return false;
	}

	@Override
	public void updatePartitionLog(KmsLogApp log, String fdMethod)
			throws Exception {
		updatePartitionLog(log, fdMethod, false);
	}

	/**
	 * The month comes from the log's create time. An unrecorded month is requested, and the row is
	 * then inserted or refreshed by addLogInfoCheck. For a recorded month, "add" inserts and
	 * "update" refreshes only the last-update date; any other method writes nothing. With
	 * updStatus true, document status handling runs afterwards.
	 */
	@Override
	public void updatePartitionLog(KmsLogApp log, String fdMethod,
			boolean updStatus) throws Exception {
		Date nowTime = log.getFdCreateTime();
		String yearMonth = KmsLogPartition.getYearMonth(nowTime);
		if (checkIsNotBuild(yearMonth)) {
			doCreateTable(yearMonth);
			addLogInfoCheck(log, yearMonth); // 刚刚建表时需要检查文档是否存入数据了，是否需要更新

		} else {
			if ("add".equals(fdMethod)) {
				addLogInfo(log, yearMonth);
			} else if ("update".equals(fdMethod)) {
				updateLogInfo(log, yearMonth);
			}
		}

		if (updStatus) {
			updateDocStatus(log);
		}

	}

	/**
	 * Looks up fd_id in the month table, then inserts the full row when it is absent or refreshes
	 * the last-update date when it is present.
	 */
	private void addLogInfoCheck(KmsLogApp log, String yearMonth)
			throws Exception {
		String tableName = "kms_log_app_mon_"
				+ yearMonth;
		String sql = "select fd_id from " + tableName
				+ " where fd_id = :fdId";
		Session session = getBaseDao().getHibernateSession();
		SQLQuery sqlQuery = session.createSQLQuery(sql);
		sqlQuery.setParameter("fdId", log.getFdId());

		List list = sqlQuery.list();
		if (list == null || list.isEmpty()) {
			addLogInfo(log, yearMonth);
		} else {// 不应该有，需要更新
			updateLogInfo(log, yearMonth);
		}

	}

	/**
	 * 主要检查docStatus相关的值，是否要修改文档状态
	 *
	 * @param log
	 * @throws Exception
	 */
	private void updateDocStatus(KmsLogApp log) throws Exception {
		// Loads the target document by its id and model name, and returns quietly when nothing is
		// found. docStatus is read as a bean property. The values "00", "10", "20" and "11" end
		// here; any other value goes to the handler the factory chooses for this log. Any
		// exception, including a missing property, is logged and swallowed.
		IBaseModel model = findByPrimaryKey(log.getFdTargetId(),
				log.getModelName(), true);
		if (model == null) {
			return;
		}
		try {
			String docStatus = PropertyUtils
					.getProperty(model, "docStatus")
					.toString();
			if ("00".equals(docStatus) || "10".equals(docStatus)
					|| "20".equals(docStatus) || "11".equals(docStatus)) {
				return;
			}
			IKmsLogHandle logHandle = kmsLogHandleFactory.getLogHandle(log);
			logHandle.updateDocStatus(log, docStatus);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * The DAO update runs before the month table is touched. There, an "update" changes only
	 * fd_last_update_date, unless the month was not yet recorded, in which case the row may be
	 * inserted.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		getBaseDao().update(modelObj);
		KmsLogApp log = (KmsLogApp) modelObj;

		updatePartitionLog(log, "update");

	}

	/**
	 * Inserts one 16-column row into the month table as a batch of one, because
	 * initPreparedStatement ends with addBatch.
	 */
	public void addLogInfo(KmsLogApp log, String yearMonth) throws Exception {
		String tableName = "kms_log_app_mon_"
				+ yearMonth;
		StringBuffer sql = new StringBuffer();
		sql.append("insert into "
				+ tableName
				+ "(fd_id,fd_subject,fd_oprate_method,fd_create_time,fd_last_update_date,fd_target_id,model_name,module_key,fd_ip,is_mobile_agent,fd_param,fd_operator,fd_operator_name,fd_operator_depart_id,fd_data_source,fd_extend_creator) "
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		PreparedStatement ps = ((SessionImplementor) getBaseDao().getHibernateSession()).connection()
				.prepareStatement(sql.toString());

		try {
			initPreparedStatement(ps, log);
			ps.executeBatch();
		} finally {
			ps.close();
		}

	}

	/**
	 * Binds the parameters in the column order of the 16-column inserts. The create and
	 * last-update dates are dereferenced, so both must be set. The row is queued with addBatch, so
	 * callers must run executeBatch.
	 */
	private void initPreparedStatement(PreparedStatement ps, KmsLogApp log)
			throws Exception {
		ps.setString(1, log.getFdId());
		ps.setString(2, log.getFdSubject());
		ps.setString(3, log.getFdOprateMethod());
		ps.setTimestamp(4, new java.sql.Timestamp(log.getFdCreateTime()
				.getTime()));
		ps.setTimestamp(5, new java.sql.Timestamp(log.getFdLastUpdateDate()
				.getTime()));
		ps.setString(6, log.getFdTargetId());
		ps.setString(7, log.getModelName());
		ps.setString(8, log.getModuleKey());
		ps.setString(9, log.getFdIp());
		ps.setBoolean(10, log.getIsMobileAgent());
		ps.setString(11, log.getFdParam());
		ps.setString(12, log.getFdOperator());
		ps.setString(13, log.getFdOperatorName());
		ps.setString(14, log.getFdOperatorDepartId());
		ps.setString(15, log.getFdDataSource());
		ps.setString(16, log.getFdExtendCreator());
		ps.addBatch();
	}

	/**
	 * Changes only fd_last_update_date for the row with this fd_id. If no such row exists, nothing
	 * is updated and no error is raised.
	 */
	public void updateLogInfo(KmsLogApp log, String yearMonth) throws Exception {
		String tableName = "kms_log_app_mon_"
				+ yearMonth;
		StringBuffer sql = new StringBuffer();
		sql.append("update " + tableName
				+ " set fd_last_update_date=? where fd_id=?");
		PreparedStatement ps = ((SessionImplementor) getBaseDao().getHibernateSession()).connection()
				.prepareStatement(sql.toString());
		try {
			ps.setTimestamp(1, new java.sql.Timestamp(log.getFdLastUpdateDate()
					.getTime()));
			ps.setString(2, log.getFdId());
			ps.addBatch();
			ps.executeBatch();
		} finally {
			ps.close();
		}

	}

	/**
	 * Returns one page from a single month table chosen by q.fdMonthInfo, or by getYearMonth(null)
	 * when that parameter is empty. Any "-" is stripped before the table name is formed. A count
	 * query runs before the data query, and a zero count returns the empty page without fetching
	 * rows.
	 */
	@Override
	public Page buildResultPage(HttpServletRequest request) throws Exception {
		String fdMonthInfo = request.getParameter("q.fdMonthInfo");
		if (StringUtil.isNull(fdMonthInfo)) {
			fdMonthInfo = KmsLogPartition.getYearMonth(null);
		}
		request.setAttribute("fdMonthInfo", fdMonthInfo); // 日志统计的月份，用来反显
		fdMonthInfo = fdMonthInfo.replace("-", "");
		Page page = new Page();
		String tableName = "kms_log_app_mon_"
				+ fdMonthInfo;
		// The table name is built from request input, so it must consist only of word characters
		// and name an existing table; otherwise the empty page is returned.
		if (!tableName.matches("\\w+") || !DbUtils.isExitTable(tableName)) {
			page = Page.getEmptyPage();
			return page;
		}
		String orderBy = " order by fd_create_time desc ";
		String where = " where 1 = 1 ";

		// 按操作人过滤
		boolean fdOperatorFlag = false;
		String fdOperator = request.getParameter("q.fdOperator");
		// The operator filter is added only for a non-blank value and is bound as a parameter in
		// both the count and data queries.
		if (StringUtils.isNotBlank(fdOperator)) {
			fdOperatorFlag = true;
			where += " and fd_operator = :fdOperator ";
		}

		Session session = getBaseDao().getHibernateSession();
		String sql_count = "select count(*) from " + tableName + where;
		SQLQuery sqlQuery = session.createSQLQuery(sql_count);
		if (fdOperatorFlag) {
			sqlQuery.setParameter("fdOperator", fdOperator);
		}
		Number c = (Number) sqlQuery.uniqueResult();
		if (c == null || c.intValue() < 1) {
			page = Page.getEmptyPage();
			return page;
		}

		int totalCount = c.intValue();

		String pagenoStr = request.getParameter("pageno");
		String rowsizeStr = request.getParameter("rowsize");
		int pageno = 1;
		int rowsize = SysConfigParameters.getRowSize();
		// isNumeric accepts digits only, so signed or blank values keep the defaults, while "0" is
		// accepted as given.
		if (StringUtils.isNotBlank(pagenoStr) && StringUtils.isNumeric(pagenoStr)) {
			pageno = Integer.valueOf(pagenoStr);
		}

		if (StringUtils.isNotBlank(rowsizeStr) && StringUtils.isNumeric(rowsizeStr)) {
			rowsize = Integer.valueOf(rowsizeStr);
		}
		// Caps an oversized rowsize at the configured maximum. Example: a request for 10000 rows
		// with a maximum of 500 yields 500.
		if (rowsize > SysConfigParameters.getMaxRowSize()) {
			rowsize = SysConfigParameters.getMaxRowSize();
		}

		page.setRowsize(rowsize);
		page.setPageno(pageno);
		page.setTotalrows(totalCount);
		// Runs after the three setters and before getStart and getRowsize are read for
		// setFirstResult and setMaxResults.
		page.excecute();

		String sql_data = "select fd_id,fd_subject,fd_oprate_method,fd_create_time,fd_target_id,model_name,fd_ip,fd_operator,fd_data_source from "
				+ tableName + where + orderBy;
		sqlQuery = session.createSQLQuery(sql_data);
		if (fdOperatorFlag) {
			sqlQuery.setParameter("fdOperator", fdOperator);
		}
		sqlQuery.setFirstResult(page.getStart());
		sqlQuery.setMaxResults(page.getRowsize());
		List<Object[]> dataList = sqlQuery.list();
		List<KmsLogApp> pageRtnList = buildRtnList(dataList);
		if (pageRtnList.size() > 0) {
			page.setList(pageRtnList);
		} else {
			page = Page.getEmptyPage();
		}
		return page;
	}

	/**
	 * Maps rows of the nine data columns in select order. nameMap caches operator names for this
	 * call only. The labels follow the rule found by model and method: with no rule, the raw model
	 * and method are used; when the rule has a module key, data source "0" uses the extend names
	 * and other sources use localised module and rule names; when it has none, the module name
	 * comes from the model name.
	 */
	private List<KmsLogApp> buildRtnList(List<Object[]> dataList) {
		List<KmsLogApp> logList = new ArrayList<KmsLogApp>();

		if (dataList == null || dataList.isEmpty()) {
			return logList;
		}

		Map<String, String> nameMap = new HashMap<String, String>();
		for (Object[] objs : dataList) {
			KmsLogApp kmsLogApp = new KmsLogApp();

			kmsLogApp.setFdId(toString(objs[0]));
			kmsLogApp.setFdSubject(toString(objs[1]));
			String fdOprateMethod = toString(objs[2]);

			// The create time is cast to Timestamp; a null value leaves it unset.
			if (objs[3] != null) {
				Timestamp fdCreateTime = (Timestamp) objs[3];
				kmsLogApp.setFdCreateTime(fdCreateTime);
			}
			kmsLogApp.setFdTargetId(toString(objs[4]));
			String modelName = toString(objs[5]);
			kmsLogApp.setFdIp(toString(objs[6]));

			String fdOperator = toString(objs[7]);
			kmsLogApp.setFdOperatorName(queryOperatorName(fdOperator, nameMap));
			String fdDataSource = toString(objs[8]);

			KmsLogGenerateRule logType = KmsLogTypeRulesCache.getLogTypeByModel(
					modelName, fdOprateMethod);
			if (logType == null) {
				kmsLogApp.setModuleName(modelName);
				kmsLogApp.setOperateText(fdOprateMethod);
			} else {
				if (StringUtil.isNotNull(logType.getFdModuleKey())) {
					if("0".equals(fdDataSource)){
						// 本地扩展数据
						kmsLogApp.setModuleName(logType
								.getFdExtendModuleName());
						kmsLogApp.setOperateText(logType
								.getFdExtendOperateName());
					}else{
						kmsLogApp.setModuleName(ResourceUtil.getString(PluginUtil
								.getModuleName(logType.getFdModuleKey())));
						kmsLogApp.setOperateText(ResourceUtil.getString(logType
								.getFdName()));
					}
				} else {
					kmsLogApp.setModuleName(ResourceUtil.getString(PluginUtil.getModuleName(modelName)));
					kmsLogApp.setOperateText(ResourceUtil.getString(logType.getFdName()));
				}
			}

			logList.add(kmsLogApp);

		}
		return logList;
	}

	/**
	 * Turns null into an empty string so absent columns never reach the setters as null.
	 */
	private String toString(Object obj) {
		if (obj == null) {
			return "";
		}
		return obj.toString();
	}

	/**
	 * Blank ids give "". Names found once are served from nameMap. A failed lookup is logged,
	 * returns null and is not cached, so the next row with the same operator tries the lookup
	 * again.
	 */
	private String queryOperatorName(String fdOperator,
			Map<String, String> nameMap) {
		String name = "";
		if (StringUtils.isBlank(fdOperator)) {
			return name;
		}
		name = nameMap.get(fdOperator);
		if (name != null) { // 已经获取过了，只从缓存里走
			return name;
		}
		try {
			SysOrgElement element = (SysOrgElement) getBaseDao()
					.findByPrimaryKey(fdOperator, SysOrgElement.class, true);
			name = element.getFdName();
			nameMap.put(fdOperator, name);
		} catch (Exception e) {
			logger.error("findSysOrgElement error: " + fdOperator);
			logger.error(e);
		}
		return name;
	}

	/**
	 * Returns the model names to filter on for the request's moduleType; an unknown or empty type
	 * gives an empty list, which means no model filter. For "doc" it can also append to the
	 * caller's targetIds. This happens only when that list is empty and checkStatus is "true", and
	 * the creator restriction applies only when type is "add" and personIds is not empty.
	 */
	private List getTypeList(HttpServletRequest request, List targetIds,
			List personIds, String type) {
		List<String> typeList = new ArrayList<String>();
		String moduleType = request.getParameter("moduleType");
		if (StringUtil.isNotNull(moduleType)) {
			if ("doc".equals(moduleType)) {
				String knowledgeType = request.getParameter("knowledgeType");
				if (StringUtil.isNotNull(knowledgeType)) {
					// Arrays.asList returns a fixed-size list backed by the split array.
					typeList = Arrays.asList(knowledgeType.split(";"));
				} else {
					typeList = PluginUtil.getMainModels(1);
				}
				if (targetIds.size() == 0) {
					String checkStatus = request.getParameter("checkStatus");
					if (StringUtil.isNotNull(checkStatus)
							&& "true".equals(checkStatus)) {
						String sql = "select doc_main_id from kms_log_doc_context   where  kms_log_doc_context.fd_ori_status in ('30','40','50')";
						if (personIds.size() > 0 && "add".equals(type)) {
							sql += " and kms_log_doc_context.fd_creator in (:personIds)";
							targetIds.addAll(getBaseDao().getHibernateSession()
									.createSQLQuery(sql).setParameterList(
											"personIds", personIds).list());
						} else {
							targetIds.addAll(getBaseDao().getHibernateSession()
									.createSQLQuery(sql).list());
						}
					}
				}

			} else if ("addAsk".equals(moduleType)) {
				typeList.add("com.selnotix.kmss.kms.ask.model.KmsAskTopic");
			} else if ("postAsk".equals(moduleType)) {
				typeList.add("com.selnotix.kmss.kms.ask.model.KmsAskPost");
			} else if ("kmtopic".equals(moduleType)) {
				typeList.add("com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain");
			} else if ("kmaps".equals(moduleType)) {
				typeList.add("com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain");
			}
		}
		return typeList;
	}

	/**
	 * Builds a page of up to 15 rows from the month tables, newest month first, using the fdNum
	 * request parameter as the total. It skips earlier pages' rows across months. On the last page
	 * it may top up from kms_log_app with rows not already seen in the month tables.
	 */
	@Override
	public Page buildEvalResultPage(HttpServletRequest request, Date fdStartDate, Date fdEndDate,
			List personIds, List targetIds, String sql, String categoryId) throws Exception {
		// The page size is fixed at 15 here and does not come from the request.
		Integer rowSize = 15;
		Integer stillNeed = rowSize;
		Integer ignoreNum = 0;
		Page page = new Page();
		List<String> yearMonthInfos = KmsLogPartition.getYearMonthList(fdStartDate, fdEndDate);
		if (yearMonthInfos.size() > 0) {
			// fdNum is parsed as an integer in several places below, so it must be present and
			// numeric.
			String fdNum = request.getParameter("fdNum");
			Integer pageNo = 0;
			if (StringUtil.isNotNull(request.getParameter("pageno"))) {
				pageNo = Integer.parseInt(request.getParameter("pageno"));
			}
			// Clamps a page number past the end onto the last page. With fdNum 40 and pageno 5, 75
			// > 40, so pageNo becomes (40 - 1) / 15 + 1 = 3.
			if ((rowSize * pageNo) > Integer.parseInt(fdNum)) {
				pageNo = (Integer.parseInt(fdNum) - 1) / rowSize;
				pageNo = pageNo + 1;
			}
			// Number of leading rows to skip across months. Example: pageNo 3 skips 30. A request
			// attribute named ignoreNum turns skipping off.
			if (pageNo > 0 && request.getAttribute("ignoreNum") == null) {
				ignoreNum = rowSize * (pageNo - 1);
			}
			// Sorts months in reverse string order so the loop below reads later months first.
			Collections.sort(yearMonthInfos, Collections.reverseOrder());

			List rtnList = new ArrayList();
			String type = request.getParameter("type");
			page.setTotalrows(Integer.parseInt(fdNum));
			page.setRowsize(rowSize);
			page.setPageno(pageNo);
			page.excecute();

			List typeList = getTypeList(request, targetIds, personIds, type);
			List targetIdsList = new ArrayList();
			// Splits target ids into chunks of at most 500 for separate IN lists. Example: 1203
			// ids give the sub-lists 0–500, 500–1000 and 1000–1203; exactly 1000 ids give two
			// chunks of 500.
			Integer listSize = targetIds.size();
			if (listSize > 500) {
				Integer index = 0;
				while (index + 500 < listSize) {
					List itemList = targetIds.subList(index, index + 500);
					targetIdsList.add(itemList);
					index = index + 500;
				}
				targetIdsList.add(targetIds.subList(index, listSize));
			} else {
				targetIdsList.add(targetIds);
			}

			List oldList = new ArrayList();
			// Each month is queried without limits, and all its rows go into oldList for the
			// duplicate check. Example: with 30 to skip, a month of 20 rows is skipped whole,
			// leaving 10. The next month of 40 rows gives rows 10 to 25, which fills 15, and the
			// next pass breaks.
			for (String str : yearMonthInfos) {
				if (rtnList.size() >= rowSize) {
					break;
				}
				if (rtnList.size() < rowSize) {
					List list = buildRtnList(personIds, targetIdsList, fdStartDate, fdEndDate,
							request, null, null, Integer.parseInt(fdNum),
							"kms_log_app_mon_" + str, typeList, sql, categoryId);
					if (list.size() > 0) {
						oldList.addAll(list);
						if (list.size() > ignoreNum) {
							Integer startNum = ignoreNum;
							if (list.size() >= (stillNeed + startNum)) {
								rtnList.addAll(list.subList(startNum, startNum + stillNeed));
							} else {
								List subList = list.subList(startNum, list.size());
								rtnList.addAll(subList);
								stillNeed = stillNeed - subList.size();
							}
							ignoreNum = 0;
						} else {
							ignoreNum = ignoreNum - list.size();
						}
					}
				}
			}

			// A page number of 0 counts as page 1 for the last-page test. Example: with fdNum 40,
			// ceil(40 / 15.0) = 3, so only page 3 is the end page.
			pageNo = pageNo == 0 ? 1 : pageNo;
			boolean isEndPage = ((int) Math
					.ceil(Integer.parseInt(fdNum) / (double) rowSize) == pageNo);

			// Tops up when the rows shown through this page number fewer than fdNum. kms_log_app
			// rows are dropped when their target-and-time key matches any row already read from
			// the month tables, not only the rows on this page.
			if (isEndPage && ((rowSize * (pageNo - 1)) + rtnList.size()) < Integer
					.parseInt(fdNum)) {
				List list = buildRtnList(personIds, targetIdsList, fdStartDate, fdEndDate,
						request, null, null, Integer.parseInt(fdNum),
						"kms_log_app", typeList, sql, categoryId);
				List newList = new ArrayList();
				Map<String, Object> map = new HashMap<String, Object>();
				for (Object obj : oldList) {
					KmsLogApp kmsLogApp = (KmsLogApp) obj;
					String key = getKmsLogAppMapKey(kmsLogApp);
					map.put(key, true);
				}
				for (Object obj : list) {
					KmsLogApp kmsLogApp = (KmsLogApp) obj;
					String key = getKmsLogAppMapKey(kmsLogApp);
					if (!map.containsKey(key)) {
						newList.add(obj);
					}
				}
				if (newList.size() > 0) {
					// A zero skip count takes fdNum as the limit, and the result is then capped at
					// 15. Example: with 4 rows left to skip and 10 new rows, 4 are added.
					ignoreNum = ignoreNum == 0
							? Integer.parseInt(fdNum)
							: ignoreNum;
					ignoreNum = ignoreNum > rowSize ? rowSize : ignoreNum;
					List subList = newList;
					if (newList.size() > ignoreNum) {
						subList = newList.subList(0, ignoreNum);
					}
					rtnList.addAll(subList);
				}
			}

			if (rtnList.size() > 0) {
				page.getRowsize();
				// Trims the result to the page size, since the top-up can push it past 15.
				if (rtnList.size() > rowSize) {
					rtnList = rtnList.subList(0, rowSize);
				}
				page.setList(rtnList);
			} else {
				page = Page.getEmptyPage();
			}
		} else {
			page = Page.getEmptyPage();
		}
		return page;
	}

	/**
	 * Joins the target id and the create time to the second, so two logs on one target in the same
	 * second share a key.
	 */
	public String getKmsLogAppMapKey(KmsLogApp kmsLogApp) {
		String fdModelId = kmsLogApp.getFdTargetId();
		Date time = kmsLogApp.getFdCreateTime();
		String fdCreateTime = DateUtil.convertDateToString(
				time, "yyyy-MM-dd HH:mm:ss");
		return fdModelId + fdCreateTime;
	}

	/**
	 * Builds and runs a native query over the named table with the request's filters. With both
	 * beginNum and endNum set it applies driver-specific paging; otherwise it fetches every match.
	 * When orgElementId names an existing org element, its id and name are placed on the request.
	 * Rows whose model and method have no rule in KmsLogTypeRulesCache are left out of the result.
	 */
	@Override
	public List<KmsLogApp> buildRtnList(List personIds, List targetIdsList,
			Date fdStartDate, Date fdEndDate, HttpServletRequest request,
			Integer beginNum, Integer endNum, Integer total, String tableName,
			List typeList, String targetSQL, String categoryId)
			throws Exception {
		String type = request.getParameter("type");
		String fdCreatorId = request.getParameter("orgElementId");
		if (StringUtil.isNotNull(fdCreatorId)) {
			SysOrgElement sysOrgElement = (SysOrgElement) getOrgService()
					.findByPrimaryKey(fdCreatorId);
			if (sysOrgElement != null) {
				request.setAttribute("orgElementId", fdCreatorId);
				request.setAttribute("orgElementName", sysOrgElement.getFdName());
			}
		}
		Query query = null;
		String sql = ""; // 查询语句
		String selectItem = " fd_create_time,fd_operator_name,fd_oprate_method,module_key,model_name,fd_subject,fd_target_id,fd_id,fd_data_source,fd_ip,fd_last_update_date";
		String orderBy = " order by fd_create_time DESC";
		String driverClass = ResourceUtil
				.getKmssConfigString("hibernate.connection.driverClass");
		List<Object[]> rtnList = new ArrayList<Object[]>();
		String where = "";
		// For the jTDS driver the where text starts empty and holds only " and ..." clauses. That
		// lets it follow either the not-exists clause of the paged SQL Server query or a " where
		// 1=1 " added later.
		if (!driverClass.equals("net.sourceforge.jtds.jdbc.Driver")) {
			where = " where 1=1 ";
		}
		// With type updateBestAnswer, people are matched as authors of kms_ask_post rows that have
		// an updateBestAnswer log in the same table; otherwise they are matched as the operator.
		// The IN condition text comes from HQLUtil.buildLogicIN.
		if (personIds.size() > 0) {
			if (StringUtil.isNotNull(type)
					&& type.equals("updateBestAnswer")) {
				where += " and fd_target_id in (select fd_id from kms_ask_post where "
						+ HQLUtil.buildLogicIN("fd_poster_id", personIds)
						+ " and fd_id in (select fd_target_id from " + tableName + " where fd_oprate_method = 'updateBestAnswer'))";
			} else {
				where += " and "
						+ HQLUtil.buildLogicIN("fd_operator", personIds);
			}
		}
		if (fdStartDate != null) {
			where += " and fd_create_time>=:fdStartDate  ";
		}
		if (fdEndDate != null) {
			where += " and fd_create_time<=:fdEndDate  ";
		}
		if (StringUtil.isNotNull(type)) {
			// For "add", rows with method "addImport" also match.
			if ("add".equals(type)) {
				where += " and (fd_oprate_method =:type or fd_oprate_method ='addImport') ";
			} else {
				where += " and fd_oprate_method =:type  ";
			}
		}
		if (typeList.size() > 0) {
			where += " and model_name in (:typeList)  ";
		}
		// Without a target subquery, each non-empty id chunk adds an IN condition, and the
		// conditions are ORed together. With one, the target must appear in the subquery's result;
		// a category subquery from getTargetSQL carries :docCategoryId, which is bound below when
		// categoryId is given.
		String block = "";
		if (!StringUtil.isNotNull(targetSQL)) {
			for (int i = 0; i < targetIdsList.size(); i++) {
				List targetIds = (List) targetIdsList.get(i);
				if (targetIds.size() > 0) {
					if (StringUtil.isNotNull(block)) {
						block += " or "
								+ HQLUtil.buildLogicIN("fd_target_id",
										targetIds);
					} else {
						block = HQLUtil.buildLogicIN("fd_target_id", targetIds);
					}
				}
			}
		} else {
			if (StringUtil.isNotNull(block)) {
				block += " or fd_target_id IN (" + targetSQL + ")";
			} else {
				block = " fd_target_id IN (" + targetSQL + ")";
			}
		}
		// An empty block adds no target filter.
		if (StringUtil.isNotNull(block)) {
			where += " and (" + block + ") ";
		}
		if (beginNum != null && endNum != null) {
			if (driverClass.equals("com.mysql.jdbc.Driver")) {// MySQL
				// MySQL takes :num1 as the offset and :num2 as the count, so it is bound below
				// with endNum - beginNum.
				sql = "select " + selectItem + " from " + tableName + where
						+ orderBy + " limit :num1,:num2 ";
			} else if (driverClass.equals("com.ibm.db2.jcc.DB2Driver")) {// DB2
				// DB2 numbers the rows with row_number and keeps positions :num1 through :num2,
				// bound below to beginNum and endNum.
				sql = "select * from (select "
						+ selectItem
						+ ",row_number() over() as a from "
						+ tableName
						+ where
						+ orderBy
						+ ") where a>=:num1 and a<=:num2 ";
			} else if (driverClass.equals("net.sourceforge.jtds.jdbc.Driver")) {// SQLServer
				// SQL Server takes the top endNum - beginNum rows whose fd_id is not among the
				// first beginNum rows of the same ordering. Example: begin 15 and end 30 give 15
				// rows after the first 15.
				Integer topNum = endNum - beginNum;
				Integer ignoreNum = beginNum;
				sql = "select top " + topNum
						+ selectItem
						+ " from "
						+ tableName
						+ " as tab1"
						+ " where not exists "
						+ "( select " + selectItem + " from "
						+ "(select top " + ignoreNum
						+ selectItem + " from "
						+ tableName + " where 1=1 " + where + orderBy
						+ " ) as tab2 "
						+ "where tab2.fd_id=tab1.fd_id) "
						+ where + orderBy;
			} else if (driverClass.equals("oracle.jdbc.driver.OracleDriver")) {// Oracle
				// Oracle keeps rownum up to :num1, bound to endNum, and the Java code below slices
				// out the rows from beginNum on.
				sql = "select " + selectItem
						+ " from ( select  "
						+ selectItem + " from " + tableName + where + orderBy
						+ " )tab1 "
						+ "where   rownum <= :num1 ";
			} else if (driverClass.equals("org.postgresql.Driver")) {// PostgreSQL
				sql = "select " + selectItem + " from " + tableName + where
						+ orderBy + " limit :num2 offset :num1 ";
			}
		} else {
			if (driverClass.equals("net.sourceforge.jtds.jdbc.Driver")) {// SQLServer
				where = " where 1=1 " + where;
			}
			sql = "select " + selectItem + " from " + tableName + where + orderBy;
		}
		query = getBaseDao().getHibernateSession().createSQLQuery(sql);
		if (fdStartDate != null) {
			query = query.setTimestamp("fdStartDate", fdStartDate);
		}
		if (fdEndDate != null) {
			query = query.setTimestamp("fdEndDate", fdEndDate);
		}
		if (StringUtil.isNotNull(type)) {
			query = query.setParameter("type", type);
		}
		if (typeList.size() > 0) {
			query = query.setParameterList("typeList", typeList);
		}
		if (StringUtil.isNotNull(categoryId)) {
			KmsLogContextCategory kmsLogContextCategory = (KmsLogContextCategory) getKmsLogContextCategoryService()
					.findByPrimaryKey(categoryId);
			query = query.setParameter("docCategoryId", kmsLogContextCategory
					.getFdHierarchyId() + "%");
		}
		if (beginNum != null && endNum != null) {
			if (driverClass.equals("com.mysql.jdbc.Driver")) {// MySQL
				rtnList = query.setParameter("num1", beginNum).setParameter(
						"num2", endNum - beginNum).list();
			} else if (driverClass.equals("com.ibm.db2.jcc.DB2Driver")) {// DB2
				rtnList = query.setParameter("num1", beginNum).setParameter(
						"num2", endNum).list();
			} else if (driverClass.equals("net.sourceforge.jtds.jdbc.Driver")) {// SQLServer
				rtnList = query.list();
			} else if (driverClass.equals("oracle.jdbc.driver.OracleDriver")) {// Oracle
				// Reads indexes beginNum up to the smaller of endNum and total. Example: begin 15,
				// end 30 and total 20 read indexes 15 to 19.
				List result = query.setParameter("num1", endNum).list();
				Integer limit = endNum > total ? total : endNum;
				for (int i = beginNum; i < limit; i++) {
					rtnList.add((Object[]) result.get(i));
				}
			} else if (driverClass.equals("org.postgresql.Driver")) {// PostgreSQL
				rtnList = query.setParameter("num1", beginNum).setParameter(
						"num2", endNum - beginNum).list();
			}
		} else {
			rtnList = query.list();
		}

		// Column indexes follow selectItem: 0 time, 1 operator name, 2 method, 4 model, 5 subject,
		// 6 target, 8 data source, 9 ip. The time is parsed from its string form with a seconds
		// pattern, and columns 0, 1, 2 and 4 are dereferenced without a null check.
		List<KmsLogApp> pageRtnList = new ArrayList<KmsLogApp>();
		for (Object[] obj : rtnList) {
			KmsLogApp kmsLogApp = new KmsLogApp();
			kmsLogApp.setFdCreateTime(DateUtil.convertStringToDate(obj[0].toString(), "yyyy-MM-dd HH:mm:ss"));
			kmsLogApp.setFdOperatorName(obj[1].toString());
			KmsLogGenerateRule logType = KmsLogTypeRulesCache.getLogTypeByModel(obj[4].toString(), obj[2].toString());
			if (logType != null) {
				if (StringUtil.isNotNull(logType.getFdModuleKey())) {
					if(obj[8]!=null && "0".equals( obj[8].toString())){
						kmsLogApp.setModuleName(logType.getFdExtendModuleName());
						kmsLogApp.setOperateText(logType.getFdExtendOperateName());
					}else{
						kmsLogApp.setModuleName(ResourceUtil.getString(PluginUtil.getModuleName(logType.getFdModuleKey())));
						kmsLogApp.setOperateText(ResourceUtil.getString(logType.getFdName()));
					}
				} else {
					kmsLogApp.setModuleName(ResourceUtil.getString(PluginUtil.getModuleName(obj[4].toString())));
					kmsLogApp.setOperateText(ResourceUtil.getString(logType.getFdName()));
				}
				kmsLogApp.setFdTargetId(obj[6] != null ? obj[6].toString() : "");
				kmsLogApp.setFdSubject(obj[5] != null ? obj[5].toString() : "");
				if(obj[9]!=null){
					kmsLogApp.setFdIp(obj[9].toString());
				}
				pageRtnList.add(kmsLogApp);
			}
		}
		return pageRtnList;
	}

	/**
	 * Runs the same selects that getTargetSQL returns and gives back the matching document ids.
	 * With a category, they are limited to categories whose hierarchy id starts with that
	 * category's hierarchy id; without one, they are limited by status or module key, according to
	 * the module type.
	 */
	@Override
	public List getTargetIds(String docCategoryId, HttpServletRequest request) throws Exception {
		List list = new ArrayList();
		String moduleType = request.getParameter("moduleType");
		String sql = "";
		if (StringUtil.isNotNull(docCategoryId)) {
			KmsLogContextCategory kmsLogContextCategory = (KmsLogContextCategory) getKmsLogContextCategoryService()
					.findByPrimaryKey(docCategoryId);
			if ("doc".equals(moduleType)) {// 文档分类
				sql = "select doc_main_id from kms_log_doc_context left join kms_log_context_category on kms_log_doc_context.fd_category=kms_log_context_category.fd_id "
						+ "where kms_log_context_category.fd_hierarchy_id like :docCategoryId and kms_log_doc_context.fd_ori_status in ('30','40','50')";
			} else if ("addAsk".equals(moduleType) || "postAsk".equals(moduleType)) {// 问答分类
				sql = "select doc_main_id from kms_log_ask_context left join kms_log_context_category on kms_log_ask_context.fd_category=kms_log_context_category.fd_id "
						+ "where kms_log_context_category.fd_hierarchy_id like :docCategoryId";
			} else if ("kmtopic".equals(moduleType) || "kmaps".equals(moduleType)) {// 专题和知识地图分类
				sql = "select doc_main_id from kms_log_common_context left join kms_log_context_category on kms_log_common_context.fd_category=kms_log_context_category.fd_id "
						+ "where kms_log_context_category.fd_hierarchy_id like :docCategoryId";
			}
			list = getBaseDao().getHibernateSession().createSQLQuery(sql)
					.setParameter("docCategoryId", kmsLogContextCategory.getFdHierarchyId() + "%").list();
		} else {
			if ("doc".equals(moduleType)) {// 文档分类
				sql = "select doc_main_id from kms_log_doc_context  where  kms_log_doc_context.fd_ori_status >29";
			} else if ("addAsk".equals(moduleType) || "postAsk".equals(moduleType)) {// 问答分类
				sql = "select doc_main_id from kms_log_ask_context ";
			} else if ("kmtopic".equals(moduleType)) {// 专题分类
				sql = "select doc_main_id from kms_log_common_context where kms_log_common_context.fd_ori_status>29 and kms_log_common_context.module_key='com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain'";
			} else if ("kmaps".equals(moduleType)) {// 知识地图分类
				sql = "select doc_main_id from kms_log_common_context where kms_log_common_context.fd_ori_status>29 and kms_log_common_context.module_key='com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain'";
			}
			list = getBaseDao().getHibernateSession().createSQLQuery(sql).list();
		}
		return list;
	}

	/**
	 * Returns the target subquery text for the module type, or "" for an unknown type. The
	 * category variants contain :docCategoryId, which buildRtnList binds only when it is given the
	 * categoryId.
	 */
	@Override
	public String getTargetSQL(String docCategoryId, HttpServletRequest request) throws Exception {
		String moduleType = request.getParameter("moduleType");
		String sql = "";
		if (StringUtil.isNotNull(docCategoryId)) {
			if ("doc".equals(moduleType)) {// 文档分类
				sql = "select doc_main_id from kms_log_doc_context left join kms_log_context_category on kms_log_doc_context.fd_category=kms_log_context_category.fd_id "
						+ "where kms_log_context_category.fd_hierarchy_id like :docCategoryId and kms_log_doc_context.fd_ori_status in ('30','40','50')";
			} else if ("addAsk".equals(moduleType) || "postAsk".equals(moduleType)) {// 问答分类
				sql = "select doc_main_id from kms_log_ask_context left join kms_log_context_category on kms_log_ask_context.fd_category=kms_log_context_category.fd_id "
						+ "where kms_log_context_category.fd_hierarchy_id like :docCategoryId";
			} else if ("kmtopic".equals(moduleType) || "kmaps".equals(moduleType)) {// 专题和知识地图分类
				sql = "select doc_main_id from kms_log_common_context left join kms_log_context_category on kms_log_common_context.fd_category=kms_log_context_category.fd_id "
						+ "where kms_log_context_category.fd_hierarchy_id like :docCategoryId";
			}

		} else {
			if ("doc".equals(moduleType)) {// 文档分类
				sql = "select doc_main_id from kms_log_doc_context  where  kms_log_doc_context.fd_ori_status >29";
			} else if ("addAsk".equals(moduleType) || "postAsk".equals(moduleType)) {// 问答分类
				sql = "select doc_main_id from kms_log_ask_context ";
			} else if ("kmtopic".equals(moduleType)) {// 专题分类
				sql = "select doc_main_id from kms_log_common_context where kms_log_common_context.fd_ori_status>29 and kms_log_common_context.module_key='com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain'";
			} else if ("kmaps".equals(moduleType)) {// 知识地图分类
				sql = "select doc_main_id from kms_log_common_context where kms_log_common_context.fd_ori_status>29 and kms_log_common_context.module_key='com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain'";
			}
		}
		return sql;
	}

	/**
	 * Returns the ids of org elements of type 8 whose hierarchy id contains fdCreatorId anywhere,
	 * or an empty list when no id is given.
	 */
	@Override
	public List getPersonList(String fdCreatorId) throws Exception {
		List list = new ArrayList();
		if (StringUtil.isNotNull(fdCreatorId)) {
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock("sysOrgElement.fdHierarchyId  like :fdHierarchyId and sysOrgElement.fdOrgType=:fdOrgType");
			hql.setSelectBlock("sysOrgElement.fdId");
			hql.setParameter("fdHierarchyId", "%" + fdCreatorId + "%");
			hql.setParameter("fdOrgType", 8);
			list = getOrgService().findList(hql);
		}
		return list;
	}

	/**
	 * Finds the earliest log in the month table for the target and method, with the method
	 * defaulting to "add". For "add" alone, a miss falls back to "addImport". Query errors, such
	 * as a month table that does not exist, are rethrown only when logging is initialised;
	 * otherwise null is returned.
	 */
	@Override
	public KmsLogApp findPartitionAddLog(String fdId, String yearMonth,
			String fdMethod) throws Exception {
		if (StringUtil.isNull(fdId) || StringUtil.isNull(yearMonth)) {
			return null;
		}
		if (StringUtil.isNull(fdMethod)) {
			fdMethod = "add";
		}
		// Read before the query so the catch block can decide between rethrowing and returning
		// null.
		boolean logInit = kmsLogAppConfigService.isLogInit();
		try {
			String tableName = "kms_log_app_mon_"
					+ yearMonth;
			String sql = "select fd_id,fd_target_id,model_name from "
					+ tableName
					+ " where fd_target_id = :fdId and fd_oprate_method = :fdMethod order by fd_create_time ASC";
			List<Object[]> list = getBaseDao()
					.getHibernateSession()
					.createSQLQuery(sql)
					.setParameter("fdId", fdId)
					.setParameter("fdMethod", fdMethod)
					.list();
			if (list.size() > 0) {
				if (list.get(0) != null) {
					Object[] obj = list.get(0);
					return getKmsLogApp(obj, fdMethod);
				}
			} else {
				if (!"add".equals(fdMethod)) {
					return null;
				}
				List<Object[]> list1 = getBaseDao()
						.getHibernateSession()
						.createSQLQuery(sql)
						.setParameter("fdId", fdId)
						.setParameter("fdMethod", "addImport")
						.list();
				if (list1.size() > 0) {
					if (list1.get(0) != null) {
						Object[] obj = list1.get(0);
						return getKmsLogApp(obj, "addImport");
					}
				}

			}
			return null;
		} catch (Exception e) {
			if (logInit) {
				logger.error(e);
				throw e;
			}
			return null;
		}

	}

	/**
	 * Builds a partial KmsLogApp from the three selected columns, turning nulls into "". The
	 * method is set to the type passed in, which is "addImport" when that fallback matched.
	 */
	public KmsLogApp getKmsLogApp(Object[] obj, String type) {
		KmsLogApp kmsLogApp = new KmsLogApp();
		String id = obj[0] == null ? "" : obj[0].toString();
		String targetId = obj[1] == null ? "" : obj[1].toString();
		String modelName = obj[2] == null ? "" : obj[2].toString();
		kmsLogApp.setFdId(id);
		kmsLogApp.setFdTargetId(targetId);
		kmsLogApp.setModelName(modelName);
		kmsLogApp.setFdOprateMethod(type);
		return kmsLogApp;
	}
}
