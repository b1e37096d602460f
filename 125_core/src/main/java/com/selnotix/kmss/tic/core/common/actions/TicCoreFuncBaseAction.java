/*
 * Web action for TicCoreFuncBase records that adds a lazily fetched service, page queries built
 * from the request, form setup on create and a key uniqueness check to the base action. The
 * uniqueness check builds native SQL step by step and binds only the parameters that were added to
 * the text. It answers with a plain "true" or "false".
 */
package com.selnotix.kmss.tic.core.common.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.common.forms.TicCoreFuncBaseForm;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.common.service.ITicCoreFuncBaseService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.SQLQuery;

/**
 * TicCoreFuncBaseService服务的action
 */
public class TicCoreFuncBaseAction extends ExtendAction {
	private ITicCoreFuncBaseService ticCoreFuncBaseService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The service is looked up from the bean container on first use and reused after that.
		if (ticCoreFuncBaseService == null) {
			ticCoreFuncBaseService = (ITicCoreFuncBaseService) getBean("ticCoreFuncBaseService");
		}
		return ticCoreFuncBaseService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Filters from the request are applied first, and then the ordering is derived from the
		// one already set for the find page.
		HQLHelper.by(request).buildHQLInfo(hqlInfo, TicCoreFuncBase.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The base form is created first, and then the service fills in its initial settings
		// before the form is returned.
		TicCoreFuncBaseForm ticCoreFuncBaseForm = (TicCoreFuncBaseForm) super
				.createNewForm(mapping, form, request, response);

		// 初始化
		((ITicCoreFuncBaseService) getServiceImp(request))
				.initFormSetting((IExtendForm) form, new RequestContext(request));

		return ticCoreFuncBaseForm;
	}

	/**
	 * 校验关键字是否重复：按fdKey查询，传入fdId时排除自身，传入fdEnviromentId时限定在该环境下
	 */
	public ActionForward checkKeyUnique(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String key = request.getParameter("key");
		String fdId = request.getParameter("fdId");
		String fdEnviromentId = request.getParameter("fdEnviromentId");
		String sql = new StringBuilder(
				"select count(*) from tic_core_func_base where tic_core_func_base.fd_key =:key")
						.toString();
		// The fdId and fdEnviromentId clauses are appended only when those values are given. The
		// same checks below decide which names get bound, so the SQL text and the bindings always
		// match.
		if (StringUtil.isNotNull(fdId)) {
			sql = new StringBuilder(sql).append(
					" and tic_core_func_base.fd_id !=:fdId")
					.toString();
		}
		if (StringUtil.isNotNull(fdEnviromentId)) {
			sql = new StringBuilder(sql).append(
					" and tic_core_func_base.fd_enviroment_id =:fdEnviromentId")
					.toString();
		}
		SQLQuery q = getServiceImp(request).getBaseDao()
				.getHibernateSession()
				.createSQLQuery(sql);
		q.setString("key", key);
		if (StringUtil.isNotNull(fdId)) {
			q.setString("fdId", fdId);
		}
		if (StringUtil.isNotNull(fdEnviromentId)) {
			q.setString("fdEnviromentId", fdEnviromentId);
		}

		Object countObj = q.uniqueResult();
		Integer count = null;
		// The count comes back as BigInteger, BigDecimal or Integer depending on the database
		// driver, so each type is converted to an int.
		if (countObj instanceof BigInteger) {
			count = ((BigInteger)countObj).intValue();
		} else if (countObj instanceof BigDecimal) {
			count = ((BigDecimal)countObj).intValue();
		} else {
			count = (Integer)countObj;
		}
		// For example, editing record A whose key is also used by record B in the same environment
		// counts 1 and prints "false". A key used only by A itself counts 0 and prints "true".
		if (count > 0) {
			response.getWriter().print("false");
		} else {
			response.getWriter().print("true");
		}
		return null;

	}

}
