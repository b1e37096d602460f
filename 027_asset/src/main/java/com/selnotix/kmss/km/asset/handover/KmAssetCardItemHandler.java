/*
 * Lists asset cards for the handover of one card attribute from one organization element to
 * another. isIgnore skips a card when the attribute is fdResponsiblePerson and the receiver is not
 * of org type 8. detail pages through the cards whose attribute points at the previous holder,
 * using the lazily fetched card service. Each card becomes a detail row with a view link,
 * category, code, localized status and creation date. getSubject labels a card by its name.
 */
package com.selnotix.kmss.km.asset.handover;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverExecuteContext;
import com.selnotix.kmss.sys.handover.support.config.item.AbstractItemHandler;
import com.selnotix.kmss.sys.handover.support.config.item.ItemDetailPage;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

public class KmAssetCardItemHandler extends AbstractItemHandler {


	private IKmAssetCardService kmAssetCardService;

	public IKmAssetCardService getKmAssetCardService() {
		// The service is looked up by bean name on first use and kept in the field for later
		// calls.
		if (kmAssetCardService == null) {
			kmAssetCardService = (IKmAssetCardService) SpringBeanUtil.getBean("kmAssetCardService");
		}
		return kmAssetCardService;
	}

	/**
	 * fdAttribute is the card property this handler hands over, as passed in by the item provider.
	 */
	public KmAssetCardItemHandler(String fdAttribute) {
		super(fdAttribute);
	}

	/**
	 * 资产卡片的负责人只能交接给人员(组织类型 8)，接替人不是人员时忽略
	 * @param context
	 * @param model
	 * @return
	 */
	@Override
	protected boolean isIgnore(HandoverExecuteContext context, IBaseModel model) {
		String property = context.getItem();
		SysOrgElement toOrg = context.getTo();
		// A null receiver or any other attribute is never ignored. For example, handing
		// fdResponsiblePerson to an element whose type is not 8 returns true and leaves that card
		// out.
		if ("fdResponsiblePerson".equals(property) && toOrg!=null && !toOrg.getFdOrgType().equals(8)) {
			return true;
		}
		return false;
	}


	@Override
	public String getSubject(IBaseModel model) throws Exception {
		// The model must be a KmAssetCard, or the cast throws.
		return ((KmAssetCard) model).getFdName();
	}

	@Override
	public ItemDetailPage detail(HQLInfo hqlInfo, String fromOrgId, String toOrgId,
								 String moduleName, String item, RequestContext requestContext) throws Exception {
		hqlInfo.setModelName(moduleName);
		// The item names the property path, so item fdResponsiblePerson yields
		// fdResponsiblePerson.fdId = :userId, bound to fromOrgId. The inherited search filter is
		// applied only after this base condition is set.
		hqlInfo.setWhereBlock(item + ".fdId = :userId");
		hqlInfo.setParameter("userId", fromOrgId);
		super.buildDetailSearchFilterWhereBlock(hqlInfo, moduleName, requestContext);
		Page page = this.getKmAssetCardService().findPage(hqlInfo);
		ItemDetailPage detailPage = new ItemDetailPage(page);
		for (Object obj : page.getList()) {
			KmAssetCard doc = (KmAssetCard) obj;
			ItemDetailPage.ItemDetail itemDetail = detailPage.addDetail(doc.getFdId(), doc.getFdName(),
					"/km/asset/km_asset_card/kmAssetCard.do?method=view&fdId=" + doc.getFdId());
			itemDetail.addItem(ResourceUtil.getString("km-asset:kmAssetCard.fdAssetCategory"),
					doc.getFdAssetCategory().getFdName());
			itemDetail.addItem(ResourceUtil.getString("km-asset:kmAssetCard.fdCode"), doc.getFdCode());
			// The status value becomes a label from the kmAssetCard_fdAssetStatus enumeration, in
			// the current user's locale.
			String status = EnumerationTypeUtil.getColumnEnumsLabel("kmAssetCard_fdAssetStatus", doc.getFdAssetStatus(),
					UserUtil.getKMSSUser().getLocale());
			itemDetail.addItem(ResourceUtil.getString("km-asset:kmAssetCard.fdAssetStatus"), status);
			// The creation time is shown with the date pattern only, so the time of day is
			// dropped.
			itemDetail.addItem(ResourceUtil.getString("model.fdCreateTime"),
					DateUtil.convertDateToString(doc.getDocCreateTime(), DateUtil.PATTERN_DATE));
		}
		return detailPage;
	}
}
