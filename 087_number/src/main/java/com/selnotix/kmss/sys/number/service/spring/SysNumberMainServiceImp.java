/*
 * Spring service for number rules (SysNumberMain), the flow records (SysNumberMainFlow) that hold
 * their running counters, and the mappings (SysNumberMainMapp) that link a business model to a
 * rule. Saving a rule follows a set order. It first settles which rule is the default for its
 * model name, in a separate transaction. It then stores the rule and creates or rewrites its flow
 * records from the rule's JSON fdContent. On add it also moves the old default's mappings to the
 * new rule. The JSON element list is flattened into ';'-ended strings of comma-joined key@@@value
 * pairs, and each counter's state is kept as a list of id/startNumber/virtualNumber/limitvalues
 * maps. The other methods answer lookups: the default rule, duplicate content, whether a flow has
 * a counter or a given limit, and raw column reads over JDBC.
 */
package com.selnotix.kmss.sys.number.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.number.forms.SysNumberMainForm;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.sys.number.util.NumberContentElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.transaction.TransactionStatus;

/**
 * fdDefaultFlag 0 marks the default rule and 1 a non-default one; the default lookups also require
 * fdTemplateFlag 0.
 */
public class SysNumberMainServiceImp extends BaseServiceImp implements
		ISysNumberMainService {

	private static final Logger logger = LoggerFactory.getLogger(SysNumberMainServiceImp.class);

	/**
	 * Order matters. The current default is read before updateDefaultTemplate demotes it, because
	 * afterwards its flag is 1 and getTemplateDefault would no longer match it.
	 * updateDefaultTemplate gets isUpdate false, so it leaves mappings alone; updateTemplateNumber
	 * moves them only after super.add and the flow record exist. The id from super.add is returned
	 * unchanged.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysNumberMain sysNumberMain = (SysNumberMain) modelObj;

		SysOrgPerson docCreator = UserUtil.getUser();
		// 操作人
		Date now = new Date();
		// 操作时间
		sysNumberMain.setDocCreator(docCreator);
		sysNumberMain.setDocCreateTime(now);
		sysNumberMain.setDocAlteror(docCreator);
		sysNumberMain.setDocAlterTime(now);
		// 修改默认模板
		SysNumberMain oldDefaultMain = (SysNumberMain) getTemplateDefault(sysNumberMain
						.getFdModelName());
		
		updateDefaultTemplate(sysNumberMain, false);
		String revalue = super.add(sysNumberMain);
		addSysNumberMainFlow(sysNumberMain);// 添加正在使用的流程信息
		updateTemplateNumber(oldDefaultMain, sysNumberMain);
		return revalue;
	}

	/**
	 * Unlike add, the default switch here also moves the old default's mappings (isUpdate true). A
	 * failure in updateDefaultTemplate is rethrown before super.update runs. updateOtherTemplate
	 * runs afterwards and swallows its own errors. updateSysNumberMainFlow then rewrites every
	 * flow record of the rule.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysNumberMain sysNumberMain = (SysNumberMain) modelObj;
		sysNumberMain.setDocAlteror(UserUtil.getUser());
		sysNumberMain.setDocAlterTime(new Date());
		
		// 修改默认模板
		updateDefaultTemplate(sysNumberMain, true);
		super.update(sysNumberMain);
		
		updateOtherTemplate(sysNumberMain, true);
		updateSysNumberMainFlow(sysNumberMain);
	}

	/**
	 * Returns mappings for the rule's model name that point at this rule or have fdType '0'. For
	 * example, rule R of model M matches a mapping (M, R, type 1) and also a mapping (M, other
	 * rule, type 0). Null input gives null, which callers treat like an empty list.
	 */
	private List getDefaultNumTemplate(SysNumberMain oldNumberMain)	throws Exception {
		if(oldNumberMain==null){ // 空了这里就返回，避免后面query 的参数空了会出异常
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("SysNumberMainMapp");
		String where = " sysNumberMainMapp.fdMainModelName=:fdMainModelName"
				+ " and (sysNumberMainMapp.fdNumber=:fdNumber or sysNumberMainMapp.fdType='0')";
		hqlInfo.setParameter("fdMainModelName", oldNumberMain.getFdModelName());
		hqlInfo.setParameter("fdNumber", oldNumberMain);
		hqlInfo.setWhereBlock(where);
		List<SysNumberMainMapp> list = findList(hqlInfo);
		return list;
	}
	
  /**
   * Acts only when the new rule is the default (flag 0). Each mapping of the old default is
   * pointed at the new rule and saved through the base update, so none of this class's
   * SysNumberMain logic runs for it. With no old default the lookup yields null and nothing
   * changes.
   */
  public void updateTemplateNumber(SysNumberMain oldNumberMain,
			SysNumberMain newNumberMain) throws Exception {
		if (newNumberMain.getFdDefaultFlag() == 0) { // 读取默认模板，如果存在，则把引用默认的相关mapp 引用 改成新建的
			List<SysNumberMainMapp> list = getDefaultNumTemplate(oldNumberMain);
			if ((list == null) || (list.isEmpty())) {
				return;
			}
			for (SysNumberMainMapp mapp : list) {
				logger.info("SysNumberMainMapp fdid:" + mapp.getFdId()
						+ "mainmodelid:" + oldNumberMain.getFdModelName()
						+ ",value:" + mapp.getFdNumber().getFdId());
				mapp.setFdNumber(newNumberMain);

				super.update(mapp);
			}
			return;
		}
		return;
	}

	/**
	 * Runs only for a default rule, in its own transaction; with isUpdate false that transaction
	 * holds just the query. Errors are logged and rolled back but not rethrown, so the caller
	 * carries on as if this step had succeeded.
	 */
	public void updateOtherTemplate(SysNumberMain sysNumberMain,
			boolean isUpdate) {
		// 修改默认模板
		TransactionStatus tStatus = null; // 步骤1，声明一个事务对象
		if (sysNumberMain.getFdDefaultFlag() == 0) { // 该模板为默认模板
			List<SysNumberMainMapp> list = null;
			try {
				tStatus = TransactionUtils.beginNewTransaction();// 步骤2，启动事务
				list = getDefaultNumTemplate(sysNumberMain);
				if ((isUpdate) && (list != null) && (!list.isEmpty())) {
					for (SysNumberMainMapp c : list) {
						// Type '0' keeps the mapping matched by getDefaultNumTemplate for this
						// model name even if its fdNumber later points elsewhere.
						c.setFdType("0");// 方式编号只能被默认方式引用
						super.update(c);
					}
				}
				TransactionUtils.getTransactionManager().commit(tStatus);// 步骤3，提交事务
			} catch (Exception e1) { // 步骤4，事务出现异常
				logger.error(e1.toString());
				e1.printStackTrace();
				if (tStatus != null) {
					TransactionUtils.getTransactionManager().rollback(tStatus); // 步骤5，回滚事务
				}
			}
		}
	}

	/**
	 * This runs in a new transaction that commits on its own. Errors are logged, rolled back and
	 * thrown to the caller.
	 */
	public void updateDefaultTemplate(SysNumberMain sysNumberMain,
			boolean isUpdate) {
		// 修改默认模板
		TransactionStatus tStatus = null; // 步骤1，声明一个事务对象
		// Only a default rule (flag 0) takes this path. Its reader list is emptied on the passed
		// object before the caller saves it.
		if (sysNumberMain.getFdDefaultFlag() == 0) {
			sysNumberMain.setAuthReaders(new ArrayList());
			SysNumberMain oldDefaultMain = null;
			List<SysNumberMainMapp> list = null;
			try {
				tStatus = TransactionUtils.beginNewTransaction();// 步骤2，启动事务
				// The lookup runs in the new transaction and sees committed rows. In add the new
				// rule is not stored yet, so this finds the previous default.
				oldDefaultMain = (SysNumberMain) getTemplateDefault(sysNumberMain.getFdModelName());
				list = getDefaultNumTemplate(oldDefaultMain);

				if (oldDefaultMain != null) {
					// If the stored default is this same rule, its flag stays as it is and it is
					// saved unchanged; otherwise it becomes non-default (1).
					if (!oldDefaultMain.getFdId().equals(sysNumberMain.getFdId())) {
						oldDefaultMain.setFdDefaultFlag(1); // 把原来的默认模板设置为 非默认
					}
					super.update(oldDefaultMain); // 这里不能用 update，否则就陷 死循环了。
					
					// Mappings are moved here only on update; add leaves them to
					// updateTemplateNumber, which runs once the new rule is stored.
					if ((isUpdate) && (list != null) && (!list.isEmpty())) {
						for (SysNumberMainMapp c : list) {
							logger.info("SysNumberMainMapp fdid:"+c.getFdId()+"mainmodelid:"+ oldDefaultMain.getFdModelName()+",value:"+c.getFdNumber().getFdId());
							c.setFdNumber(sysNumberMain);
							super.update(c);
						}
					}
				}
				TransactionUtils.getTransactionManager().commit(tStatus); // 步骤3，提交事务
			} catch (Exception e) {
				logger.error(e.toString());
				e.printStackTrace(); // 步骤4，事务出现异常
				if (tStatus != null) {
					TransactionUtils.getTransactionManager().rollback(tStatus); // 步骤5，回滚事务
				}
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Flow records refer to the rule through fdNumberMain, so they are deleted first and the rule
	 * after them.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		SysNumberMain sysNumberMain = (SysNumberMain) modelObj;
		deleteSysNumberMainFlow(sysNumberMain);// 删除其子流程信息
		super.delete(sysNumberMain);
	}

	/**
	 * Returns the first rule with fdTemplateFlag 0, fdDefaultFlag 0 and the given model name. The
	 * query has no ordering, so if several rules match, which one is returned is not fixed.
	 */
	@Override
	public IBaseModel getTemplateDefault(String modelName) throws Exception {
		String whereString = "fdTemplateFlag=:fdTemplateFlag and fdDefaultFlag=:fdDefaultFlag and fdModelName=:fdModelName";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("SysNumberMain");
		hqlInfo.setParameter("fdTemplateFlag", Integer.valueOf(0));
		hqlInfo.setParameter("fdDefaultFlag", Integer.valueOf(0));
		hqlInfo.setParameter("fdModelName", modelName);
		hqlInfo.setWhereBlock(whereString);
		return (IBaseModel) findFirstOne(hqlInfo);
	}

	/**
	 * Counts the rules that getTemplateDefault would match, returning 0 for a null or empty list;
	 * a count above 1 means more than one rule is flagged default for that model name.
	 */
	@Override
	public int getTemplateDefNums(String modelName)
			throws Exception {
		String whereString = "fdTemplateFlag=:fdTemplateFlag and fdDefaultFlag=:fdDefaultFlag and fdModelName=:fdModelName";
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("SysNumberMain");
		hqlInfo.setParameter("fdTemplateFlag", Integer.valueOf(0));
		hqlInfo.setParameter("fdDefaultFlag", Integer.valueOf(0));
		hqlInfo.setParameter("fdModelName", modelName);
		hqlInfo.setWhereBlock(whereString);
		List list = findList(hqlInfo);
		if ((list != null) && (list.size() > 0)) {
			return list.size();
		}
		return 0;
	}

	/**
	 * Plain delegation to the base lookup; getSysNumberMain goes through here.
	 */
	@Override
	public IBaseModel findByPrimaryKey(String id) throws Exception {
		return super.findByPrimaryKey(id);
	}

	private String SPLIT_STRING = "@@@";
	private String SPLIT_VALUE = "###";

	public void addSysNumberMainFlow(SysNumberMain sysNumber) throws Exception // 创建一个新的sysNumberMainFlow对象
	{
		String numberContent = sysNumber.getFdContent();
		String modelName = sysNumber.getFdModelName();

		JSONArray jsonArray = JSONArray.parseArray(numberContent);
		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder stringName = new StringBuilder();
		StringBuilder limitsBuilder = new StringBuilder();
		List numberContentList = new ArrayList();
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsono = (JSONObject) jsonArray.get(i);

			String type = (String) jsono.get("type");
			String id = (String) jsono.get("id");
			// The name is appended before the type is checked. An element of an unknown type, or
			// one whose ruleData throws a caught JSONException, still adds its name but nothing to
			// fdContentSimple.
			stringName.append(jsono.getString("name"));
			Map numberContentMap = new HashMap();
			if ("const".equals(type)) {
				try {
					String value = jsono.getJSONObject("ruleData").getString(
							"value");
					stringBuilder.append("type").append("@@@").append(type)
							.append(",").append("value").append("@@@")
							.append(value).append(";");
				} catch (JSONException e) {
					logger.error(e.toString());
				}

			} else if ("date".equals(type)) {
				try {
					String value = jsono.getJSONObject("ruleData").getString(
							"format");
					stringBuilder.append("type").append("@@@").append(type)
							.append(",").append("value").append("@@@")
							.append(value).append(";");
				} catch (JSONException e) {
					logger.error(e.toString());
				}

			} else if ("time".equals(type)) {
				try {
					String value = jsono.getJSONObject("ruleData").getString(
							"format");
					stringBuilder.append("type").append("@@@").append(type)
							.append(",").append("value").append("@@@")
							.append(value).append(";");
				} catch (JSONException e) {
					logger.error(e.toString());
				}

			} else if ("flow".equals(type)) {
				try {
					JSONObject data = jsono.getJSONObject("ruleData");
					// A flow element writes its settings in a fixed key order: id, type, len,
					// period, start, firstStart, step, for example
					// id@@@f1,type@@@flow,len@@@4,...,step@@@1;. After that it writes one
					// type@@@limits entry per area.
					stringBuilder.append("id").append("@@@").append(id)
							.append(",").append("type").append("@@@")
							.append(type).append(",").append("len")
							.append("@@@").append(data.getString("len"))
							.append(",").append("period").append("@@@")
							.append(data.getString("period")).append(",")
							.append("start").append("@@@")
							.append(data.getString("start")).append(",")
							.append("firstStart").append("@@@")
							.append(data.getString("firstStart")).append(",")
							.append("step").append("@@@")
							.append(data.getString("step")).append(";");

					JSONArray areaArray = data.getJSONArray("areas");
					StringBuilder sb = new StringBuilder();
					for (int n = 0; n < areaArray.size(); n++) {
						JSONObject areaObject = areaArray.getJSONObject(n);
						String area_id = areaObject.getString("id");
						String area_name = areaObject.getString("name");
						String area_selected = areaObject.getString("selected");

						stringBuilder.append("type").append("@@@")
								.append("limits").append(",").append("id")
								.append("@@@").append(area_id).append(",")
								.append("name").append("@@@").append(area_name)
								.append(",").append("selected").append("@@@")
								.append(area_selected).append(";");

						// Selected areas go both into sb, which becomes this element's
						// limitvalues, and into limitsBuilder, which gathers the selected ids of
						// every flow element for fdLimits.
						if ("true".equals(area_selected)) {
							limitsBuilder.append(area_id).append(",");
							sb.append(area_id).append(",");
						}
					}

					String limits = sb.toString();

					// The trailing comma is cut and the ids are wrapped in double quotes, so areas
					// a and b selected give "a,b". With no area selected the value is the word
					// null in quotes.
					if (StringUtil.isNotNull(limits)) {
						limits = "\""
								+ limits.substring(0, limits.length() - 1)
								+ "\"";
					} else {
						limits = "\"null\"";
					}
					numberContentMap.put("id", id);

					// virtualNumber -1 together with the configured start is the counter's initial
					// state; updateSysNumberMainFlow later compares new starts against this
					// startNumber.
					numberContentMap.put("virtualNumber", "-1");

					numberContentMap.put("startNumber", data.getString("start"));

					numberContentMap.put("limitvalues", limits);

					numberContentList.add(numberContentMap);

				} catch (JSONException e) {
					logger.error(e.toString());
				}

			} else if ("custom".equals(type)) {
				// Unlike the other types, a custom element is not wrapped in a try, so a
				// JSONException here ends the whole add.
				JSONObject data = jsono.getJSONObject("ruleData");
				stringBuilder.append("type").append("@@@").append(type)
						.append(",").append("isHidden").append("@@@")
						.append(data.getString("isHidden")).append(",")
						.append("value").append("@@@");

				String formula = data.getString("formulaID");
				// Semicolons become ### and commas become ~~~, so the formula cannot be split at
				// the element or pair separators; a;b,c is written as a###b~~~c.
				if ((formula.indexOf(";") == -1) && (formula.indexOf(",") == -1)) // 去除英文逗号
																					// 和分号
				{
					stringBuilder.append(formula).append(";");
				} else {
					stringBuilder
							.append(formula.replaceAll(";", "###").replace(",",
									"~~~")).append(";");
				}

			}
		}

		SysNumberMainFlow sysNumberMainFlow = new SysNumberMainFlow();
		sysNumberMainFlow.setFdContentSimple(stringBuilder.toString());
		sysNumberMainFlow.setFdNumberMain(sysNumber);
		sysNumberMainFlow.setFdModelName(modelName);
		// fdFlowNum -1 marks a counter that has not been used; the counter reset in
		// updateSysNumberMainFlow skips such records.
		sysNumberMainFlow.setFdFlowNum(Integer.valueOf(-1));
		sysNumberMainFlow.setFdVirtualNumberValue(stringName.toString());
		// The list is stored in its List/HashMap toString form, such as [{startNumber=1, id=f1,
		// virtualNumber=-1, limitvalues="a,b"}], with key order set by HashMap.
		sysNumberMainFlow.setFdFlowNumberContent(numberContentList.toString());
		// fdLimits is left unset when no area is selected in any flow element.
		if (limitsBuilder.length() > 0) {
			sysNumberMainFlow.setFdLimits(limitsBuilder.substring(0,
					limitsBuilder.length() - 1));
		}
		sysNumberMainFlow.setFdLimitsValue(null);
		sysNumberMainFlow.setFdBeforeGetDate(DateUtil.getDate(Integer
				.valueOf(0)));
		sysNumberMainFlowService.add(sysNumberMainFlow);
	}

	/**
	 * Collects the ids of every flow record that points at this rule and deletes them in one call
	 * to the flow service. Returns early when there are none.
	 */
	public void deleteSysNumberMainFlow(SysNumberMain sysNumber)
			throws Exception // 判断模板删除

	{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("SysNumberMainFlow");
		hqlInfo.setWhereBlock("fdNumberMain.fdId=:fdId");
		hqlInfo.setParameter("fdId", sysNumber.getFdId());
		List<SysNumberMainFlow> list = findList(hqlInfo);
		String[] ids = null;
		if ((list == null) || (list.size() <= 0)) {
			return;
		}
		int s = list.size();
		ids = new String[s];
		for (int n = 0; n < s; n++) {
			SysNumberMainFlow sysNumberMainFlow = list
					.get(n);
			ids[n] = sysNumberMainFlow.getFdId();
		}
		this.sysNumberMainFlowService.delete(ids);
	}

	/**
	 * Rewrites every flow record of an edited rule while keeping counter state the edit does not
	 * touch. Stored per-counter values are read from the first record, and the new fdContent is
	 * flattened as in addSysNumberMainFlow. Each record then gets the new content.
	 * fdFlowNumberContent and fdFlowNum change only where a start number or an area selection
	 * changed.
	 */
	public void updateSysNumberMainFlow(SysNumberMain sysNumber)
			throws Exception {
		String numberContent = sysNumber.getFdContent();
		String modelName = sysNumber.getFdModelName();
		boolean isExistFlow = false; // 是否存在流水号
		String flowStart = "";
		String firstFlowStart = null;
		JSONArray jsonArray = JSONArray.parseArray(numberContent);
		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder stringName = new StringBuilder();
		StringBuilder limitsBuilder = new StringBuilder();
		List numberContentList = new ArrayList();
		String contentClob = sysNumber.getFdContentClob();
		Map<String, String> oldFlowNumberContentMap = new HashMap();
		Map<String, String> oldFlowVirNumberContentMap = new HashMap();
		Map<String, String> oldFlowLimitValueMap = new HashMap();
		Map<String, String> oldContentClobMap = new HashMap();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("SysNumberMainFlow");
		hqlInfo.setWhereBlock("fdNumberMain.fdId=:fdId");
		hqlInfo.setParameter("fdId", sysNumber.getFdId());
		List<SysNumberMainFlow> listFlows = this.sysNumberMainFlowService
				.findList(hqlInfo);
		boolean oldVersion = false;
		Integer fdNumber = null;
		Map<String,String> flowStartsMap = new HashMap<String, String>();

		boolean isUpdateStartNumber = false;
		boolean isUpdateLimitValues = false;
		Map<String, String> updateLimitValues = new HashMap();
		// State is taken from the first record only: its flow starts, its counter fdFlowNum and
		// its per-rule content. A record without fdFlowNumberContent sets oldVersion, meaning no
		// per-rule start numbers are known.
		if ((listFlows != null) && (listFlows.size() > 0)) {
			SysNumberMainFlow sysNumberMainFlow = listFlows
					.get(0);
			String oldFlowNumberContent = sysNumberMainFlow
					.getFdFlowNumberContent();
			String oldContentClob = sysNumberMainFlow.getFdContentSimpleClob();
			flowStartsMap = getFlowStarts(oldContentClob);
			fdNumber = sysNumberMainFlow.getFdFlowNum();
			if (StringUtil.isNotNull(oldFlowNumberContent)) {
				net.sf.json.JSONArray jsonArr = net.sf.json.JSONArray.fromObject(oldFlowNumberContent);
				for (int j = 0; j < jsonArr.size(); j++) {
					net.sf.json.JSONObject json = (net.sf.json.JSONObject) jsonArr
							.get(j);
					String ruleId = String.valueOf(json.get("id"));
					String startNumber = String.valueOf(json
							.get("startNumber"));
					String virNumber = String.valueOf(json
							.get("virtualNumber"));
					String limitvalues = String.valueOf(json
							.get("limitvalues"));
					oldFlowNumberContentMap.put(ruleId, startNumber);
					// Quotes are added so the stored value matches the quoted limits built below
					// in the equality check, for example "a,b".
					oldFlowLimitValueMap.put(ruleId, "\"" + limitvalues + "\"");
					oldFlowVirNumberContentMap.put(ruleId, virNumber);
				}
			} else {
				oldVersion = true;
			}
		}
		// Each fdContentClob element stores firstStart under its id, and the second put replaces
		// the start. Only whether this map is empty is read, in the oldVersion branch.
		if (StringUtil.isNotNull(contentClob)) {
			JSONArray jsonArr = JSONArray.parseArray(contentClob);
			for (int j = 0; j < jsonArr.size(); j++) {
				JSONObject json =  (JSONObject) jsonArr.get(j);
				String _id = String.valueOf(json.get("id"));
				// For a missing ruleData, String.valueOf gives the text null. If that is parsed as
				// [null] the element is null, which the jsonRule check skips.
				String ruleData = String.valueOf(json.get("ruleData"));
				String ruleStart = null;
				String ruleFirstStart = null;
				if (StringUtil.isNotNull(ruleData)) {
					String formRuleData = "[" + ruleData + "]";
					JSONArray jsonRuleArr = JSONArray.parseArray(formRuleData);
					JSONObject jsonRule = (JSONObject) jsonRuleArr
							.get(0);
					if(jsonRule != null) {
						ruleStart = String.valueOf(jsonRule
								.get("start"));
						ruleFirstStart = String.valueOf(jsonRule
								.get("firstStart"));
					}
					
				}
				oldContentClobMap.put(_id, ruleStart);
				oldContentClobMap.put(_id, ruleFirstStart);
			}
		}
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsono = (JSONObject) jsonArray.get(i);

			String type = (String) jsono.get("type");
			String id = (String) jsono.get("id");
			stringName.append(jsono.getString("name"));
			Map numberContentMap = new HashMap();
			if ("const".equals(type)) {
				try {
					String value = jsono.getJSONObject("ruleData").getString(
							"value");
					stringBuilder.append("type").append("@@@").append(type)
							.append(",").append("value").append("@@@")
							.append(value).append(";");
				} catch (JSONException e) {
					logger.error(e.toString());
				}

			} else if ("date".equals(type)) {
				try {
					String value = jsono.getJSONObject("ruleData").getString(
							"format");
					stringBuilder.append("type").append("@@@").append(type)
							.append(",").append("value").append("@@@")
							.append(value).append(";");
				} catch (JSONException e) {
					logger.error(e.toString());
				}

			} else if ("time".equals(type)) {
				try {
					String value = jsono.getJSONObject("ruleData").getString(
							"format");
					stringBuilder.append("type").append("@@@").append(type)
							.append(",").append("value").append("@@@")
							.append(value).append(";");
				} catch (JSONException e) {
					logger.error(e.toString());
				}

			} else if ("flow".equals(type)) {
				try {
					JSONObject data = jsono.getJSONObject("ruleData");
					stringBuilder.append("id").append("@@@").append(id)
							.append(",").append("type").append("@@@")
							.append(type).append(",").append("len")
							.append("@@@").append(data.getString("len"))
							.append(",").append("period").append("@@@")
							.append(data.getString("period")).append(",")
							.append("start").append("@@@")
							.append(data.getString("start")).append(",")
							.append("firstStart").append("@@@")
							.append(data.getString("firstStart")).append(",")
							.append("step").append("@@@")
							.append(data.getString("step")).append(";");

					JSONArray areaArray = data.getJSONArray("areas");
					StringBuilder sb = new StringBuilder();
					for (int n = 0; n < areaArray.size(); n++) {
						JSONObject areaObject = areaArray.getJSONObject(n);
						String area_id = areaObject.getString("id");
						String area_name = areaObject.getString("name");
						String area_selected = areaObject.getString("selected");

						stringBuilder.append("type").append("@@@")
								.append("limits").append(",").append("id")
								.append("@@@").append(area_id).append(",")
								.append("name").append("@@@").append(area_name)
								.append(",").append("selected").append("@@@")
								.append(area_selected).append(";");

						if ("true".equals(area_selected)) {
							limitsBuilder.append(area_id).append(",");
							sb.append(area_id).append(",");
						}
					}

					String limits = sb.toString();

					if (StringUtil.isNotNull(limits)) {
						limits = "\""
								+ limits.substring(0, limits.length() - 1)
								+ "\"";
					} else {
						limits = "\"null\"";
					}

					// firstFlowStart keeps the start of the first flow element only; later flow
					// elements change flowStart but not it, and it drives the counter reset below.
					isExistFlow = true;
					flowStart = data.getString("start");
					if (firstFlowStart == null) {
						firstFlowStart = flowStart;
					}
					// A rule id without a stored startNumber is a new counter or oldVersion data.
					// It starts from the configured start (start 5 gives virtualNumber 4) and
					// marks the content for rewrite. A start that is not an integer throws
					// NumberFormatException, which the JSONException catch does not handle.
					String startNumber = oldFlowNumberContentMap
							.get(id);
					if ((startNumber == null) || ("".equals(startNumber))) {

						numberContentMap.put("id", id);
						numberContentMap.put("virtualNumber",
								Integer.valueOf(data.getString("start"))
										.intValue() - 1);
						numberContentMap.put("startNumber",
								data.getString("start"));
						isUpdateStartNumber = true;
						// For oldVersion data the record's counter carries over when this flow's
						// start equals the start stored in the old simple content. Stored start 1,
						// new start 1 and fdFlowNum 57 give virtualNumber 57 instead of 0.
						if(oldVersion && oldContentClobMap.size() > 0) {
							String oldStartValue = flowStartsMap.get(id);
							if((oldStartValue != null) && oldStartValue.equals(flowStart)) {
								numberContentMap.put("virtualNumber", fdNumber);
							}
						}

						numberContentMap.put("limitvalues", limits);
					} else {
						numberContentMap.put("id", id);
						numberContentMap.put("virtualNumber",
								oldFlowVirNumberContentMap.get(id));

						numberContentMap.put("startNumber",
								oldFlowNumberContentMap.get(id));

						numberContentMap.put("limitvalues",
								oldFlowLimitValueMap.get(id));

						String currValue = data.getString("start");
						String oldLimitValue = oldFlowLimitValueMap
								.get(id);

						Long currValueLong = null;

						if (logger.isDebugEnabled())
							logger.debug("当前的流水号值：" + currValue + ":::起始流水号："
									+ startNumber);
						if (StringUtil.isNotNull(currValue)) {
							currValueLong = Long.valueOf(currValue);
						}
						// A changed start restarts the counter: stored startNumber 1 and new start
						// 100 give virtualNumber 99 and startNumber 100. An empty new start keeps
						// the stored values.
						if ((currValueLong != null)
								&& (!Long.valueOf(startNumber).equals(
										currValueLong))) {
							numberContentMap.put("virtualNumber",
									Long.valueOf(currValue).longValue() - 1L);

							numberContentMap.put("startNumber", currValue);

							if (!isUpdateStartNumber) {
								isUpdateStartNumber = true;
							}

						}

						// New limits are recorded only when some area is selected and the quoted
						// selection differs from the stored one, for example stored "a" and new
						// "a,b". Clearing all areas never records a change here.
						if ((!"\"null\"".equals(limits))
								&& (!limits.equals(oldLimitValue))) {
							updateLimitValues.put(id, limits);
							if (!isUpdateLimitValues)
								isUpdateLimitValues = true;
						}
					}
					numberContentList.add(numberContentMap);
				} catch (JSONException e) {
					logger.error(e.toString());
				}
			} else if ("custom".equals(type)) {
				JSONObject data = jsono.getJSONObject("ruleData");
				stringBuilder.append("type").append("@@@").append(type)
						.append(",").append("isHidden").append("@@@")
						.append(data.getString("isHidden")).append(",")
						.append("value").append("@@@");

				String formula = data.getString("formulaID");
				if ((formula.indexOf(";") == -1) && (formula.indexOf(",") == -1)) {
					stringBuilder.append(formula).append(";");
				} else {
					stringBuilder
							.append(formula.replaceAll(";", "###").replace(",",
									"~~~")).append(";");
				}
			}
		}
		// Every record gets the same rebuilt fdContentSimple, names and fdLimits. Only fdFlowNum
		// can differ, because the reset test uses each record's own counter and stored start.
		for (SysNumberMainFlow sysNumberMainFlow : listFlows) {
			String oldContentClob = sysNumberMainFlow.getFdContentSimpleClob();
			String oldFlowStart = getFlowStart(oldContentClob);
			// The counter is reset only when fdContent has a flow element and this record has
			// already counted (not -1). The stored start must also differ from firstFlowStart,
			// which holds the start of the first flow element seen above. Example: a new start of
			// "100" gives fdFlowNum 99.
			if ((isExistFlow)
					&& (sysNumberMainFlow.getFdFlowNum() != -1)
					&& (!firstFlowStart.equals(oldFlowStart))) {
				sysNumberMainFlow.setFdFlowNum(Integer.valueOf(firstFlowStart)
						.intValue() - 1);
			}

			sysNumberMainFlow.setFdContentSimple(stringBuilder.toString());
			sysNumberMainFlow.setFdNumberMain(sysNumber);
			sysNumberMainFlow.setFdModelName(modelName);
			sysNumberMainFlow.setFdVirtualNumberValue(stringName.toString());
			// Without a changed start or a new counter, fdFlowNumberContent keeps its stored
			// value, so counters already in use stay untouched.
			if (isUpdateStartNumber) {
				sysNumberMainFlow.setFdFlowNumberContent(numberContentList
						.toString());
			}
			// This reads fdFlowNumberContent as it stands now, that is, after the start update
			// above if one happened. Entries without a limitvalues key are dropped. Entries whose
			// rule has no new limits are written back with only id, virtualNumber and startNumber.
			if (isUpdateLimitValues) {
				List fdNumberContentList = new ArrayList();
				String flowNumberContent = sysNumberMainFlow
						.getFdFlowNumberContent();
				net.sf.json.JSONArray jsonArr = net.sf.json.JSONArray.fromObject(flowNumberContent);
				for (int j = 0; j < jsonArr.size(); j++) {
					Map numberContentMap = new HashMap();
					net.sf.json.JSONObject json = (net.sf.json.JSONObject) jsonArr
							.get(j);
					if ((!json.isEmpty()) && (json.containsKey("limitvalues"))) {
						String ruleId = String.valueOf(json.get("id"));
						String startNumber = String.valueOf(json
								.get("startNumber"));
						String virNumber = String.valueOf(json
								.get("virtualNumber"));
						String limitvalues = String.valueOf(json
								.get("limitvalues"));

						String newLimitValues = updateLimitValues
								.get(ruleId);
						if ((newLimitValues != null)
								&& (!"".equals(newLimitValues))) {
							// Quotes are stripped for a substring test against the stored value.
							// Stored a,b with new a matches, so "a,b" is kept. Stored a with new
							// a,b does not match, so "a,b" from updateLimitValues is written.
							if (newLimitValues.contains("\"")) {
								newLimitValues = newLimitValues.substring(1,
										newLimitValues.length() - 1);
							}

							if (limitvalues.contains(newLimitValues)) {
								numberContentMap.put("limitvalues", "\""
										+ limitvalues + "\"");
							} else {
								numberContentMap.put("limitvalues",
										updateLimitValues.get(ruleId));
							}

						}

						numberContentMap.put("id", ruleId);
						numberContentMap.put("virtualNumber", virNumber);
						numberContentMap.put("startNumber", startNumber);
						fdNumberContentList.add(numberContentMap);
					}
				}
				sysNumberMainFlow.setFdFlowNumberContent(fdNumberContentList
						.toString());
			}
			// Unlike in add, fdLimits is cleared to null when no area is selected.
			if (limitsBuilder.length() > 0) {
				sysNumberMainFlow.setFdLimits(limitsBuilder.substring(0,
						limitsBuilder.length() - 1));
			} else {
				sysNumberMainFlow.setFdLimits(null);
			}
			sysNumberMainFlowService.update(sysNumberMainFlow);
		}
	}

	/**
	 * Returns the start of the first flow element the flow service's parser finds. Returns null
	 * for empty input, for content without a flow element, or for any exception.
	 */
	private String getFlowStart(String fdContentSimpleClob) {
		if (StringUtil.isNull(fdContentSimpleClob)) {
			return null;
		}
		try {
			NumberContentElement[] ele = sysNumberMainFlowService
					.getElements(fdContentSimpleClob);
			if (ele != null) {
				for (NumberContentElement e : ele) {
					if ("flow".equals(e.getType())) {
						return e.getStart();
					}
				}
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}
	
		/**
		 * Maps each flow element id to its start. Empty input gives an empty map; if an exception
		 * is thrown, the map is returned as built up to that point.
		 */
		private Map<String,String> getFlowStarts(String fdContentSimpleClob) {
			Map<String,String> flowStarts = new HashMap();
		if (StringUtil.isNull(fdContentSimpleClob)) {
			return flowStarts;
		}
		try {
			NumberContentElement[] ele = sysNumberMainFlowService
					.getElements(fdContentSimpleClob);
			if (ele != null) {
				for (NumberContentElement e : ele) {
					if ("flow".equals(e.getType())) {
						flowStarts.put(e.getId(), e.getStart());
					}
				}
			}
		} catch (Exception e) {
			return flowStarts;
		}

		return flowStarts;
	}

	public ISysNumberMainFlowService getSysNumberMainFlowService() {
		return sysNumberMainFlowService;
	}

	public void setSysNumberMainFlowService(
			ISysNumberMainFlowService sysNumberMainFlowService) {
		this.sysNumberMainFlowService = sysNumberMainFlowService;
	}

	@Override
	public IBaseModel getSysNumberMain(String fdId) throws Exception {
		return findByPrimaryKey(fdId);
	}

	/**
	 * Injected through the setter. All flow-related methods here call it, so it must be set before
	 * they run.
	 */
	private ISysNumberMainFlowService sysNumberMainFlowService = null;

	/**
	 * Returns "1" when another rule of the same model name already has this content, otherwise
	 * null; query errors also give null. The rule being edited (modelId) is excluded, and with a
	 * templateId so is the rule that template's mapping points to.
	 */
	@Override
	public String isExistsNumberRule(String modelId, String modelName, String fdContent, String templateId){
		if(StringUtil.isNull(fdContent)){
			return null;
		}
		HQLInfo info = null;
		List list = null;
		String extNumberId = null;
		// The mapping whose fdModelId is templateId names the rule already linked to that
		// template; its id becomes extNumberId.
		if(StringUtil.isNotNull(templateId)){ // 表示当前为扩展
			info = new HQLInfo();
			info.setModelName(SysNumberMainMapp.class.getName());
			info.setSelectBlock("sysNumberMainMapp.fdNumber.fdId");
			info.setWhereBlock("sysNumberMainMapp.fdMainModelName=:modelName and sysNumberMainMapp.fdModelId=:modelId");
			info.setParameter("modelId", templateId);
			info.setParameter("modelName", modelName);
			Object obj;
			try {
				obj = this.getBaseDao().findFirstOne(info);
				if(obj != null)
					extNumberId = (String)obj;
			} catch (Exception e) {
				logger.error("检测查询出错："+e);
				return null;
			}
		}
		info = new HQLInfo();
		info.setModelName(SysNumberMain.class.getName());
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append("sysNumberMain.fdModelName = :fdModelName ");
		if(StringUtil.isNotNull(modelId)){ 
			whereBlock.append("and sysNumberMain.fdId != :modelId ");
		}
		if(StringUtil.isNotNull(extNumberId)){  // 过滤拷贝流水号相同的编号
			whereBlock.append("and sysNumberMain.fdId != :extNumberId ");
		}
		info.setWhereBlock(whereBlock.toString());
		info.setParameter("fdModelName", modelName);
		if(StringUtil.isNotNull(modelId))
			info.setParameter("modelId", modelId);
		if(StringUtil.isNotNull(extNumberId))
			info.setParameter("extNumberId", extNumberId);
		try {
			list = this.getBaseDao().findList(info);
			if(list != null && list.size() > 0){
				// Each candidate is checked twice: first by exact case-insensitive text, then by
				// equality after clearIdInfo removes each element's top-level id. So
				// [{id:a,type:const}] matches [{id:b,type:const}]. Ids inside ruleData are still
				// compared, and element order matters.
				JSONArray content = clearIdInfo(fdContent);
				for(int i=0;i<list.size();i++){
					SysNumberMain main = (SysNumberMain) list.get(i);
					String tmpContent = main.getFdContent();
					if(fdContent.equalsIgnoreCase(tmpContent)){//比较是否完全一样，包含了list等的名字
						return "1";
					}
					JSONArray jsonObject = clearIdInfo(tmpContent);
					if(content.equals(jsonObject)){
						return "1";
					}					
				}
			}
		} catch (Exception e) {
			logger.error("检测查询出错："+e);
			return null;
		}
		return null;
	}
	
	/**
	 * Returns "1" when the rule's fdLimits contains limit as a plain substring; limits a1,b with
	 * limit a gives "1". Returns null when there is no flow record or no match.
	 */
	@Override
	public String validateFlowLimits(String mainId, String limit) throws Exception {
		SysNumberMainFlow flow = (SysNumberMainFlow) sysNumberMainFlowService.getSysNumberMainFlow(mainId, null);
		if(flow != null){ 
				String limits = flow.getFdLimits();
				if(limits != null && limits.indexOf(limit)>-1){
					return "1";
				}
		}
		return null;
	}

	/**
	 * Returns "1" if the rule's flow record has a flow element in its simple content. Otherwise
	 * returns "0", including when no flow record exists or parsing yields nothing.
	 */
	@Override
	public String validateFlowStart(String mainId) throws Exception {
		SysNumberMainFlow flow = (SysNumberMainFlow) sysNumberMainFlowService
				.getSysNumberMainFlow(mainId, null);
		if (flow != null) {
			NumberContentElement[] ele = sysNumberMainFlowService
					.getElements(flow.getFdContentSimpleClob());
			if (ele != null) {
				for (NumberContentElement e : ele) {
					if ("flow".equals(e.getType())) {
						return "1";
					}
				}
				return "0";
			}
		}
		return "0";		
	}
	
	/**
	 * Parses content and removes each element's top-level id key, leaving nested ids in place.
	 * Returns null for empty content, and also for content that fails to parse, which is logged as
	 * a warning.
	 */
	private JSONArray clearIdInfo(String content){ // 除去客户端id信息的ruledata
		if(StringUtil.isNull(content)){
			return null;
		}
		JSONArray jsonArr = null;
		try{
			jsonArr = JSONArray.parseArray(content);
			for (int i = 0; i < jsonArr.size(); i++) {
				JSONObject array_element = (JSONObject) jsonArr.get(i);
				array_element.remove("id");			
			}	
			return jsonArr; 
		}catch(Exception e){ // 里面会出JSON解析的异常
			logger.warn("编号重复校验过程出错,请查看数据格式是否准确:content:"+content,e);
		}
		return null;
	}

	/**
	 * Reads fd_content straight from the table over a JDBC connection from the dataSource bean,
	 * bypassing the DAO. Returns the first row's value, or null for an empty id, no row, or any
	 * error. The statement and connection are closed in finally.
	 */
	@Override
	public String getMainFdContent(String fdId) {
		if(StringUtil.isNull(fdId)){
			return null;
		}
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			conn = dataSource.getConnection();
			ps = conn.prepareStatement("select fd_content as fdcontent from sys_number_main where fd_id=?");
			ps.setString(1, fdId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				return rs.getString("fdcontent");
			}
			return null;
		}catch(Exception e){
			return null;
		}finally{
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}
	}

	/**
	 * Same approach as getMainFdContent, but reads fd_content_simple of a flow record by that
	 * record's own id.
	 */
	@Override
	public String getMainFlowFdContentSimple(String fdId) {
		if(StringUtil.isNull(fdId)){
			return null;
		}
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			conn = dataSource.getConnection();
			ps = conn.prepareStatement("select fd_content_simple as fdcontentsimple from sys_number_main_flow where fd_id=?");
			ps.setString(1, fdId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				return rs.getString("fdcontentsimple");
			}
			return null;
		}catch(Exception e){
			return null;
		}finally{
			JdbcUtils.closeStatement(ps);
			JdbcUtils.closeConnection(conn);
		}		
	}

	/**
	 * Appends the suffix 的拷贝 (copy) to the name on every model-to-form conversion made through
	 * this service, so a form built here starts as a copy of the rule.
	 */
	@Override
	public IExtendForm cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		SysNumberMainForm mainForm =(SysNumberMainForm) super.cloneModelToForm(form, model, requestContext);
		mainForm.setFdName(mainForm.getFdName()+"的拷贝");
		return mainForm;
	}

}
