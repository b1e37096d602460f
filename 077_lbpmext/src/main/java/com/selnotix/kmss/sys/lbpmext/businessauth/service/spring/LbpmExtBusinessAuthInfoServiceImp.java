/*
 * Manages validity records for an authorized person and post pair: it checks for overlapping
 * periods, finds or creates the current record for an authorize entry, changes and expires
 * statuses, and gives flow numbers on save. Queries only consider records whose end time is not
 * yet past and whose status is '10' or '20'. A blank person or post id matches records where that
 * side is null, so each pair is matched exactly. checkAuthStatus moves '20' records to '30' once
 * they end, and updateStatus will not set '20' on a record that has already ended.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthInfoForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfo;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthInfoService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

/**
 * 授权有效期
 * 
 */
public class LbpmExtBusinessAuthInfoServiceImp extends BaseServiceImp implements ILbpmExtBusinessAuthInfoService,IXMLDataBean {
	
	/**
	 * Injected by setter; getDataList uses it to load the person whose posts are listed.
	 */
	protected ISysOrgCoreService sysOrgCoreService;
	
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
	/**
	 * Injected by setter; add and update use it to generate the record's flow number.
	 */
	private ISysNumberFlowService sysNumberFlowService;

	public void setSysNumberFlowService(
			ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}
	
