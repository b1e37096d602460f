/*
 * Manages stored data source definitions and keeps connection pools in step with them. Each add,
 * update and delete first persists through the base service. It then evicts the pool cached under
 * the data source name and sends the same eviction onward as a CompDbopMessage, which
 * CompDbopMessageReceiver applies through checkDataSource. Passwords are never sent out to forms,
 * so a blank password on update or test means the stored one is reused, read straight from the
 * comp_dbcp table.
 */
package com.selnotix.kmss.component.dbop.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.component.dbop.ds.DBAttribute;
import com.selnotix.kmss.component.dbop.ds.DBPoolManager;
import com.selnotix.kmss.component.dbop.forms.CompDbcpForm;
import com.selnotix.kmss.component.dbop.message.CompDbopMessage;
import com.selnotix.kmss.component.dbop.message.CompDbopMessageType;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.component.dbop.util.CompDbcpUtil;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.util.LotusUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompDbcpServiceImp extends BaseServiceImp implements
		ICompDbcpService {

	@Override
	public void testConnection(IExtendForm form) throws Exception {
		CompDbcpForm dbcpForm = (CompDbcpForm) form;
		// For the "Domino" type the test opens a session through LotusUtil, and any other type is
		// tested through DBAttribute. A blank password is taken from the stored record, since
		// forms never carry it back.
		if ("Domino".equals(dbcpForm.getFdType())) {
			String password = dbcpForm.getFdPassword();
			if (StringUtil.isNull(password)) {
				password = getOriginalPassword(dbcpForm.getFdId());
			}
			LotusUtil.getSession(dbcpForm.getFdDriver(), dbcpForm.getFdUsername(), password);
		} else {
			DBAttribute attribute = new DBAttribute();
			attribute.testConnection(dbcpForm);
		}
	}

	@Override
	public void testConnection(CompDbcp dbcp) throws Exception {
		// Same split as the form variant, applied to a persisted record, as the startup check
		// does.
		if ("Domino".equals(dbcp.getFdType())) {
			String password = dbcp.getFdPassword();
			if (StringUtil.isNull(password)) {
				password = getOriginalPassword(dbcp.getFdId());
			}
			LotusUtil.getSession(dbcp.getFdDriver(), dbcp.getFdUsername(), password);
		} else {
			DBAttribute attribute = new DBAttribute();
			attribute.testConnection(dbcp);
		}

	}
	
	private void notifyRDBUpdate(Map<String, String> ds) throws Exception {
		// This node evicts its own pool directly, and sendToOther carries the same change to the
		// rest.
		checkDataSource(ds);
		MessageCenter.getInstance().sendToOther(new CompDbopMessage(CompDbopMessageType.NOTIFY_MESSAGE_RDB_SETTING_UPDATE, ds));
	}
	
	private Map<String, String> transforToDs(IBaseModel modelObj) {
		CompDbcp compDbcp = (CompDbcp) modelObj;
		Map<String, String> ds = new HashMap<String, String>();
		// Pools are keyed by the record's fdName, so only that name is sent.
		ds.put("datasource", compDbcp.getFdName());
		return ds;
	}
	
	public void checkDataSource(Map<String, String> ds) throws Exception {
		String datasource = ds.get("datasource");
		// A missing "datasource" key, or a name with no cached pool, leaves everything unchanged.
		if (datasource != null) {
			if (DBPoolManager.isInDBPool(datasource)) {
				DBPoolManager.removePool(datasource);
			}
		}
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String result = super.add(modelObj);
		notifyRDBUpdate(transforToDs(modelObj));
		return result;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		super.delete(modelObj);
		notifyRDBUpdate(transforToDs(modelObj));
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// The old name must be read before super.update writes the new one, because afterwards the
		// query would return the new name.
		String oldName = getOriginalName(((CompDbcp) modelObj).getFdId());
		super.update(modelObj);
		notifyRDBUpdate(transforToDs(modelObj));
		// On a rename both names are evicted. For example, renaming "erpDb" to "erpDb2" evicts
		// "erpDb2" above and "erpDb" here, so no pool stays under the old name.
		if (oldName != null && !oldName.equals(((CompDbcp) modelObj).getFdName())) {
			Map<String, String> oldDs = new HashMap<String, String>();
			oldDs.put("datasource", oldName);
			notifyRDBUpdate(oldDs);
		}
	}

	private String getOriginalName(String fdId) throws Exception {
		String _name = null;
		if (fdId != null) {
			// Native SQL reads the stored fd_name column. The result is null when fdId is null or
			// no row matches.
			String sql = "select fd_name from comp_dbcp where fd_id = ?";
			List<String> list = getBaseDao().getHibernateSession()
					.createNativeQuery(sql)
					.setString(0, fdId).list();
			if (list != null && !list.isEmpty()) {
				_name = list.get(0);
			}
		}
		return _name;
	}

	@Override
	public BaseModel getCompDbcpByName(String fdName) throws Exception {
		HQLInfo info = new HQLInfo();
		info.setWhereBlock("fdName=:fdName");
		info.setParameter("fdName", fdName);
		List list = findList(info);
		// When several records share the name, only the first match is returned. An empty result
		// gives null.
		if (!list.isEmpty()) {
			return (CompDbcp) list.get(0);
		}
		return null;
	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		IBaseModel _model = super.convertFormToModel(form, model,
				requestContext);
		String _method = requestContext.getParameter("method");
		if (_model instanceof CompDbcp) {
			CompDbcp dbcp = (CompDbcp) _model;
			String _password = dbcp.getFdPassword();
			//登录密码不修改的情况下需要重新获取password
			if ("update".equals(_method) && StringUtil.isNull(_password)) {
				_password = getOriginalPassword(dbcp.getFdId());
			}
			// Whether typed or reloaded, the password passes through CompDbcpUtil.encryptPwd
			// before the model is saved. On add, a blank password is not reloaded.
			dbcp.setFdPassword(CompDbcpUtil.encryptPwd(_password));
		}
		return _model;
	}

	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		IExtendForm _form = super.convertModelToForm(form, model,
				requestContext);
		if(_form instanceof CompDbcpForm) {
			CompDbcpForm dbcpForm = (CompDbcpForm)_form;
			// The password is cleared so it never reaches the page, which is why a blank password
			// elsewhere means "keep the stored one".
			dbcpForm.setFdPassword(null);
		}
		return _form;
	}

	@Override
	public String getOriginalPassword(String fdId) throws Exception {
		String _password = null;
		if (fdId != null) {
			// Returns the column exactly as stored, without decrypting it. The result is null when
			// fdId is null or no row exists.
			String sql = "select fd_password from comp_dbcp where fd_id = ?";
			List<String> list = getBaseDao().getHibernateSession()
					.createNativeQuery(sql)
					.setString(0, fdId).list();
			if (list != null && !list.isEmpty()) {
				_password = list.get(0);
			}
		}
		return _password;
	}

}
