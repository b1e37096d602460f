/*
 * Builds and saves the settings page for subordinate mappings. loadActionForm reads every mapping
 * record through the service and merges them into one new SysSubordinateMappingConfigForm. A
 * record flagged for all-leader support fills the form's top-level model fields. Every other
 * record that has both org elements and models becomes one entry in the form's list. Two switches
 * from SysSubordinateConfig are then added to the form. update hands the submitted config form to
 * the service's updateAll and chooses the "success" or "failure" forward.
 */
package com.selnotix.kmss.sys.subordinate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.subordinate.form.SysSubordinateMappingConfigForm;
import com.selnotix.kmss.sys.subordinate.form.SysSubordinateMappingForm;
import com.selnotix.kmss.sys.subordinate.model.SysSubordinateConfig;
import com.selnotix.kmss.sys.subordinate.model.SysSubordinateMapping;
import com.selnotix.kmss.sys.subordinate.model.SysSubordinateModel;
import com.selnotix.kmss.sys.subordinate.service.ISysSubordinateMappingService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysSubordinateMappingFormAction extends ExtendAction {

	/**
	 * Fetched from the bean container on the first getServiceImp call, then kept on this action
	 * instance for later calls.
	 */
	private ISysSubordinateMappingService sysSubordinateMappingService;

	@Override
	protected ISysSubordinateMappingService getServiceImp(
			HttpServletRequest request) {
		if (sysSubordinateMappingService == null) {
			sysSubordinateMappingService = (ISysSubordinateMappingService) getBean(
					"sysSubordinateMappingService");
		}
		return sysSubordinateMappingService;
	}

	/**
	 * Any exception from updateAll is caught and recorded as an error message, so the method
	 * always returns a forward instead of throwing.
	 */
	public ActionForward update(ActionMapping mapping,
			ActionForm form,HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			getServiceImp(request).updateAll((SysSubordinateMappingConfigForm) form,
					new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		// On error the messages are saved and "failure" is returned. The success path below also
		// adds a button to the return page before forwarding.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(1).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * The incoming form is ignored: a fresh config form is built from the stored records and
	 * exposed as a request attribute.
	 */
	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SysSubordinateMappingConfigForm configForm = new SysSubordinateMappingConfigForm();
		List<SysSubordinateMapping> mappingList = this.getServiceImp(request)
				.findList(new HQLInfo());
		// If there are no records, the form keeps its default empty AutoArrayList.
		if (mappingList != null && !mappingList.isEmpty()) {
			List<SysSubordinateMappingForm> specialFormList = new ArrayList<SysSubordinateMappingForm>();
			for (SysSubordinateMapping temp : mappingList) {
				// A null flag counts as false, so the record goes to the special-entry branch.
				if(temp.getIsAllLeaderSupport()!=null && temp.getIsAllLeaderSupport()){
					// Each all-leader record overwrites the same two fields, so the last one in
					// the list wins. If its model list is empty or null, the helper returns null
					// and the fields are left unset.
					String[] temps = parserModelList(temp.getAllLeaderSupportModels());
					if(temps!=null){
						configForm.setAllLeaderSupportModelNames(temps[0]);
						configForm.setAllLeaderSupportMessageKeys(temps[1]);
					}
				}else {
					List<SysOrgElement> specialElements = temp
							.getFdSpecialElements();
					List<SysSubordinateModel> specialModels = temp
							.getFdSpecialModels();
					// A record is skipped when it lacks either elements or models.
					if (specialElements != null && !specialElements.isEmpty()
							&& specialModels != null
							&& !specialModels.isEmpty()) {
						//特殊配置
						String[] models = parserModelList(temp
								.getFdSpecialModels());
						String[] elements = parserElementList(temp
								.getFdSpecialElements());
						if (models != null && elements != null) {
							SysSubordinateMappingForm specialForm = new SysSubordinateMappingForm();
							specialForm.setFdSpecialElementIds(elements[0]);
							specialForm.setFdSpecialElementNames(elements[1]);
							specialForm.setFdSpecialModelNames(models[0]);
							specialForm.setFdSpecialMessageKeys(models[1]);
							specialFormList.add(specialForm);
						}
					}
				}
			}
			configForm.setSysSubordinateMappingFormList(specialFormList);
		}
		// Both switches come from the app configuration, not from the mapping records. The
		// constructor has already filled in defaults for unset values.
		SysSubordinateConfig config = new SysSubordinateConfig();
		configForm.setIsSubordinateEnable(String.valueOf(config.isSubordinateEnable()));
		configForm.setIsAllLeaderSupport(String.valueOf(config.isAllLeaderSupport()));
		// Stored under the form's configured name so the page reads this object instead of the
		// submitted one.
		request.setAttribute(getFormName(configForm, request), configForm);
	}

	/**
	 * Returns ";"-joined ids and names in the same order, so position i in one matches position i
	 * in the other. For elements ("1","X") and ("2","Y") the result is {"1;2","X;Y"}. Returns null
	 * for a null or empty list.
	 */
	private String[] parserElementList(List<SysOrgElement> specialElements) {
		if (specialElements != null && !specialElements.isEmpty()) {
			StringBuilder ids = new StringBuilder();
			StringBuilder names = new StringBuilder();
			for (SysOrgElement element : specialElements) {
				ids.append(";").append(element.getFdId());
				names.append(";").append(element.getFdName());
			}
			// Drops the leading ";". The list is known to be non-empty here, so that character is
			// always present.
			ids.deleteCharAt(0);
			names.deleteCharAt(0);
			return new String[] { ids.toString(), names.toString() };
		}
		return null;
	}

	/**
	 * Same joining as parserElementList, but the second string holds the localized text looked up
	 * from each message key, not the keys themselves.
	 */
	private String[] parserModelList(List<SysSubordinateModel> modelList) {
		if (modelList != null && !modelList.isEmpty()) {
			StringBuilder modelNames = new StringBuilder();
			StringBuilder messageKeys = new StringBuilder();
			for (SysSubordinateModel model : modelList) {
				modelNames.append(";").append(model.getModelName());
				messageKeys.append(";").append(
						ResourceUtil.getString(model.getMessageKey()));
			}
			modelNames.deleteCharAt(0);
			messageKeys.deleteCharAt(0);
			return new String[] { modelNames.toString(),
					messageKeys.toString() };
		}
		return null;
	}

}
