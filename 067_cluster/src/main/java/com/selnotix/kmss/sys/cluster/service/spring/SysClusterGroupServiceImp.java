/*
 * Manages server groups: saving them from forms, listing them with their functions, replacing them
 * all from JSON, and loading this node's group at startup. Choosing the local group saves it
 * through SysClusterLocalGroup at once. The in-memory SysClusterParameter value is set only by a
 * callback tied to the transaction-commit event. findAll evicts each group from the Hibernate
 * session before filling its function list. update deletes every group row, re-adds the groups
 * from the JSON, and hands the function mapping to the group-function service, which replaces its
 * own table.
 */
package com.selnotix.kmss.sys.cluster.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.cluster.forms.SysClusterGroupForm;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroupFunc;
import com.selnotix.kmss.sys.cluster.model.SysClusterLocalGroup;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.service.ISysClusterGroupFuncService;
import com.selnotix.kmss.sys.cluster.service.ISysClusterGroupService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.ApplicationEvent;

/**
 * 服务器分组服务类
 * 
 *
 */
public class SysClusterGroupServiceImp extends BaseServiceImp implements
		IEventMulticasterAware, ISysClusterGroupService {

	private ISysClusterGroupFuncService sysClusterGroupFuncService;

	// 添加事件机制
	private IEventMulticaster multicaster;

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		model = super.convertFormToModel(form, model, requestContext);
		
		SysClusterGroupForm groupForm = (SysClusterGroupForm) form;
		SysClusterGroup groupModel = (SysClusterGroup) model;
		// Only the exact string "true" counts as local. Any other value, including null, falls to
		// the else branch, which clears the local group only when the converted model is still
		// flagged local.
		if ("true".equals(groupForm.getFdLocal())) {
			updateLocalGroup(groupForm.getFdKey());
		} else if (groupModel.getFdLocal()) {// 机器本身修改是，自己不为本地分组时，修改本值为空
			updateLocalGroup(null);
		}

		return model;
	}

	/**
	 * 设置服务器将来所属的群，以事件形式抛出
	 * @param groupKey 分群
	 * @throws Exception 发生的异常
	 */
	private void updateLocalGroup(final String groupKey) throws Exception {
		SysClusterLocalGroup localGroup = new SysClusterLocalGroup();
		localGroup.setGroupKey(groupKey);
		// The key is saved now, within the caller's transaction.
		localGroup.save();

		// SysClusterParameter is updated by a callback registered against
		// EventOfTransactionCommit, so the in-memory value changes with the commit and not at this
		// call.
		multicaster.attatchEvent(new EventOfTransactionCommit(""),
				new IEventCallBack() {

					@Override
					public void execute(ApplicationEvent event)
							throws Throwable {
						SysClusterParameter.getInstance().setLocalGroup(
								groupKey);

					}
				});

	}

	@Override
	public List<SysClusterGroup> findAll() throws Exception {
		// Groups come back ordered by fdOrder. All group-function rows are loaded once and matched
		// to each group by key, and a function already in a group's list is not added again.
		List<SysClusterGroup> groups = findList(null, "sysClusterGroup.fdOrder");
		List<SysClusterGroupFunc> funcs = sysClusterGroupFuncService.findList(null, null);
		for (SysClusterGroup group : groups) {
			// Evicting first means the function names added to the entity are not tracked by the
			// session as changes to persist.
			getBaseDao().getHibernateSession().evict(group);
			for (SysClusterGroupFunc func : funcs) {
				if (func.getFdGroupKey().equals(group.getFdKey())) {
					if (!group.getFuncList().contains(func.getFdFunc())) {
						group.getFuncList().add(func.getFdFunc());
					}
				}
			}
		}
		return groups;
	}

	@Override
	public void init() throws Exception {
		// At startup the key held by SysClusterLocalGroup is applied directly, without the commit
		// event that updateLocalGroup uses.
		SysClusterLocalGroup localGroup = new SysClusterLocalGroup();

		SysClusterParameter.getInstance().setLocalGroup(
				localGroup.getGroupKey());
	}

	public void setSysClusterGroupFuncService(
			ISysClusterGroupFuncService sysClusterGroupFuncService) {
		this.sysClusterGroupFuncService = sysClusterGroupFuncService;
	}

	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}

	@Override
	public void update(JSONObject jsonObject) throws Exception {
		getBaseDao().getHibernateSession().createQuery(
				"delete " + SysClusterGroup.class.getName()
						+ " where fdId is not null").executeUpdate();

		// "local" is compared with each group's fdUrl. Every matching group triggers
		// updateLocalGroup, and if none match, the local group is not changed.
		String local = jsonObject.getString("local");

		JSONArray groups = jsonObject.getJSONArray("groups");
		for (int i = 0; i < groups.size(); i++) {
			JSONObject groupJson = groups.getJSONObject(i);
			SysClusterGroup group = (SysClusterGroup) JSONObject.toBean(
					groupJson, SysClusterGroup.class);

			if (group.getFdUrl().equals(local)) {
				updateLocalGroup(group.getFdKey());
			}

			update(group);
		}

		// Builds a map from function to group keys; for example, entries (f1, g1) and (f1, g2)
		// give {f1: [g1, g2]}.
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		JSONArray funcs = jsonObject.getJSONArray("funcs");
		for (int i = 0; i < funcs.size(); i++) {
			JSONObject funcJson = funcs.getJSONObject(i);
			String key = funcJson.getString("fdFunc");
			List<String> value = map.get(key);
			if (value == null) {
				value = new ArrayList<String>();
				map.put(key, value);
			}
			value.add(funcJson.getString("fdGroupKey"));
		}
		// This also deletes the old mapping rows and clears the group cache.
		sysClusterGroupFuncService.saveGroupFunc(map);
	}
}