	/**
	 * Returns true when no other current record of the same person and post pair exists, or when
	 * the record being edited (fdId) is among the matches, and false otherwise. With both times
	 * given, only periods overlapping the new range count. If either time is blank, any current
	 * record of the pair conflicts.
	 */
	@Override
	public boolean validateAuthorizedPersonAndPost(String fdAuthorizedPersonId, String fdAuthorizedPostId,
			String fdStartTime, String fdEndTime, String fdId) throws Exception {
		HQLInfo info = new HQLInfo();
		info.setSelectBlock("fdId");
		String whereBlock = ":nowTime <= fdEndTime";
		if (StringUtil.isNull(fdAuthorizedPersonId)) {
			whereBlock += " and fdAuthorizedPerson.fdId is null";
		} else {
			whereBlock += " and fdAuthorizedPerson.fdId=:fdAuthorizedPersonId";
			info.setParameter("fdAuthorizedPersonId", fdAuthorizedPersonId);
		}
		
		if (StringUtil.isNull(fdAuthorizedPostId)) {
			whereBlock += " and fdAuthorizedPost.fdId is null";
		} else {
			whereBlock += " and fdAuthorizedPost.fdId=:fdAuthorizedPostId";
			info.setParameter("fdAuthorizedPostId", fdAuthorizedPostId);
		}
		
		// Example: an existing record from day 1 to day 10 is matched by day 5 to day 15 in the
		// first clause (5 <= 10 and 15 >= 10), by day 3 to day 4 in the second, and by day 0 to
		// day 2 in the third (0 <= 1 and 2 >= 1).
		if(StringUtil.isNotNull(fdStartTime) && StringUtil.isNotNull(fdEndTime)){
			whereBlock+=" and (( :fdStartTime <= fdEndTime and :fdEndTime>=fdEndTime )";//覆盖其他时间段的结束时间
			whereBlock+=" or ( :fdStartTime >= fdStartTime and :fdEndTime<=fdEndTime  )";//在其他时间段内
			whereBlock+=" or ( :fdStartTime <= fdStartTime and :fdEndTime>=fdStartTime ))";//时间段重叠

			info.setParameter("fdStartTime", DateUtil.convertStringToDate(fdStartTime, "datetime",
					ResourceUtil.getLocaleByUser()));
			info.setParameter("fdEndTime", DateUtil.convertStringToDate(fdEndTime, "datetime",
					ResourceUtil.getLocaleByUser()));
		}
		
		whereBlock +=" and docStatus in ('10', '20')";
		info.setWhereBlock(whereBlock);
		// nowTime drops records that have already ended, so an old period never blocks a new one.
		info.setParameter("nowTime", new Date());
		List<String> fdIds = findList(info);

		if (!ArrayUtil.isEmpty(fdIds) && !fdIds.contains(fdId)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns the first current record found for the authorize entry's person and post pair. If
	 * there is none, it creates, saves and returns a new one with status '20', the entry's period
	 * and pair, and the current user as creator.
	 */
	@Override
	public LbpmExtBusinessAuthInfo getExtBusinessAuthInfo(LbpmAuthorize authorize) throws Exception {
		String fdAuthorizedPersonId = authorize.getFdAuthorizedPerson()!=null ? authorize.getFdAuthorizedPerson().getFdId():"";
		String fdAuthorizedPostId = authorize.getFdAuthorizedPost()!=null ? authorize.getFdAuthorizedPost().getFdId():"";
		HQLInfo info = new HQLInfo();
		String whereBlock = ":nowTime <= fdEndTime";
		if (StringUtil.isNull(fdAuthorizedPersonId)) {
			whereBlock += " and fdAuthorizedPerson.fdId is null";
		} else {
			whereBlock += " and fdAuthorizedPerson.fdId=:fdAuthorizedPersonId";
			info.setParameter("fdAuthorizedPersonId", fdAuthorizedPersonId);
		}
		
		if (StringUtil.isNull(fdAuthorizedPostId)) {
			whereBlock += " and fdAuthorizedPost.fdId is null";
		} else {
			whereBlock += " and fdAuthorizedPost.fdId=:fdAuthorizedPostId";
			info.setParameter("fdAuthorizedPostId", fdAuthorizedPostId);
		}
		
		whereBlock +=" and docStatus in ('10', '20')";
		info.setWhereBlock(whereBlock);
		info.setParameter("nowTime", new Date());
		List<LbpmExtBusinessAuthInfo> list = findList(info);
		if (!ArrayUtil.isEmpty(list)) {
			return list.get(0);
		} else {
			LbpmExtBusinessAuthInfo authInfo = new LbpmExtBusinessAuthInfo();
			authInfo.setFdCreator(UserUtil.getUser());
			authInfo.setFdCreateTime(new Date());
			authInfo.setFdStartTime(authorize.getFdStartTime());
			authInfo.setFdEndTime(authorize.getFdEndTime());
			// The org service is fetched from Spring here rather than taken from the injected
			// field; the formatted person is cast to SysOrgPerson.
			ISysOrgCoreService service = (ISysOrgCoreService)SpringBeanUtil.getBean("sysOrgCoreService");
			SysOrgPerson fdAuthorizedPerson = null;
			if(authorize.getFdAuthorizedPerson()!=null){
				fdAuthorizedPerson = (SysOrgPerson) service.format(authorize.getFdAuthorizedPerson());
			}
			authInfo.setFdAuthorizedPerson(fdAuthorizedPerson);
			authInfo.setFdAuthorizedPost(authorize.getFdAuthorizedPost());
			authInfo.setDocStatus("20");
			// The new record is saved before it is returned, so a later call for the same pair
			// finds it while its end time is not past.
			add(authInfo);
			return authInfo;
		}
	}

	/**
	 * Status '20' is not applied to records whose end time is at or before now. For example,
	 * setting '20' on a record that ended yesterday leaves it unchanged, while '10' is still
	 * applied.
	 */
	@Override
	public void updateStatus(String[] ids, String status) throws Exception {
		List<LbpmExtBusinessAuthInfo> list = findByPrimaryKeys(ids);
		for (LbpmExtBusinessAuthInfo info : list) {
			if (!("20".equals(status) && (info.getFdEndTime().getTime() <= System.currentTimeMillis()))) {
				info.setDocStatus(status);
				update(info);
			}
		}
	}
	
	/**
	 * Runs two native SQL updates in this order: rows with no status get '20', then '20' rows
	 * whose end time is before now get '30'. Because of this order, a row that had no status and
	 * has already ended finishes the call as '30'.
	 */
	@Override
	public void checkAuthStatus() throws Exception {
		String sql = "update lbpm_ext_business_auth_info set doc_status='20' where doc_status is null";
		Query query = getBaseDao().getHibernateSession().createSQLQuery(sql);
		query.executeUpdate();
		
		StringBuffer sb = new StringBuffer();
		sb.append("update lbpm_ext_business_auth_info set doc_status='30' where doc_status='20' ");
		sb.append(" and fd_end_time < ?");
		query = getBaseDao().getHibernateSession().createSQLQuery(sb.toString());
		query.setParameter(0, new Date());
		query.executeUpdate();
	}
	
	/**
	 * Only type "getPost" yields data: the single first post of the person after sorting by order
	 * (null counts as 99), then number, then name. For any other type, or with no person id or
	 * no posts, the list is empty.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		String type = requestInfo.getParameter("type");
		if("getPost".equals(type)){
			String personId = requestInfo.getParameter("personId");
			if (StringUtil.isNotNull(personId)) {
				SysOrgElement ele = sysOrgCoreService.findByPrimaryKey(personId);
				List<SysOrgElement> posts = ele.getFdPosts();
				if (!posts.isEmpty()) {
					// Example: orders 3 and null compare as 3 and 99, so the post with order 3
					// comes first. Numbers and names compare as strings, so 'P10' sorts before
					// 'P9'.
					Collections.sort(posts, new Comparator<SysOrgElement>() {
						@Override
						public int compare(SysOrgElement first, SysOrgElement second) {
							int o1 = first.getFdOrder() == null ? 99 : first.getFdOrder();
							int o2 = second.getFdOrder() == null ? 99 : second.getFdOrder();
							int c = Integer.compare(o1, o2);
							if (c == 0) {
								String t1 = first.getFdNo() == null ? "" : first.getFdNo();
								String t2 = second.getFdNo() == null ? "" : second.getFdNo();
								c = t1.compareTo(t2);
								if (c == 0) {
									t1 = first.getFdName() == null ? "" : first.getFdName();
									t2 = second.getFdName() == null ? "" : second.getFdName();
									c = t1.compareTo(t2);
								}
							}
							return c;
						}
					});
					SysOrgElement post = posts.get(0);
					Map<String, Object> node = new HashMap<String, Object>();
					node.put("fdAuthorizedPostId", post.getFdId());
					node.put("fdAuthorizedPostName", post.getFdName());
					rtnList.add(node);
				}
			}
		}
		return rtnList;
	}

	/**
	 * The number is generated from a model converted from the form and set on the form before the
	 * base add, so the saved record carries it; any number already on the form is replaced.
	 */
	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		LbpmExtBusinessAuthInfoForm main = (LbpmExtBusinessAuthInfoForm) form;

		IBaseModel model = (IBaseModel) form.getModelClass().newInstance();
		model = this.convertFormToModel(main, model, requestContext);
		String fdNumber = this.sysNumberFlowService.generateFlowNumber(model);
		main.setFdNumber(fdNumber);

		String fdId = super.add(form, requestContext);

		return fdId;
	}

	/**
	 * A number is generated only when the form has none, and it is set only if generation returns
	 * a non-empty value, so an existing number is never changed here.
	 */
	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		LbpmExtBusinessAuthInfoForm main = (LbpmExtBusinessAuthInfoForm) form;

		if (StringUtil.isNull(main.getFdNumber())) {
			IBaseModel model = (IBaseModel) form.getModelClass().newInstance();
			model = this.convertFormToModel(main, null, requestContext);
			String fdNumber = this.sysNumberFlowService.generateFlowNumber(model);
			if(StringUtil.isNotNull(fdNumber)){
				main.setFdNumber(fdNumber);
			}
		}

		super.update(form, requestContext);
	}
}
