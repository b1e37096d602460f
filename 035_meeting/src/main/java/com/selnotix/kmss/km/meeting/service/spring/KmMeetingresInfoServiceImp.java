/*
 * Manages meeting resource records and the equipment contents attached to each of them. When a
 * record is turned into a form, the base class fills the form first, then an equipment list is
 * merged in. A form in "add" mode gets a fresh list of every equipment record. Any other mode
 * keeps the rows already on the form and adds the equipment not yet listed. Deleting a record also
 * deletes its contents rows through the injected contents service. A separate migration copies
 * categories, permissions, records, items, contents and workflow templates from the km_resource
 * tables into the meeting resource tables with native SQL chosen by the Hibernate dialect.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.meeting.MeetingConstant;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresInfoContainsForm;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresInfoForm;
import com.selnotix.kmss.km.meeting.forms.KmMeetingresSelectForm;
import com.selnotix.kmss.km.meeting.model.KmMeetingresConfig;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfoContains;
import com.selnotix.kmss.km.meeting.model.KmMeetingresMain;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresInfoContainsService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresInfoService;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresMeetingItemService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 会议资源库信息业务接口实现
 */
public class KmMeetingresInfoServiceImp extends BaseServiceImp implements
		IKmMeetingresInfoService {

	/**
	 * Injected through the setter below and handed out by the getter; no method shown here calls
	 * it.
	 */
	private IKmMeetingresMeetingItemService kmMeetingresMeetingItemService;

	/**
	 * Must be injected before delete runs, since delete uses it both to find and to remove the
	 * contents rows of a resource.
	 */
	private IKmMeetingresInfoContainsService kmMeetingresInfoContainsService;

	/**
	 * Pads a number to at least three digits: 7 becomes "007", 42 becomes "042", and 123 or 1234
	 * stay as they are. A negative value takes the first branch, so -5 becomes "00-5".
	 */
	private String formatNumber(long number) {
		StringBuffer buffer = new StringBuffer();
		if (number < 10)
			buffer.append("00");
		else if (number < 100)
			buffer.append("0");
		buffer.append(number);
		return buffer.toString();
	}

	/**
	 * Only the exact string "add" takes the fresh-list path. Every other method value, null
	 * included, takes the edit path, which needs the form to already hold a non-null contents
	 * list.
	 */
	@Override
	public void appendKmMeetingresInfoContainsForm(
			KmMeetingresInfoForm kmMeetingresInfoForm) throws Exception {
		if ("add".equals(kmMeetingresInfoForm.getMethod())) {
			appendResourceByAdd(kmMeetingresInfoForm);
		} else {
			appendResourceByEdit(kmMeetingresInfoForm);
		}
	}

	/**
	 * Builds a new list with one row for each equipment record returned, in fdOrder order. Each
	 * row gets capability "0", and the list replaces whatever the form held before, so no earlier
	 * capability values survive.
	 */
	private void appendResourceByAdd(KmMeetingresInfoForm kmMeetingresInfoForm)
			throws Exception {
		HQLInfo hql = new HQLInfo();
		// The constant is joined straight into the HQL text, so its literal value is what gets
		// compared with fdMeetingResource.
		hql.setWhereBlock("kmMeetingresInfo.fdMeetingResource ="
				+ MeetingConstant.MEETING_RESOURCE_TYPE_EQUIP);
		/* 排序号 */
		hql.setOrderBy("kmMeetingresInfo.fdOrder");
		// The area check flag is set on this query, as on the other equipment queries in this
		// class, so findList applies it before results come back.
		hql.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
				SysAuthConstant.AreaCheck.YES);
		// Any exception from findList leaves the form untouched, because the list is only set at
		// the end.
		List<KmMeetingresInfo> list = findList(hql);
		List<KmMeetingresInfoContainsForm> containsList = new ArrayList<KmMeetingresInfoContainsForm>();
		for (KmMeetingresInfo kmMeetingresInfo : list) {
			KmMeetingresInfoContainsForm containsForm = new KmMeetingresInfoContainsForm();
			containsForm.setFdEquipId(kmMeetingresInfo.getFdId());
			containsForm.setFdEquipName(kmMeetingresInfo.getFdName());
			containsForm.setFdCapability("0");
			containsList.add(containsForm);
		}
		kmMeetingresInfoForm.setFdInfoContainFormList(containsList);
	}

	/**
	 * Keeps the rows already on the form, which carry the stored capabilities, and appends a
	 * capability "0" row for each equipment record not yet referenced. The result lists every
	 * equipment record once. A null contents list on the form throws a NullPointerException at the
	 * loop below.
	 */
	private void appendResourceByEdit(KmMeetingresInfoForm kmMeetingresInfoForm)
			throws Exception {
		HQLInfo hql = new HQLInfo();
		/* 排序号 */	
		hql.setOrderBy("kmMeetingresInfo.fdOrder");
		hql.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
				SysAuthConstant.AreaCheck.YES);
		List<KmMeetingresInfoContainsForm> containsList = kmMeetingresInfoForm
				.getFdInfoContainFormList();
		// Collects the equipment ids already present on the form so that the query can exclude
		// them.
		List<String> logicInList = new ArrayList();
		for (KmMeetingresInfoContainsForm tempForm : containsList) {
			logicInList.add(tempForm.getFdEquipId());
		}
		// 补充单据中没有引用到的资源
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append("kmMeetingresInfo.fdMeetingResource ="
				+ MeetingConstant.MEETING_RESOURCE_TYPE_EQUIP);
		// The "not in" clause is added only when ids exist, since an empty "in ()" list would not
		// parse. With two ids the clause becomes " and fdId not in (:equipId0,:equipId1)", and
		// each id is bound as its own named parameter.
		if (!logicInList.isEmpty()) {
			whereBlock.append(" and fdId not in (");
			for (int i = 0; i < logicInList.size(); i++) {
				if (i > 0) {
					whereBlock.append(",");
				}
				whereBlock.append(":equipId").append(i);
				// Binding by parameter keeps id text out of the query string. Parameter names are
				// numbered in the same order as the placeholders they match.
				hql.setParameter("equipId" + i, logicInList.get(i));
			}
			whereBlock.append(")");
		}
		hql.setWhereBlock(whereBlock.toString());
		// Returns only the equipment records the form lacks. They are appended after the existing
		// rows, so the stored rows come first and the additions follow in fdOrder order.
		List<KmMeetingresInfo> list = findList(hql);
		for (KmMeetingresInfo kmMeetingresInfo : list) {
			KmMeetingresInfoContainsForm containsForm = new KmMeetingresInfoContainsForm();
			containsForm.setFdEquipId(kmMeetingresInfo.getFdId());
			containsForm.setFdEquipName(kmMeetingresInfo.getFdName());
			containsForm.setFdCapability("0");
			containsList.add(containsForm);
		}
		// The same list object that was read from the form is extended and then set back on the
		// form.
		kmMeetingresInfoForm.setFdInfoContainFormList(containsList);
	}

	/**
	 * 构造获取表单的Model时，主表中字段在子表单中的查询Id字符串
	 * 
	 * @param idsList
	 *            要构造入数据库的ID字符串的id列表
	 * @return 构造后的返回有ID的一串字符串，格式为:('id1','id2','id3')
	 */
	private static String buildModelIds(List<String> idsList) {
		// Null and empty input both return null rather than "()".
		if ((idsList == null) || idsList.isEmpty()) {
			return null;
		}
		StringBuffer rtnVal = new StringBuffer();
		rtnVal.append("(");
		// Each id is wrapped in single quotes, and a comma goes between ids but not after the last
		// one. ["a","b"] gives "('a','b')" and ["a"] gives "('a')".
		for (int i = 0; i < idsList.size(); i++) {
			rtnVal.append("'").append(idsList.get(i));
			if (i != idsList.size() - 1) {
				rtnVal.append("',");
			} else {
				rtnVal.append("'");
			}
		}
		rtnVal.append(")");
		return rtnVal.toString();
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// The cast assumes the model is a meeting resource record; any other model type throws
		// ClassCastException.
		KmMeetingresInfo info = (KmMeetingresInfo) modelObj;
		HQLInfo hql = new HQLInfo();
		// Finds the contents rows whose fdResourceInfo points at this record. The query runs
		// before the record itself is deleted.
		hql.setWhereBlock("fdResourceInfo.fdId=:fdInfoId");
		hql.setParameter("fdInfoId", modelObj.getFdId());
		List<IBaseModel> containsList = kmMeetingresInfoContainsService.findList(hql);
		// The base delete runs before the contents rows are removed. If it throws, no contents
		// rows are deleted.
		super.delete(modelObj);
		// The loop runs when the resource type is "1" or when rows were found. In both cases it
		// only visits the rows found above, so an empty result deletes nothing more.
		if ("1".equals(info.getFdMeetingResource())||!containsList.isEmpty()) {
			for (IBaseModel contain :containsList) {
				kmMeetingresInfoContainsService.delete(contain);
			}
		}
	}

	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// Base conversion copies the model fields, including the stored contents list, before the
		// equipment rows are merged. That is why the edit path sees the saved rows.
		KmMeetingresInfoForm kmMeetingresInfoForm = (KmMeetingresInfoForm) super.convertModelToForm(
				form, model, requestContext);
		// For any form method other than "add", this relies on the base conversion having set a
		// non-null contents list.
		appendKmMeetingresInfoContainsForm(kmMeetingresInfoForm);
		return kmMeetingresInfoForm;
	}

	public IKmMeetingresMeetingItemService getKmMeetingresMeetingItemService() {
		return kmMeetingresMeetingItemService;
	}

	public void setKmMeetingresMeetingItemService(
			IKmMeetingresMeetingItemService kmMeetingresMeetingItemService) {
		this.kmMeetingresMeetingItemService = kmMeetingresMeetingItemService;
	}

	/**
	 * Setter used for injection; delete depends on this field being set.
	 */
	public void setKmMeetingresInfoContainsService(
			IKmMeetingresInfoContainsService kmMeetingresInfoContainsService) {
		this.kmMeetingresInfoContainsService = kmMeetingresInfoContainsService;
	}

	@SuppressWarnings("unchecked")
	public boolean getValue(String categoryId) throws Exception {

		// 初始化未起草 已起草 未审批对应的字符串
		String unDraw = "";
		String Draw = "";
		String UnApprove = "";
		StringBuffer sb = new StringBuffer();
		String statusStr = "";
		// 查看系统配置中单据的哪些状态可用
		KmMeetingresConfig kmMeetingresConfig = new KmMeetingresConfig();
		// 判断是否有未起草
		if ("true".equals(kmMeetingresConfig.getUnDraw())) {
			// Status codes are appended in the order 30, 31, 20, each followed by a comma, and
			// only for flags whose value is exactly "true".
			sb.append("30,");
		}
		// 判断是否有已起草
		if ("true".equals(kmMeetingresConfig.getDraw())) {
			sb.append("31,");
		}
		// 判断是否有未审批
		if ("true".equals(kmMeetingresConfig.getUnApprove())) {
			sb.append("20,");
		}
		sb.append("|");
		statusStr = sb.toString().replaceAll(",|", "");
		// 根据分类名Id获得资源信息List
		String whereBlock = "kmMeetingres.docCategory.fdId='"
				+ (categoryId == null ? null : categoryId.replace("'", "''"))
				+ "'";
		// Goes through the base DAO with no ordering. Each result is cast to KmMeetingresInfo in
		// the loop below.
		List ResourceInfoList = this.getBaseDao().findList(whereBlock, null);
		// 装载资源信息的状态
		// 查询条件
		HQLInfo info = new HQLInfo();
		// This HQLInfo is built with a status list and the current time as the start-time bound.
		info.setWhereBlock("(kmMeetingresMain.docStatus in(:status)) and kmMeetingresMain.fdStartTime<:d1");
		info.setParameter("status", statusStr);
		info.setParameter("d1", new Date());
		List StatusList = new ArrayList();
		// Collects the docStatus of every main record linked to every resource found, into one
		// flat list. A resource with a null main list throws a NullPointerException here.
		for (int i = 0; i < ResourceInfoList.size(); i++) {
			KmMeetingresInfo kmMeetingresInfo = (KmMeetingresInfo) ResourceInfoList
					.get(i);
			List kmMeetingresMainList = kmMeetingresInfo.getFdResourceMains();
			for (int j = 0; j < kmMeetingresMainList.size(); j++) {
				StatusList.add(((KmMeetingresMain) kmMeetingresMainList.get(j))
						.getDocStatus());
			}
		}
		// The method returns false whenever the queries above complete; any exception they throw
		// propagates to the caller.
		return false;
	}

	/**
	 * Uses the same equipment query as the add path but fills a selection form, and leaves
	 * capability unset on each row.
	 */
	@Override
	public void appendSelInfoContainForm(
			KmMeetingresSelectForm kmMeetingresSelectForm) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("kmMeetingresInfo.fdMeetingResource ="
				+ MeetingConstant.MEETING_RESOURCE_TYPE_EQUIP);
		/* 排序号 */
		hql.setOrderBy("kmMeetingresInfo.fdOrder");
		hql.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
				SysAuthConstant.AreaCheck.YES);
		List<KmMeetingresInfo> list = findList(hql);
		List<KmMeetingresInfoContainsForm> containsList = new ArrayList<KmMeetingresInfoContainsForm>();
		// Rows keep the fdOrder order of the query. The list always replaces any list the
		// selection form held before.
		for (int i=0;i<list.size();i++) {
			KmMeetingresInfo kmMeetingresInfo = list.get(i);
			KmMeetingresInfoContainsForm containsForm = new KmMeetingresInfoContainsForm();
			containsForm.setFdEquipId(kmMeetingresInfo.getFdId());
			containsForm.setFdEquipName(kmMeetingresInfo.getFdName());
			containsList.add(containsForm);
		}
		kmMeetingresSelectForm.setFdInfoContainFormList(containsList);
	}

	/**
	 * Loads the record by id and lists each contents row whose capability is not zero as {fdName,
	 * fdNumber}, for example {"fdItems":[{"fdName":"Chair","fdNumber":12}]}. With no contents, or
	 * only zero-capability ones, the result is {"fdItems":[]}.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public JSONObject loadEquipInfo(String fdResourceId) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		// The record must exist, because the result is dereferenced without a null check.
		KmMeetingresInfo kmMeetingresInfo = (KmMeetingresInfo) this.findByPrimaryKey(fdResourceId);
		if (kmMeetingresInfo.getFdInfoContains()!=null) {
			for (int i = 0;i<kmMeetingresInfo.getFdInfoContains().size();i++)  {
				JSONObject jsonTemp = new JSONObject();
				KmMeetingresInfoContains contains = (KmMeetingresInfoContains)kmMeetingresInfo.getFdInfoContains().get(i);
				// A null capability throws a NullPointerException at longValue. Zero-capability
				// rows are skipped, so the output holds only equipment actually present.
				if (contains.getFdCapability().longValue()!=0L) {
					// The name comes from the linked equipment item, so every contents row needs a
					// non-null item.
					jsonTemp.put("fdName", contains.getFdResourceMeetingEquip().getFdName());
					jsonTemp.put("fdNumber", contains.getFdCapability());
					jsonArray.add(jsonTemp);
				
				}
			}
		}
		jsonObject.put("fdItems", jsonArray);
		return jsonObject;
	}

	/**
	 * 	将原资源模块(km_resource)的目录、资源、权限、流程数据迁移到会议资源库，
	 * 	并删除会议主表 fd_hold_place 上的外键约束
	 */
	@SuppressWarnings("unchecked") 
	@Override
	public void updateResource() throws Exception {
		String sql  = null;
		// The dialect setting must be present, or toLowerCase throws. Branches are picked by
		// substring, so a value such as "org.hibernate.dialect.oracle10gdialect" takes the Oracle
		// branch.
		String dbType = ResourceUtil.getKmssConfigString(
		                "hibernate.dialect").toLowerCase();
		 // Flushes pending Hibernate changes so that the native statements below see the current
		 // table contents.
		 this.getBaseDao().getHibernateSession().flush();
		// Every branch follows the same order. Categories are copied first so that the permission
		// copies can join on the new category ids. Then come records, items, record permissions,
		// contents and workflow templates, then the category rewrite, and last the foreign-key
		// drop on km_meeting_main.fd_hold_place.
		if(dbType.indexOf("oracle") > -1 ){
		//同步目录
	   		sql = "insert into sys_category_main " +
	   				"(fd_id,fd_name,fd_hierarchy_id,fd_order,fd_model_name,doc_create_time,doc_alter_time,fd_isinherit_maintainer,fd_isinherit_user,auth_reader_flag,doc_creator_id,doc_alteror_id,fd_org_tree_id,fd_parent_id) " +
	   				"select substr(fd_id,2,length(fd_id))||'1',fd_name,'x'||substr(fd_id,2,length(fd_id))||'1x',fd_order,'com.selnotix.kmss.km.meeting.model.KmMeetingresInfo',doc_create_time,doc_alter_time,fd_isinherit_maintainer,fd_isinherit_user,auth_reader_flag,doc_creator_id,doc_alteror_id,fd_org_tree_id,null " +
	   				"from sys_category_main where fd_model_name='com.selnotix.kmss.km.resource.model.KmResourceInfo'";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		// Copies the category permission rows with the same id rule. The join on
	   		// sys_category_main under the meeting model name keeps only rows whose rewritten id
	   		// matches a category that exists for that model. The five statements that follow
	   		// repeat this pattern for the other permission tables.
	   		sql = "insert into sys_category_main_aeditor (fd_category_id,auth_all_editor_id) " +
	   				"select substr(t.fd_category_id,2,length(fd_category_id))||'1',t.auth_all_editor_id " +
	   				"from sys_category_main_aeditor t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
	   				"and substr(t.fd_category_id,2,length(fd_category_id))||'1'=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into sys_category_main_areaders (fd_category_id,auth_all_reader_id) " +
	   				"select substr(t.fd_category_id,2,length(fd_category_id))||'1',t.auth_all_reader_id " +
	   				"from sys_category_main_areaders t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
	   				"and substr(t.fd_category_id,2,length(fd_category_id))||'1'=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into sys_category_main_editor (fd_category_id,auth_editor_id) " +
	   				"select substr(t.fd_category_id,2,length(fd_category_id))||'1',t.auth_editor_id " +
	   				"from sys_category_main_editor t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
	   				"and substr(t.fd_category_id,2,length(fd_category_id))||'1'=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into sys_category_main_oeditor (fd_category_id,auth_other_editor_id) " +
	   				"select substr(t.fd_category_id,2,length(fd_category_id))||'1',t.auth_other_editor_id " +
	   				"from sys_category_main_oeditor t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
	   				"and substr(t.fd_category_id,2,length(fd_category_id))||'1'=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into sys_category_main_oreader (fd_category_id,auth_other_reader_id) " +
	   				"select substr(t.fd_category_id,2,length(fd_category_id))||'1',t.auth_other_reader_id " +
	   				"from sys_category_main_oreader t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
	   				"and substr(t.fd_category_id,2,length(fd_category_id))||'1'=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into sys_category_main_reader (fd_category_id,auth_reader_id) " +
	   				"select substr(t.fd_category_id,2,length(fd_category_id))||'1',t.auth_reader_id " +
	   				"from sys_category_main_reader t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
	   				"and substr(t.fd_category_id,2,length(fd_category_id))||'1'=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
		//同步主表
	   		sql ="Insert into km_meetingres_info(fd_id, fd_name, fd_meeting_resource,doc_status,fd_order,fd_resource_no,doc_create_time,fd_telepho_number,fd_resource_detail,auth_reader_flag,fd_last_modified_time,doc_category_id,doc_creator_id) "+
			"select fd_id, fd_name, fd_meeting_resource,doc_status,fd_order,fd_resource_no,doc_create_time,fd_telepho_number,fd_resource_detail,auth_reader_flag,fd_last_modified_time,doc_category_id,doc_creator_id from km_resource_info";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
		//同步附表
	   		sql = "insert into km_meetingres_meeting_item (fd_id,fd_name,fd_category) "+
			"SELECT fd_id,fd_name,fd_category from km_resource_meeting_item";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   	//点对点权限
	   		sql = "insert into km_meetingres_info_aeditor (fd_info_id,auth_all_editor_id) "+
			"select fd_info_id,auth_all_editor_id from km_resource_info_aeditor";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_areader (fd_info_id,auth_all_reader_id) "+
			"select fd_info_id,auth_all_reader_id from km_resource_info_areader";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_editor (fd_info_id,auth_editor_id) "+
			"select fd_info_id,auth_editor_id from km_resource_info_editor";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_keeper (fd_info_id,fd_keeper_id) "+
			"select fd_info_id,fd_keeper_id from km_resource_info_keeper";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_oeditor (fd_info_id,auth_other_editor_id) "+
			"select fd_info_id,auth_other_editor_id from km_resource_info_oeditor";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_oreader (fd_info_id,auth_other_reader_id) "+
			"select fd_info_id,auth_other_reader_id from km_resource_info_oreader";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_reader (fd_info_id,auth_reader_id) "+
			"select fd_info_id,auth_reader_id from km_resource_info_reader";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		
	   		// Contents rows keep fd_item_id and fd_info_id, which link them to the items and
	   		// records copied above.
	   		sql = "insert into km_meetingres_info_contains (fd_id,fd_boolean,fd_capability,fd_item_id,fd_info_id) "+
			"select fd_id,fd_boolean,fd_capability,fd_item_id,fd_info_id from km_resource_info_contains";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   	//同步流程
	   		sql = "insert into sys_wf_template (fd_id,fd_flow_content,fd_model_name,fd_model_id,fd_key,fd_type,fd_create_time,fd_common_id,fd_creator_id) " +
	   				"select substr(fd_id,2,length(fd_id))||'1',fd_flow_content,'com.selnotix.kmss.km.meeting.model.KmMeetingresInfo',fd_model_id,'meetingRes',fd_type,fd_create_time,fd_common_id,fd_creator_id " +
	   				"from sys_wf_template where fd_model_name='com.selnotix.kmss.km.resource.model.KmResourceInfo' and fd_key='mainResource'";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   	//更新doc_category_id
	   		sql  = "update km_meetingres_info set doc_category_id=substr(doc_category_id,2,length(doc_category_id))||'1' where fd_id in (select fd_id from km_resource_info)";
	   		// This must come after the info insert. It rewrites doc_category_id on every row of
	   		// km_meetingres_info copied from km_resource_info with the same rule, so "abcd" becomes
	   		// "bcd1" and matches the copied category ids. Each run of the method shifts those rows once more.
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		//删除会议主表fd_hold_place上的外键约束
	   		sql = "SELECT cu.constraint_name FROM user_cons_columns cu,user_constraints au WHERE cu.constraint_name = au.constraint_name AND au.constraint_type = 'R' AND au.table_name ='KM_MEETING_MAIN' AND cu.column_name='FD_HOLD_PLACE'";
	   		List<String> FKnames= this.getBaseDao().getHibernateSession().createSQLQuery(sql).list();
	   		if(FKnames.size()>0){
	   			for(String FKname:FKnames){
	   				// Each constraint name found is dropped in turn; a failure on any drop stops
	   				// the rest.
	   				this.getBaseDao().getHibernateSession().createSQLQuery("alter table km_meeting_main  drop constraint "+FKname).executeUpdate();
	   			}
	   		}
	   		this.getBaseDao().getHibernateSession().flush();
		
		}else if(dbType.indexOf("mysql") > -1 ){
		//同步目录
	   		sql = "insert into sys_category_main (fd_id,fd_name,fd_hierarchy_id,fd_order,fd_model_name,doc_create_time,doc_alter_time,fd_isinherit_maintainer,fd_isinherit_user,auth_reader_flag,doc_creator_id,doc_alteror_id,fd_org_tree_id,fd_parent_id)  "+
			"select concat(substr(fd_id,2),'1'),fd_name,concat('x',substr(fd_id,2),'1x'),fd_order,'com.selnotix.kmss.km.meeting.model.KmMeetingresInfo',doc_create_time,doc_alter_time,fd_isinherit_maintainer,fd_isinherit_user,auth_reader_flag,doc_creator_id,doc_alteror_id,fd_org_tree_id,null "+
	   				"from sys_category_main  where fd_model_name='com.selnotix.kmss.km.resource.model.KmResourceInfo'";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into sys_category_main_aeditor (fd_category_id,auth_all_editor_id) "+
			"select concat(substr(t.fd_category_id,2),'1'),t.auth_all_editor_id from sys_category_main_aeditor t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' "+
			"and concat(substr(t.fd_category_id,2),'1')=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into sys_category_main_areaders (fd_category_id,auth_all_reader_id) "+
			"select concat(substr(t.fd_category_id,2),'1'),t.auth_all_reader_id from sys_category_main_areaders t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' "+
			"and concat(substr(t.fd_category_id,2),'1')=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into sys_category_main_editor (fd_category_id,auth_editor_id) "+
			"select concat(substr(t.fd_category_id,2),'1'),t.auth_editor_id from sys_category_main_editor t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' "+
			"and concat(substr(t.fd_category_id,2),'1')=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into sys_category_main_oeditor (fd_category_id,auth_other_editor_id) "+
			"select concat(substr(t.fd_category_id,2),'1'),t.auth_other_editor_id from sys_category_main_oeditor t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' "+
			"and concat(substr(t.fd_category_id,2),'1')=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into sys_category_main_oreader (fd_category_id,auth_other_reader_id) "+
			"select concat(substr(t.fd_category_id,2),'1'),t.auth_other_reader_id from sys_category_main_oreader t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' "+
			"and concat(substr(t.fd_category_id,2),'1')=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into sys_category_main_reader (fd_category_id,auth_reader_id) "+
			"select concat(substr(t.fd_category_id,2),'1'),t.auth_reader_id from sys_category_main_reader t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' "+
			"and concat(substr(t.fd_category_id,2),'1')=main.fd_id";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
		//同步主表
	   		sql ="Insert into km_meetingres_info(fd_id, fd_name, fd_meeting_resource,doc_status,fd_order,fd_resource_no,doc_create_time,fd_telepho_number,fd_resource_detail,auth_reader_flag,fd_last_modified_time,doc_category_id,doc_creator_id) "+
			"select fd_id, fd_name, fd_meeting_resource,doc_status,fd_order,fd_resource_no,doc_create_time,fd_telepho_number,fd_resource_detail,auth_reader_flag,fd_last_modified_time,doc_category_id,doc_creator_id from km_resource_info";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
		//同步附表
	   		sql = "insert into km_meetingres_meeting_item (fd_id,fd_name,fd_category) "+
			"SELECT fd_id,fd_name,fd_category from km_resource_meeting_item";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
		//点对点权限
	   		sql = "insert into km_meetingres_info_aeditor (fd_info_id,auth_all_editor_id) "+
			"select fd_info_id,auth_all_editor_id from km_resource_info_aeditor";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_areader (fd_info_id,auth_all_reader_id) "+
			"select fd_info_id,auth_all_reader_id from km_resource_info_areader";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_editor (fd_info_id,auth_editor_id) "+
			"select fd_info_id,auth_editor_id from km_resource_info_editor";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_keeper (fd_info_id,fd_keeper_id) "+
			"select fd_info_id,fd_keeper_id from km_resource_info_keeper";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_oeditor (fd_info_id,auth_other_editor_id) "+
			"select fd_info_id,auth_other_editor_id from km_resource_info_oeditor";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_oreader (fd_info_id,auth_other_reader_id) "+
			"select fd_info_id,auth_other_reader_id from km_resource_info_oreader";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_reader (fd_info_id,auth_reader_id) "+
			"select fd_info_id,auth_reader_id from km_resource_info_reader";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		sql = "insert into km_meetingres_info_contains (fd_id,fd_boolean,fd_capability,fd_item_id,fd_info_id) "+
			"select fd_id,fd_boolean,fd_capability,fd_item_id,fd_info_id from km_resource_info_contains";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   	//同步流程
	   		sql = "insert into sys_wf_template (fd_id,fd_flow_content,fd_model_name,fd_model_id,fd_key,fd_type,fd_create_time,fd_common_id,fd_creator_id) "+
			"select concat(substr(fd_id,2),'1'),fd_flow_content,'com.selnotix.kmss.km.meeting.model.KmMeetingresInfo',fd_model_id,'meetingRes',fd_type,fd_create_time,fd_common_id,fd_creator_id "+
			"from sys_wf_template where fd_model_name='com.selnotix.kmss.km.resource.model.KmResourceInfo' and fd_key='mainResource'";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   	//更新doc_category_id
	   		sql  = "update km_meetingres_info set doc_category_id=concat(substr(doc_category_id,2),'1') where fd_id in (select fd_id from km_resource_info)";
	   		this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   		// The JDBC connection's catalog is the current database name. It limits the
	   		// information_schema lookup to this schema, because that view covers every database on
	   		// the server.
	   		String dbName = this.getBaseDao().getHibernateSession().doReturningWork(java.sql.Connection::getCatalog);
	   		// Matches only constraints named with the FK prefix on fd_hold_place that reference
	   		// km_resource_info.
	   		sql = "SELECT KEY_COLUMN_USAGE.CONSTRAINT_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE TABLE_NAME='km_meeting_main' AND CONSTRAINT_NAME LIKE 'FK%' AND KEY_COLUMN_USAGE.COLUMN_NAME ='fd_hold_place'" +
	   				" AND KEY_COLUMN_USAGE.REFERENCED_TABLE_NAME='km_resource_info' AND KEY_COLUMN_USAGE.TABLE_SCHEMA='"+dbName+"'"; 
	   		List<String> FKnames= this.getBaseDao().getHibernateSession().createSQLQuery(sql).list();
	   		if(FKnames.size()>0){
	   			for(String FKname:FKnames){
	   				// MySQL drops a foreign key with "drop foreign key" rather than "drop
	   				// constraint".
	   				sql = "alter table km_meeting_main  drop foreign key "+FKname;
	   				this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
	   			}
	   		}
		}else if(dbType.indexOf("sqlserver") > -1 ){
			sql = "insert into sys_category_main (fd_id,fd_name,fd_hierarchy_id,fd_order,fd_model_name,doc_create_time,doc_alter_time,fd_isinherit_maintainer,fd_isinherit_user,auth_reader_flag,doc_creator_id,doc_alteror_id,fd_org_tree_id,fd_parent_id)" +
					" select substring(fd_id,2,len(fd_id))+'1',fd_name,'x'+substring(fd_id,2,len(fd_id))+'1x',fd_order,'com.selnotix.kmss.km.meeting.model.KmMeetingresInfo',doc_create_time,doc_alter_time,fd_isinherit_maintainer,fd_isinherit_user,auth_reader_flag,doc_creator_id,doc_alteror_id,fd_org_tree_id,null " +
					"from sys_category_main  where fd_model_name='com.selnotix.kmss.km.resource.model.KmResourceInfo'";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into sys_category_main_aeditor (fd_category_id,auth_all_editor_id) " +
					"select substring(t.fd_category_id,2,len(fd_category_id))+'1',t.auth_all_editor_id " +
					"from sys_category_main_aeditor t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
					"and substring(t.fd_category_id,2,len(fd_category_id))+'1'=main.fd_id";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into sys_category_main_areaders (fd_category_id,auth_all_reader_id) " +
					"select substring(t.fd_category_id,2,len(fd_category_id))+'1',t.auth_all_reader_id " +
					"from sys_category_main_areaders t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
					"and substring(t.fd_category_id,2,len(fd_category_id))+'1'=main.fd_id";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into sys_category_main_editor (fd_category_id,auth_editor_id) " +
					"select substring(t.fd_category_id,2,len(fd_category_id))+'1',t.auth_editor_id " +
					"from sys_category_main_editor t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
					"and substring(t.fd_category_id,2,len(fd_category_id))+'1'=main.fd_id";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into sys_category_main_oeditor (fd_category_id,auth_other_editor_id) " +
					"select substring(t.fd_category_id,2,len(fd_category_id))+'1',t.auth_other_editor_id " +
					"from sys_category_main_oeditor t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
					"and substring(t.fd_category_id,2,len(fd_category_id))+'1'=main.fd_id";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into sys_category_main_oreader (fd_category_id,auth_other_reader_id) " +
					"select substring(t.fd_category_id,2,len(fd_category_id))+'1',t.auth_other_reader_id " +
					"from sys_category_main_oreader t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
					"and substring(t.fd_category_id,2,len(fd_category_id))+'1'=main.fd_id";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into sys_category_main_reader (fd_category_id,auth_reader_id) " +
					"select substring(t.fd_category_id,2,len(fd_category_id))+'1',t.auth_reader_id " +
					"from sys_category_main_reader t,sys_category_main main where main.fd_model_name='com.selnotix.kmss.km.meeting.model.KmMeetingresInfo' " +
					"and substring(t.fd_category_id,2,len(fd_category_id))+'1'=main.fd_id";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			//同步主表
			sql ="Insert into km_meetingres_info(fd_id, fd_name, fd_meeting_resource,doc_status,fd_order,fd_resource_no,doc_create_time,fd_telepho_number,fd_resource_detail,auth_reader_flag,fd_last_modified_time,doc_category_id,doc_creator_id) "+
					"select fd_id, fd_name, fd_meeting_resource,doc_status,fd_order,fd_resource_no,doc_create_time,fd_telepho_number,fd_resource_detail,auth_reader_flag,fd_last_modified_time,doc_category_id,doc_creator_id from km_resource_info";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			//同步附表
			sql = "insert into km_meetingres_meeting_item (fd_id,fd_name,fd_category) "+
					"SELECT fd_id,fd_name,fd_category from km_resource_meeting_item";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			//点对点权限
			sql = "insert into km_meetingres_info_aeditor (fd_info_id,auth_all_editor_id) "+
					"select fd_info_id,auth_all_editor_id from km_resource_info_aeditor";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into km_meetingres_info_areader (fd_info_id,auth_all_reader_id) "+
					"select fd_info_id,auth_all_reader_id from km_resource_info_areader";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into km_meetingres_info_editor (fd_info_id,auth_editor_id) "+
					"select fd_info_id,auth_editor_id from km_resource_info_editor";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into km_meetingres_info_keeper (fd_info_id,fd_keeper_id) "+
					"select fd_info_id,fd_keeper_id from km_resource_info_keeper";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into km_meetingres_info_oeditor (fd_info_id,auth_other_editor_id) "+
					"select fd_info_id,auth_other_editor_id from km_resource_info_oeditor";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into km_meetingres_info_oreader (fd_info_id,auth_other_reader_id) "+
					"select fd_info_id,auth_other_reader_id from km_resource_info_oreader";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into km_meetingres_info_reader (fd_info_id,auth_reader_id) "+
					"select fd_info_id,auth_reader_id from km_resource_info_reader";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			sql = "insert into km_meetingres_info_contains (fd_id,fd_boolean,fd_capability,fd_item_id,fd_info_id) "+
					"select fd_id,fd_boolean,fd_capability,fd_item_id,fd_info_id from km_resource_info_contains";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			//同步流程
			sql = "insert into sys_wf_template (fd_id,fd_flow_content,fd_model_name,fd_model_id,fd_key,fd_type,fd_create_time,fd_common_id,fd_creator_id) "+
					"select substring(fd_id,2,len(fd_id))+'1',fd_flow_content,'com.selnotix.kmss.km.meeting.model.KmMeetingresInfo',fd_model_id,'meetingRes',fd_type,fd_create_time,fd_common_id,fd_creator_id "+
					"from sys_wf_template where fd_model_name='com.selnotix.kmss.km.resource.model.KmResourceInfo' and fd_key='mainResource'";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			//更新doc_category_id
			sql  = "update km_meetingres_info set doc_category_id=substring(doc_category_id,2,len(doc_category_id))+'1' where fd_id in (select fd_id from km_resource_info)";
			this.getBaseDao().getHibernateSession().createSQLQuery(sql).executeUpdate();
			//删除会议主表fd_hold_place上的外键约束
			sql = "SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE TABLE_NAME='km_meeting_main' AND CONSTRAINT_NAME LIKE 'FK%' AND COLUMN_NAME ='fd_hold_place'";
			List<String> FKnames= this.getBaseDao().getHibernateSession().createSQLQuery(sql).list();
			if(FKnames.size()>0){
				for(String FKname:FKnames){
					this.getBaseDao().getHibernateSession().createSQLQuery("alter table km_meeting_main  drop constraint "+FKname).executeUpdate();
				}
			}
		}else{
			// Any other dialect gets no migration. The only change made before this point is the
			// session flush.
			throw new Exception("没有找对应数据库的迁移程序，请联系管理员!");
		}
	}
}
