/*
 * Serves resource info records and makes sure their edit and selection forms list every meeting
 * item. convertModelToForm first runs the base conversion and then appends a row for each meeting
 * item the form does not yet hold, matching on item id. Rows that are already present keep their
 * values and positions, so only the gaps are filled. Both fill methods load the items through
 * kmResourceMeetingItemService, which must be injected before either one runs.
 */
package com.selnotix.kmss.km.resource.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.resource.forms.KmResourceInfoContainsForm;
import com.selnotix.kmss.km.resource.forms.KmResourceInfoForm;
import com.selnotix.kmss.km.resource.forms.KmResourceSelectForm;
import com.selnotix.kmss.km.resource.model.KmResourceConfig;
import com.selnotix.kmss.km.resource.model.KmResourceInfo;
import com.selnotix.kmss.km.resource.model.KmResourceMain;
import com.selnotix.kmss.km.resource.model.KmResourceMeetingItem;
import com.selnotix.kmss.km.resource.service.IKmResourceInfoService;
import com.selnotix.kmss.km.resource.service.IKmResourceMeetingItemService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmResourceInfoServiceImp extends BaseServiceImp implements
		IKmResourceInfoService {

	private String formatNumber(long i){
		StringBuffer sb = new StringBuffer();
		if(i<10){
			sb.append("00");
		}else if(i<100){
			sb.append("0");
		}
		sb.append(i);
		return sb.toString();
	}
	/**
	 * For each meeting item it scans the form's rows for one whose fdItemId equals the item's id.
	 * If none is found, it appends a new row that carries this resource's id, the item's name and
	 * id, and the item's category as fdIsBoolean. Example: items A, B and C with a form holding
	 * only A end with rows A, B and C. Rows whose ids match no item are kept. The cost grows with
	 * items times rows.
	 */
	public void appendKmResourceInfoContainsForm(
			KmResourceInfoForm kmResourceInfoForm) throws Exception {
		// 查询所有会议条件项
		List list = kmResourceMeetingItemService.findList(null,null);
		for (int i = 0; i < list.size(); i++) {
			KmResourceMeetingItem kmResourceMeetingItem = (KmResourceMeetingItem) list
					.get(i);
			boolean flag = false;
			// The size is read again on every pass, so rows appended for earlier items are
			// compared as well.
			for (int j = 0; j < kmResourceInfoForm.getFdInfoContainFormList().size(); j++) { 
				KmResourceInfoContainsForm kmResourceInfoContainsForm = (KmResourceInfoContainsForm) kmResourceInfoForm
						.getFdInfoContainFormList().get(j);
				// The item id is compared as a string to fdItemId, so a row with a null fdItemId
				// never counts as a match.
				if (kmResourceMeetingItem.getFdId().toString().equals(kmResourceInfoContainsForm.getFdItemId())) {
					flag = true;
					break;
				}

			}
			if (!flag) {
				KmResourceInfoContainsForm kmResourceInfoContainsForm = new KmResourceInfoContainsForm();
				kmResourceInfoContainsForm.setFdInfoId(kmResourceInfoForm.getFdId());
				kmResourceInfoContainsForm.setFdItemName(kmResourceMeetingItem.getFdName());
				kmResourceInfoContainsForm.setFdItemId(kmResourceMeetingItem.getFdId().toString());
				kmResourceInfoContainsForm.setFdIsBoolean(kmResourceMeetingItem.getFdCategory());
				kmResourceInfoContainsForm.setFdBoolean("0");
				// Every unmatched item gets a row, whatever other rows the list already holds.
				kmResourceInfoForm.getFdInfoContainFormList().add(
						kmResourceInfoContainsForm);
				
			}
		}
		
	}

	/**
	 * The cast requires the form to be a KmResourceInfoForm. Rows are filled after the base
	 * conversion, so the rows copied from the model stay and only the missing items are added.
	 */
	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		KmResourceInfoForm kmResourceInfoForm =(KmResourceInfoForm)super.convertModelToForm(form, model, requestContext);
		appendKmResourceInfoContainsForm(kmResourceInfoForm);
		return kmResourceInfoForm;
	}

	/**
	 * Both fill methods call findList(null, null) on this service to load the meeting items, so it
	 * has to be set first.
	 */
	private IKmResourceMeetingItemService kmResourceMeetingItemService;
	
	public IKmResourceMeetingItemService getKmResourceMeetingItemService() {
		return kmResourceMeetingItemService;
	}

	public void setKmResourceMeetingItemService(
			IKmResourceMeetingItemService kmResourceMeetingItemService) {
		this.kmResourceMeetingItemService = kmResourceMeetingItemService;
	}

	public boolean getValue(String categoryId) throws Exception {
			
		String unDraw = "";
		String Draw = "";
		String UnApprove = "";
		StringBuffer sb = new StringBuffer();
		String statusStr = "";
		
		//取值(是否,"true"表示显示)
		KmResourceConfig kmResourceConfig = new KmResourceConfig();
			if ("true".equals(kmResourceConfig.getUnDraw())) {
				sb.append("30,");
			}
			if ("true".equals(kmResourceConfig.getDraw())) {
				sb.append("31,");
			}
			if ("true".equals(kmResourceConfig.getUnApprove())) {
				sb.append("20,");
			}
			sb.append("|");
			statusStr = sb.toString().replaceAll(",|", "");
		HQLInfo categoryInfo = new HQLInfo();
		categoryInfo.setWhereBlock("kmResource.docCategory.fdId=:categoryId");
		categoryInfo.setParameter("categoryId", categoryId);
		List ResourceInfoList = findList(categoryInfo);
		HQLInfo info = new HQLInfo();
		info.setWhereBlock("(kmResourceMain.docStatus in(:status)) and kmResourceMain.fdStartTime<:d1");
		info.setParameter("status", statusStr);
		info.setParameter("d1", new Date());
		List StatusList = new ArrayList();
		for (int i = 0; i <ResourceInfoList.size() ; i++) {
			KmResourceInfo  kmResourceInfo = (KmResourceInfo) ResourceInfoList.get(i);
			List kmResourceMainList = kmResourceInfo.getFdResourceMains();
			for (int j = 0; j < kmResourceMainList.size(); j++) {
				StatusList.add((((KmResourceMain) kmResourceMainList.get(j))).getDocStatus());
			}
		}
		return false;
	}

	/**
	 * Same fill as above for the selection form. New rows carry no resource id and no fdBoolean
	 * default.
	 */
	@Override
	public void appendSelInfoContainForm(
			KmResourceSelectForm kmResourceSelectForm) throws Exception {
		// 查询所有会议条件项
		List list = kmResourceMeetingItemService.findList(null,null);
		for (int i = 0; i < list.size(); i++) {
			KmResourceMeetingItem kmResourceMeetingItem = (KmResourceMeetingItem) list
					.get(i);
			boolean flag = false;
			for (int j = 0; j < kmResourceSelectForm.getFdInfoContainFormList().size(); j++) {

				KmResourceInfoContainsForm kmResourceInfoContainsForm = (KmResourceInfoContainsForm) kmResourceSelectForm
						.getFdInfoContainFormList().get(j);
				// Uses the same string match on item id as the edit-form fill, so rows the
				// selection form already holds are left untouched.
				if (kmResourceMeetingItem.getFdId().toString().equals(kmResourceInfoContainsForm.getFdItemId())) {
					flag = true;
					break;
				}

			}
			if (!flag) {
				KmResourceInfoContainsForm kmResourceInfoContainsForm = new KmResourceInfoContainsForm();
				kmResourceInfoContainsForm.setFdItemName(kmResourceMeetingItem.getFdName());
				kmResourceInfoContainsForm.setFdItemId(kmResourceMeetingItem.getFdId().toString());
				kmResourceInfoContainsForm.setFdIsBoolean(kmResourceMeetingItem.getFdCategory());
				
				// New rows go after the existing ones, so rows the form already had keep their
				// order.
				kmResourceSelectForm.getFdInfoContainFormList().add(
						kmResourceInfoContainsForm);
				
			}
		}
		
	}
	
}
