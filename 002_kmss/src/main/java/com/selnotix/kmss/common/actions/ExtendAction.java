package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The action of one model, worked through its service (getServiceImp): add / save / saveadd
 * (new record), edit / update (change), view, delete / deleteall, and the list pages list and
 * data. Pages that show a record get its form in the request; results and errors go to the
 * return page (KmssReturnPage), and each method ends on the forward of its name, "success" or
 * "failure".
 */
public abstract class ExtendAction extends BaseAction {

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return (IBaseService) super.getServiceImp(request);
	}

	// ------------------------------------------------ new record

	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			ActionForm newForm = createNewForm(mapping, form, request, response);
			if (newForm != null && newForm != form) {
				request.setAttribute(getFormName(newForm, request), newForm);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					KmssReturnPage.BUTTON_CLOSE).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}

	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			getServiceImp(request).add((IExtendForm) form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			// back to the page, which shows the messages with what was entered
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				KmssReturnPage.BUTTON_CLOSE).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Saves and opens a new record page.
	 */
	public ActionForward saveadd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		save(mapping, form, request, response);
		KmssMessages messages = KmssReturnPage.getInstance(request)
				.getMessages();
		if (messages != null && messages.hasError()) {
			return getActionForward("edit", mapping, form, request, response);
		}
		return add(mapping, form, request, response);
	}

	/**
	 * Empties the form and lets the service fill it for a new record.
	 */
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		((IExtendForm) form).reset(mapping, request);
		IExtendForm newForm = getServiceImp(request).initFormSetting(
				(IExtendForm) form, new RequestContext(request));
		return (ActionForm) (newForm == null ? form : newForm);
	}

	// ------------------------------------------------ existing record

	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			loadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					KmssReturnPage.BUTTON_CLOSE).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("view", mapping, form, request, response);
	}

	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			loadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					KmssReturnPage.BUTTON_CLOSE).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("edit", mapping, form, request, response);
	}

	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			getServiceImp(request).update((IExtendForm) form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				KmssReturnPage.BUTTON_CLOSE).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Fills the form from the record named by the fdId parameter.
	 * 
	 * @throws NoRecordException
	 *             when there is no such record
	 */
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		form.reset(mapping, request);
		String id = request.getParameter("fdId");
		IBaseModel model = null;
		if (StringUtil.isNotNull(id)) {
			model = getServiceImp(request).findByPrimaryKey(id, null, true);
		}
		if (model == null) {
			throw new NoRecordException();
		}
		IExtendForm rtnForm = getServiceImp(request).convertModelToForm(
				(IExtendForm) form, model, new RequestContext(request));
		if (rtnForm == null) {
			throw new NoRecordException();
		}
		request.setAttribute(getFormName(rtnForm, request),
				rtnForm);
	}

	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			if (!"GET".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdId");
			if (StringUtil.isNull(id)) {
				messages.addError(new NoRecordException());
			} else {
				getServiceImp(request).delete(id);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				KmssReturnPage.BUTTON_CLOSE).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Deletes the records checked in a list (List_Selected).
	 */
	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			String[] ids = request.getParameterValues("List_Selected");
			if (ids != null && ids.length > 0) {
				getServiceImp(request).delete(ids);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				KmssReturnPage.BUTTON_RETURN).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	// ------------------------------------------------ lists

	/**
	 * A page of records (parameters pageno, rowsize, orderby, ordertype=down) in the request
	 * attribute queryPage.
	 */
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return findPage("list", mapping, form, request, response);
	}

	/**
	 * The same page of records, for a data (JSON) view.
	 */
	public ActionForward data(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return findPage("data", mapping, form, request, response);
	}

	private ActionForward findPage(String forward, ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			HQLInfo hqlInfo = buildPageHQLInfo(request);
			changeFindPageHQLInfo(request, hqlInfo);
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					KmssReturnPage.BUTTON_CLOSE).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward(forward, mapping, form, request, response);
	}

	/**
	 * Paging and order from the request. An order that is not a list of property paths is
	 * dropped, so request text never reaches the query.
	 */
	HQLInfo buildPageHQLInfo(HttpServletRequest request) {
		HQLInfo hqlInfo = new HQLInfo();
		String pageno = request.getParameter("pageno");
		String rowsize = request.getParameter("rowsize");
		if (StringUtil.isNotNull(pageno)) {
			hqlInfo.setPageNo(Integer.parseInt(pageno.trim()));
		}
		if (StringUtil.isNotNull(rowsize)) {
			hqlInfo.setRowSize(Integer.parseInt(rowsize.trim()));
		}
		String orderby = request.getParameter("orderby");
		if (StringUtil.isNotNull(orderby)
				&& orderby.trim().matches("[\\w.]+(\\s*,\\s*[\\w.]+)*")) {
			if ("down".equalsIgnoreCase(request.getParameter("ordertype"))) {
				orderby = orderby.trim() + " desc";
			}
			hqlInfo.setOrderBy(orderby.trim());
		}
		return hqlInfo;
	}

	/**
	 * Sets the condition (getFindPageWhereBlock) and order (getFindPageOrderBy) of the list
	 * pages; subclasses add their own conditions.
	 */
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		hqlInfo.setWhereBlock(getFindPageWhereBlock(request));
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}

	/**
	 * @return the condition of the list pages, none by default
	 */
	protected String getFindPageWhereBlock(HttpServletRequest request)
			throws Exception {
		return null;
	}

	/**
	 * The order of search result pages.
	 */
	protected void changeSearchPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		hqlInfo.setOrderBy(getSearchPageOrderBy(request, hqlInfo.getOrderBy()));
	}

	/**
	 * Search results are ordered like the list pages unless a subclass says otherwise.
	 */
	protected String getSearchPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		return getFindPageOrderBy(request, curOrderBy);
	}
}
