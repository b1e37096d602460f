/*
 * Manages asset application documents (disposal, rent, return, change, divert, get and repair)
 * through their whole life. A new document is built from its template, and its asset cards are
 * locked when it is published. Those locks are released when the document is edited, deleted,
 * refused, discarded or withdrawn, and when its workflow finishes the cards also get their new
 * status, holder, department and address. The disposal branches share two working fields,
 * subJoinCards and cardIds, with getSubJoinCardsAll; every method that touches them is
 * synchronized, and each such call resets them at its start and nulls them at its end.
 * updateCardStatusEvent turns workflow events into the matching lock, unlock or status call.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.km.asset.model.KmAssetApplyChange;
import com.selnotix.kmss.km.asset.model.KmAssetApplyChangeList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDeal;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDealList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDivert;
import com.selnotix.kmss.km.asset.model.KmAssetApplyDivertList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyGet;
import com.selnotix.kmss.km.asset.model.KmAssetApplyGetList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRent;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRentList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepair;
import com.selnotix.kmss.km.asset.model.KmAssetApplyRepairList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyReturn;
import com.selnotix.kmss.km.asset.model.KmAssetApplyReturnList;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTask;
import com.selnotix.kmss.km.asset.model.KmAssetApplyTemplate;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.model.KmAssetCardLife;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyBaseService;
import com.selnotix.kmss.km.asset.service.IKmAssetApplyTemplateService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardLifeService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.km.asset.util.FormatUtil;
import com.selnotix.kmss.km.asset.util.KmAssetTitleUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.workflow.interfaces.AfterDoingWfNode;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowRefuse;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.springframework.context.ApplicationEvent;
import com.selnotix.kmss.util.ClassUtils;

public class KmAssetApplyBaseServiceImp extends ExtendDataServiceImp
		implements IKmAssetApplyBaseService {
	protected static Logger logger = org.apache.log4j.Logger
			.getLogger(KmAssetApplyBaseServiceImp.class);
	/**
	 * Injected by setter; supplies the template for initBizModelSetting and
	 * getKmAssetApplyTemplateModel.
	 */
	protected IKmAssetApplyTemplateService kmAssetApplyTemplateService;
	/**
	 * Injected by setter; does the per-card updateLock, updateUnLock and update calls behind every
	 * lock, unlock and status change here.
	 */
	protected IKmAssetCardService kmAssetCardService;

	/**
	 * Working list of cards collected during one disposal or getSubJoinCardsAndSelf call;
	 * getSubJoinCardsAll appends to it, so it must be non-null before that method runs.
	 */
	private List<KmAssetCard> subJoinCards = null;

	/**
	 * Concatenation of the fdIds already placed in subJoinCards, used with indexOf to skip
	 * repeats; for example, after cards with ids a1 and b2 are added it holds "a1b2".
	 * getSubJoinCardsAll calls indexOf on it, so it must be set to "" first.
	 */
	private String cardIds = null;

	public IKmAssetCardService getKmAssetCardService() {
		return kmAssetCardService;
	}

	public void setKmAssetCardService(IKmAssetCardService kmAssetCardService) {
		this.kmAssetCardService = kmAssetCardService;
	}

	public IKmAssetApplyTemplateService getKmAssetApplyTemplateService() {
		return kmAssetApplyTemplateService;
	}

	public void setKmAssetApplyTemplateService(
			IKmAssetApplyTemplateService kmAssetApplyTemplateService) {
		this.kmAssetApplyTemplateService = kmAssetApplyTemplateService;
	}

	/**
	 * Injected by setter.
	 */
	protected ISysNumberFlowService sysNumberFlowService;

	/**
	 * 单据编号生成器服务
	 */
	public ISysNumberFlowService getSysNumberFlowService() {
		return sysNumberFlowService;
	}

	public void setSysNumberFlowService(
			ISysNumberFlowService sysNumberFlowService) {
		this.sysNumberFlowService = sysNumberFlowService;
	}

	// 获取模板文档常规属性
	@Override
    public KmAssetApplyTemplate getKmAssetApplyTemplateModel(
			String kmAssetApplyTemplateId) throws Exception {
		// Plain primary-key lookup through the template service; the result is cast straight to
		// KmAssetApplyTemplate.
		return (KmAssetApplyTemplate) kmAssetApplyTemplateService
				.findByPrimaryKey(kmAssetApplyTemplateId);
	}

	// 复制模板的内容到正式文档
    protected IBaseModel initBizModelSetting(
			RequestContext requestContext) throws Exception {
		// Loads the concrete document class from getModelName, so each subclass service creates
		// its own document type rather than the base class.
		Class c = ClassUtils.forName(this.getModelName());
		// 新建一个文档，取出模板id，查出模板属性对象，再把模板对象赋予新建文档中
		KmAssetApplyBase kmAssetApplyBase = (KmAssetApplyBase) c.newInstance();
		String templateId = requestContext.getParameter("fdTemplateId");
		// Without fdTemplateId the bare instance is returned with no creation date or creator.
		// With an id, those two are set even when no template is found.
		if (StringUtil.isNotNull(templateId)) {
			KmAssetApplyTemplate kmAssetApplyTemplate = getKmAssetApplyTemplateModel(
					templateId);
			if (kmAssetApplyTemplate != null) {
				kmAssetApplyBase.setFdApplyTemplate(kmAssetApplyTemplate);
				kmAssetApplyBase.setFdExplain(kmAssetApplyTemplate.getFdContent());
			}
			kmAssetApplyBase.setFdCreateDate(new Date());
			kmAssetApplyBase.setFdCreator(UserUtil.getUser());
		}
		return kmAssetApplyBase;
	}

	// 按单据模板初始化表单的核心服务设置
	@Override
    protected void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// This method requires the model to carry a template, which initBizModelSetting sets; a
		// null template fails on getFdTempKey.
		KmAssetApplyBase kmAssetApplyBase = (KmAssetApplyBase) model;
		KmAssetApplyTemplate kmAssetApplyTemplate = kmAssetApplyBase
				.getFdApplyTemplate();
		// The template's fdTempKey is passed twice, once with the template as the setting source
		// and once as the key for the form.
		dispatchCoreService.initFormSetting(form,
				kmAssetApplyTemplate.getFdTempKey(), kmAssetApplyTemplate,
				kmAssetApplyTemplate.getFdTempKey(), requestContext);
		// The template-driven core settings are applied before the inherited ones.
		super.initCoreServiceFormSetting(form, model, requestContext);
	}

	/**************************************************************************
	 * @desc 保存和发布的add方法
	 **************************************************************************/
	@Override
    public String add(IBaseModel modelObj) throws Exception {
		// getDocStatus must be non-null because equals is called on it. Only "20" (publish)
		// triggers locking; any other status, such as a draft save, skips it.
		KmAssetApplyBase applyModel = (KmAssetApplyBase) modelObj;
		if (applyModel.getDocStatus().equals("20")) {
			// 发布，验证且锁定资产卡片
			JSONArray jsonArray = updateLockedCards(applyModel);
			// A non-empty result lists the cards that could not be locked, and publishing is
			// refused before anything is stored.
			if (!jsonArray.isEmpty()) {
				// 锁定验证失败
				StringBuffer msg = new StringBuffer();
				// Each failure adds "<br>code:name" to the message. For example, failures on cards
				// A001 and A002 give "<br>A001:Laptop<br>A002:Desk".
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					msg.append("<br>" + jo.getString("fdCode") + ":"
							+ jo.getString("fdName"));
				}
				KmssMessage message = new KmssMessage(
						"km-asset:kmAssetCard.fdLock.message", msg);
				throw new KmssRuntimeException(message);
			}
		}
		// 处理标题
		if (StringUtil.isNotNull(applyModel.getTitleRegulation())) {
			// The title is generated only when the document carries a title rule; otherwise the
			// title stays as entered.
			KmAssetTitleUtil.genTitle(modelObj);
		}
		// Runs only after the locking check has passed or been skipped.
		return super.add(modelObj);
	}

	// 删除时解锁，先通过子类单据的服务重新查出单据
	@Override
    public void delete(IBaseModel modelObj) throws Exception {
		KmAssetApplyBase applyModel = (KmAssetApplyBase) modelObj;
		String subClassModelname = applyModel.getFdSubclassModelname();
		// The sub-service bean name comes from the simple class name minus its first two letters.
		// For example, "com.selnotix.kmss.km.asset.model.KmAssetApplyDeal" becomes "AssetApplyDeal"
		// after lastIndexOf(".") + 3, giving "kmAssetApplyDealService". Renaming a model class or
		// its bean without keeping this pattern breaks deletion.
		String subServiceName = "km"
				+ subClassModelname.substring(
						subClassModelname.lastIndexOf(".") + 3)
				+ "Service";
		// The document is reloaded by id through its own subclass service. updateFKRelation and
		// updateUnLock branch on the concrete document type and read its line items.
		modelObj = ((IKmAssetApplyBaseService) SpringBeanUtil
				.getBean(subServiceName))
						.findByPrimaryKey(modelObj.getFdId());
		// Card references to a task document are cleared before the delete, so no card still
		// points at the removed row.
		updateFKRelation(modelObj);
		// Releases the card locks this document holds, whatever its status.
		updateUnLock(modelObj);
		// The status is read from the argument passed in, not from the reloaded model. Only a
		// draft ("10") also has its card life entries removed.
		if ("10".equals(applyModel.getDocStatus())) {
			// 删除草稿时删除生命周期中对应信息
			IKmAssetCardLifeService kmAssetCardLifeService = (IKmAssetCardLifeService) SpringBeanUtil
					.getBean("kmAssetCardLifeService");
			kmAssetCardLifeService.deleteCardLIfeByModelid(modelObj.getFdId());
		}
		// Deletes the reloaded instance, not the one passed in.
		super.delete(modelObj);
	}

	/**
	 * 删除时，将资产卡片上引用该单据的字段赋值为null
	 * 
	 * @param modelObj
	 */
	private void updateFKRelation(IBaseModel modelObj) {
		// 如果是领用任务单，则需要将卡片上对应的外键字段置为null
		if (modelObj instanceof KmAssetApplyTask) {
			// A bulk HQL update clears fdTask on every card that refers to this task document. For
			// all other document types this method does nothing.
			Query query = getBaseDao().getHibernateSession().createQuery(
					"UPDATE KmAssetCard SET fdTask=null WHERE fdTask.fdId=:taskId");
			query.setParameter("taskId", modelObj.getFdId());
			query.executeUpdate();
		}
	}

	// 修改时重新处理锁定和解锁
	/**************************************************************************
	 * @desc 保存和发布的update方法 , 锁定和解锁放在更新前面
	 **************************************************************************/
	@Override
    public void update(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// Records the update in the operation log before the form is converted.
		UserOperHelper.logUpdate(getModelName());// 记录日志
		// The form is copied into a model here, so the lock check below sees the edited line items
		// rather than the stored ones.
		IBaseModel Model = convertFormToModel(form, null, requestContext);
		KmAssetApplyBase applyNewModel = (KmAssetApplyBase) Model;
		// Locking runs only when publishing and when getHasProcessing is empty; a non-empty value
		// skips the check.
		if (applyNewModel.getDocStatus().equals("20")
				&& StringUtil.isNull(applyNewModel.getHasProcessing())) {
			// 发布，验证是否锁定，新增所需卡片
			JSONArray jsonArray = updateLockedCards(applyNewModel);
			if (!jsonArray.isEmpty()) {
				// 锁定验证失败
				StringBuffer msg = new StringBuffer();
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					msg.append("<br>" + jo.getString("fdCode") + ":"
							+ jo.getString("fdName"));
				}
				KmssMessage message = new KmssMessage(
						"km-asset:kmAssetCard.fdLock.message", msg);
				throw new KmssRuntimeException(message);
			}
		}
		// Passes to update(IBaseModel), which applies the title rule and saves; the same lock
		// failure message as add is raised above.
		update(Model);
	}

	@Override
    public void update(IBaseModel modelObj) throws Exception {
		KmAssetApplyBase applyModel = (KmAssetApplyBase) modelObj;
		// 处理标题
		if (StringUtil.isNotNull(applyModel.getTitleRegulation())) {
			// Same title rule as add, so saving an edit regenerates the title from the edited
			// fields.
			KmAssetTitleUtil.genTitle(applyModel);
		}
		super.update(applyModel);
	}

	// 重写此方法，单据编辑时，将原单据卡片解锁
	@Override
    public void updateBefore(ActionForm form) throws Exception {
		// Loads the stored version of the document by the form's id and unlocks its cards. A later
		// publish through update(form) can then lock the edited card set, including cards that
		// stay on the document.
		IExtendForm baseForm = (IExtendForm) form;
		String applyFdId = baseForm.getFdId();
		KmAssetApplyBase applyOldModel = (KmAssetApplyBase) getBaseDao()
				.findByPrimaryKey(applyFdId);
		updateUnLock(applyOldModel);
	}

	// 处置单含子资产时，每个子资产单独生成一条生命周期记录
	@Override
    public synchronized void updateSubJoinCardLife(IBaseModel model) throws Exception {
		KmAssetCard card = null;
		KmAssetApplyDeal deal = (KmAssetApplyDeal) model;
		IKmAssetCardLifeService cardLifeService = (IKmAssetCardLifeService) SpringBeanUtil
				.getBean("kmAssetCardLifeService");
		// Both working fields are initialised here because getSubJoinCardsAll reads cardIds and
		// appends to subJoinCards.
		subJoinCards = new ArrayList<KmAssetCard>();
		this.cardIds = "";
		List<KmAssetApplyDealList> dealLists = deal.getFdApplyDealList();
		for (KmAssetApplyDealList dealList : dealLists) {
			card = dealList.getFdAssetCard();
			if (deal.getFdIsDealSubjoin()) {
				// 含子资产
				subJoinCards = new ArrayList<KmAssetCard>();
				getSubJoinCardsAll(card);
				for (int i = 0; i < subJoinCards.size(); i++) {
					KmAssetCard joinCard = subJoinCards.get(i);
					KmAssetCardLife cardLife = new KmAssetCardLife();
					cardLife.setFdApplyDate(deal.getFdCreateDate());
					cardLife.setFdApplyModelid(deal.getFdId());
					cardLife.setFdApplyModelNo(deal.getFdNo());
					cardLife.setFdApplyModelname(
							ModelUtil.getModelClassName(deal));
					cardLife.setFdApplyPerson(deal.getFdCreator());
					// Each record gets a fresh id, so repeated calls add new records rather than
					// replacing old ones.
					cardLife.setFdId(IDGenerator.generateID());
					StringBuffer buffer = new StringBuffer();
					// The content text joins the disposal type label from the enumeration table
					// and the reason (or the literal "null"). The sub-asset's original value is
					// formatted with thousand separators, and net value and scrap value are always
					// written as "null".
					buffer.append("处置类型："
							+ EnumerationTypeUtil.getColumnEnumsLabel(
									"km_asset_apply_deal_fd_deal_type",
									dealList.getFdDealType()));
					buffer.append("；处置原因："
							+ (StringUtil.isNotNull(deal.getFdReason())
									? deal.getFdReason()
									: "null"));
					// The original value shown is taken from the sub-asset the record is attached to.
					buffer.append("；原值："
							+ (joinCard.getFdFirstValue() != null
									? FormatUtil.formatNumberThousandth(
											joinCard.getFdFirstValue())
									: "null"));
					buffer.append("；净值：" + "null");
					buffer.append("；报废变卖值：" + "null");
					cardLife.setFdOperType("处置");
					cardLife.setFdAssetCardFdid(joinCard);
					cardLife.setFdOperContent(buffer.toString());
					cardLifeService.add(cardLife);
				}
				// Both fields are cleared so the next synchronized caller starts empty.
				subJoinCards = null;
			}
		}
		this.cardIds = null;
	}

	// 锁定卡片，返回锁定失败的卡片
	@Override
    public synchronized JSONArray updateLockedCards(IBaseModel model)
			throws Exception {
		JSONArray jsonArr = new JSONArray();
		JSONObject jsonObj = new JSONObject();
		if (model instanceof KmAssetApplyBase) {
			KmAssetCard card = null;
			// 处置单
			if (model instanceof KmAssetApplyDeal) {
				KmAssetApplyDeal deal = (KmAssetApplyDeal) model;
				// For disposal, the top cards of all lines are gathered once each, plus all their
				// descendants when fdIsDealSubjoin is set, and then locked in one pass.
				subJoinCards = new ArrayList<KmAssetCard>();
				this.cardIds = "";
				List<KmAssetApplyDealList> dealLists = deal
						.getFdApplyDealList();
				for (KmAssetApplyDealList dealList : dealLists) {
					card = dealList.getFdAssetCard();
					// Duplicates are found by searching the concatenated id string, so a card
					// listed on two lines is locked only once.
					if (this.cardIds.indexOf(card.getFdId()) == -1) {
						subJoinCards.add(card);
						this.cardIds = this.cardIds + card.getFdId();
					}
					if (deal.getFdIsDealSubjoin()) {
						getSubJoinCardsAll(card);
					}
				}
				for (int i = 0; i < subJoinCards.size(); i++) {
					KmAssetCard joinCard = subJoinCards.get(i);
					// updateLock reports success per card; failures are collected, and the loop
					// goes on to try the remaining cards.
					if (!kmAssetCardService.updateLock(joinCard.getFdId())) {
						jsonObj.put("fdCode", joinCard.getFdCode());
						jsonObj.put("fdName", joinCard.getFdName());
						jsonArr.add(jsonObj);
					}
				}
				// Clears the shared fields before returning so that later calls start from a known
				// state.
				subJoinCards = null;
				this.cardIds = null;
				return jsonArr;
			}
			// 借用单
			if (model instanceof KmAssetApplyRent) {
				// Outside disposal there is no duplicate removal and no descent into sub-assets;
				// each line's card is passed to updateLock as listed.
				KmAssetApplyRent rent = (KmAssetApplyRent) model;
				List<KmAssetApplyRentList> rentLists = rent
						.getFdApplyRentList();
				for (KmAssetApplyRentList rentList : rentLists) {
					card = rentList.getFdAssetCard();
					if (!kmAssetCardService.updateLock(card.getFdId())) {
						jsonObj.put("fdCode", card.getFdCode());
						jsonObj.put("fdName", card.getFdName());
						jsonArr.add(jsonObj);
					}
				}
				return jsonArr;
			}
			// 归还单
			if (model instanceof KmAssetApplyReturn) {
				KmAssetApplyReturn applyReturn = (KmAssetApplyReturn) model;
				List<KmAssetApplyReturnList> returnLists = applyReturn
						.getFdApplyReturnList();
				for (KmAssetApplyReturnList returnList : returnLists) {
					card = returnList.getFdAssetCard();
					if (!kmAssetCardService.updateLock(card.getFdId())) {
						jsonObj.put("fdCode", card.getFdCode());
						jsonObj.put("fdName", card.getFdName());
						jsonArr.add(jsonObj);
					}
				}
				return jsonArr;
			}
			// 变更单
			if (model instanceof KmAssetApplyChange) {
				KmAssetApplyChange change = (KmAssetApplyChange) model;
				List<KmAssetApplyChangeList> changeLists = change
						.getFdApplyChangeList();
				for (KmAssetApplyChangeList changeList : changeLists) {
					card = changeList.getFdAssetCard();
					if (!kmAssetCardService.updateLock(card.getFdId())) {
						jsonObj.put("fdCode", card.getFdCode());
						jsonObj.put("fdName", card.getFdName());
						jsonArr.add(jsonObj);
					}
				}
				return jsonArr;
			}
			// 调拨单
			if (model instanceof KmAssetApplyDivert) {
				KmAssetApplyDivert divert = (KmAssetApplyDivert) model;
				// Divert, get and repair documents keep their lines in getFdItems, while rent,
				// return and change use their own list getters.
				List<KmAssetApplyDivertList> divertLists = divert.getFdItems();
				for (KmAssetApplyDivertList divertList : divertLists) {
					card = divertList.getFdAssetCard();
					if (!kmAssetCardService.updateLock(card.getFdId())) {
						jsonObj.put("fdCode", card.getFdCode());
						jsonObj.put("fdName", card.getFdName());
						jsonArr.add(jsonObj);
					}
				}
				return jsonArr;
			}
			// 领用单
			if (model instanceof KmAssetApplyGet) {
				KmAssetApplyGet get = (KmAssetApplyGet) model;
				List<KmAssetApplyGetList> getLists = get.getFdItems();
				for (KmAssetApplyGetList getList : getLists) {
					card = getList.getFdAssetCard();
					if (!kmAssetCardService.updateLock(card.getFdId())) {
						jsonObj.put("fdCode", card.getFdCode());
						jsonObj.put("fdName", card.getFdName());
						jsonArr.add(jsonObj);
					}
				}
				return jsonArr;
			}
			// 维修单
			if (model instanceof KmAssetApplyRepair) {
				KmAssetApplyRepair repair = (KmAssetApplyRepair) model;
				List<KmAssetApplyRepairList> repairLists = repair.getFdItems();
				for (KmAssetApplyRepairList repairList : repairLists) {
					card = repairList.getFdAssetCard();
					if (!kmAssetCardService.updateLock(card.getFdId())) {
						jsonObj.put("fdCode", card.getFdCode());
						jsonObj.put("fdName", card.getFdName());
						jsonArr.add(jsonObj);
					}
				}
				return jsonArr;
			}
		}
		return jsonArr;
	}

	// 取子资产递归调用
	@Override
    public synchronized void getSubJoinCardsAll(KmAssetCard card) {
		// Adds the direct children of the card first, skipping ids already in cardIds, and then
		// recurses into each child that has children of its own. The card itself is never added.
		// For example, with A holding B and C, and B holding D, a call on A appends B, C, then D.
		List<KmAssetCard> cards = card.getFdItems();
		if (cards.size() > 0) {
			for (int i = 0; i < cards.size(); i++) {
				KmAssetCard kmCa = cards.get(i);
				if (this.cardIds.indexOf(kmCa.getFdId()) == -1) {
					subJoinCards.add(kmCa);
					this.cardIds = this.cardIds + kmCa.getFdId();
				}
			}
		}
		// The recursion visits every child with items, including children already listed, so only
		// the additions are deduplicated.
		for (KmAssetCard ca : cards) {
			if (ca.getFdItems().size() > 0) {
				getSubJoinCardsAll(ca);
			}
		}
	}

	// 取子资产及自身
	@Override
    public synchronized List<KmAssetCard> getSubJoinCardsAndSelf(
			List<KmAssetCard> cardList) {
		// Returns the shared list itself, which the field keeps referring to until the next call
		// replaces it. For example, input [A] with A holding B and C, and B holding D, returns [A,
		// B, C, D]; a card listed twice in the input appears once.
		subJoinCards = new ArrayList<KmAssetCard>();
		this.cardIds = "";
		for (KmAssetCard card : cardList) {
			if (this.cardIds.indexOf(card.getFdId()) == -1) {
				subJoinCards.add(card);
				this.cardIds = this.cardIds + card.getFdId();
			}
			// Descendants are always included here, unlike the disposal branches, which include
			// them only when fdIsDealSubjoin is set.
			getSubJoinCardsAll(card);
		}
		this.cardIds = null;
		return subJoinCards;
	}

	/**
	 * @param model
	 * @throws Exception
	 * @desc 流程通过后修改卡片的状态
	 */
	@Override
    public synchronized void updateCardStatus(IBaseModel model) throws Exception {
		if (model instanceof KmAssetApplyBase) {
			KmAssetCard card = null;
			// 处置单
			if (model instanceof KmAssetApplyDeal) {
				KmAssetApplyDeal deal = (KmAssetApplyDeal) model;
				// Disposal collects cards the same way as updateLockedCards, so the cards locked
				// at publish are the ones given status "5" here.
				subJoinCards = new ArrayList<KmAssetCard>();
				this.cardIds = "";
				List<KmAssetApplyDealList> dealLists = deal
						.getFdApplyDealList();
				for (KmAssetApplyDealList dealList : dealLists) {
					card = dealList.getFdAssetCard();
					if (this.cardIds.indexOf(card.getFdId()) == -1) {
						subJoinCards.add(card);
						this.cardIds = this.cardIds + card.getFdId();
					}
					if (deal.getFdIsDealSubjoin()) {
						// 含子资产，则将子集合到subJoinCards
						getSubJoinCardsAll(card);
					}
				}
				for (int i = 0; i < subJoinCards.size(); i++) {
					KmAssetCard joinCard = subJoinCards.get(i);
					joinCard.setFdAssetStatus("5");
					// 处置后清空资产责任人
					joinCard.setFdResponsiblePerson(null);
					kmAssetCardService.update(joinCard);
				}
				subJoinCards = null;
				this.cardIds = null;
				return;
			}
			// 借用单
			if (model instanceof KmAssetApplyRent) {
				KmAssetApplyRent rent = (KmAssetApplyRent) model;
				List<KmAssetApplyRentList> rentLists = rent
						.getFdApplyRentList();
				for (KmAssetApplyRentList rentList : rentLists) {
					card = rentList.getFdAssetCard();
					// Rent changes only the status; holder, department and address stay as they
					// were.
					card.setFdAssetStatus("3");
					kmAssetCardService.update(card);
				}
				return;
			}
			// 归还单
			if (model instanceof KmAssetApplyReturn) {
				KmAssetApplyReturn applyRreturn = (KmAssetApplyReturn) model;
				List<KmAssetApplyReturnList> returnLists = applyRreturn
						.getFdApplyReturnList();
				for (KmAssetApplyReturnList returnList : returnLists) {
					card = returnList.getFdAssetCard();
					// Return clears the holder and department and takes the address from the
					// return line.
					card.setFdAssetStatus("1");
					card.setFdResponsiblePerson(null);
					card.setDocDept(null);
					// 将卡片地址更新为归还单位置
					card.setFdAssetAddress(returnList.getFdAddress());
					kmAssetCardService.update(card);
				}
				return;
			}
			// 变更单
			if (model instanceof KmAssetApplyChange) {
				KmAssetApplyChange change = (KmAssetApplyChange) model;
				List<KmAssetApplyChangeList> changeLists = change
						.getFdApplyChangeList();
				for (KmAssetApplyChangeList changeList : changeLists) {
					card = changeList.getFdAssetCard();
					// Change leaves the status alone and copies the new address, holder and
					// department from the line, even when a line value is null.
					card.setFdAssetAddress(changeList.getFdNewAddress());
					card.setFdResponsiblePerson(
							changeList.getFdResponsiblePerson());
					card.setDocDept(changeList.getFdNewDept());
					kmAssetCardService.update(card);
				}
				return;
			}
			// 调拨单
			if (model instanceof KmAssetApplyDivert) {
				KmAssetApplyDivert divert = (KmAssetApplyDivert) model;
				List<KmAssetApplyDivertList> divertLists = divert.getFdItems();
				for (KmAssetApplyDivertList divertList : divertLists) {
					card = divertList.getFdAssetCard();
					// The status changes only across the two cases shown. Any other status is
					// kept, and the holder, department and address are overwritten afterwards in
					// every case. For example, a card at "2" with a new holder but no department
					// stays at "2" and has its department cleared to null.
					if ("1".equals(card.getFdAssetStatus())) {
						// 以前是库存
						if (divertList.getFdNowPerson() != null
								&& divertList.getFdNowDept() != null) {
							// 现在被拨出去不为空闲
							card.setFdAssetStatus("2");
						}
					} else if ("2".equals(card.getFdAssetStatus())) {
						// 以前在使用
						if (divertList.getFdNowPerson() == null
								&& divertList.getFdNowDept() == null) {
							// 现在变为库存
							card.setFdAssetStatus("1");
						}
					}
					// 将卡片责任人、使用部门和地址更新为调拨后的值
					card.setFdResponsiblePerson(divertList.getFdNowPerson());
					card.setDocDept(divertList.getFdNowDept());
					card.setFdAssetAddress(divertList.getFdNewAddress());
					kmAssetCardService.update(card);
				}
				return;
			}
			// 领用单
			if (model instanceof KmAssetApplyGet) {
				KmAssetApplyGet get = (KmAssetApplyGet) model;
				List<KmAssetApplyGetList> getLists = get.getFdItems();
				for (KmAssetApplyGetList getList : getLists) {
					card = getList.getFdAssetCard();
					// Get sets the status and copies holder, department and address from the line.
					// The first-used date is written only once, so a later get keeps the earliest
					// date.
					card.setFdAssetStatus("2");
					// 将领用人、领用部门、资产实际使用地址更新到卡片
					card.setFdResponsiblePerson(getList.getFdGetPerson());
					card.setDocDept(getList.getFdGetDept());
					card.setFdAssetAddress(getList.getFdAssetAddress());
					// 最早启用日期为空时才赋值
					if (card.getFdFirstUsedDate() == null) {
						card.setFdFirstUsedDate(getList.getFdGetDate());
					}
					kmAssetCardService.update(card);
				}
				return;
			}
			// 维修单
			if (model instanceof KmAssetApplyRepair) {
				KmAssetApplyRepair repair = (KmAssetApplyRepair) model;
				List<KmAssetApplyRepairList> repairLists = repair.getFdItems();
				for (KmAssetApplyRepairList repairList : repairLists) {
					card = repairList.getFdAssetCard();
					// Repair changes only the status.
					card.setFdAssetStatus("4");
					kmAssetCardService.update(card);
				}
				return;
			}
		}
	}

	// 单据操作，db操作卡片解锁
	@Override
    public synchronized void updateUnLock(IBaseModel model) throws Exception {
		if (model instanceof KmAssetApplyBase) {
			KmAssetCard card = null;
			// 处置单
			if (model instanceof KmAssetApplyDeal) {
				KmAssetApplyDeal deal = (KmAssetApplyDeal) model;
				// The shared fields are rebuilt here, so calling this from inside another disposal
				// traversal would replace that caller's lists.
				subJoinCards = new ArrayList<KmAssetCard>();
				this.cardIds = "";
				List<KmAssetApplyDealList> dealLists = deal
						.getFdApplyDealList();
				for (KmAssetApplyDealList dealList : dealLists) {
					card = dealList.getFdAssetCard();
					if (this.cardIds.indexOf(card.getFdId()) == -1) {
						subJoinCards.add(card);
						this.cardIds = this.cardIds + card.getFdId();
					}
					if (deal.getFdIsDealSubjoin()) {
						// 含子资产
						getSubJoinCardsAll(card);
					}
				}
				for (int i = 0; i < subJoinCards.size(); i++) {
					KmAssetCard joinCard = subJoinCards.get(i);
					kmAssetCardService.updateUnLock(joinCard.getFdId());
				}
				subJoinCards = null;
				this.cardIds = null;
				return;
			}
			// 借用单
			if (model instanceof KmAssetApplyRent) {
				KmAssetApplyRent rent = (KmAssetApplyRent) model;
				List<KmAssetApplyRentList> rentLists = rent
						.getFdApplyRentList();
				for (KmAssetApplyRentList rentList : rentLists) {
					card = rentList.getFdAssetCard();
					kmAssetCardService
							.updateUnLock(rentList.getFdAssetCard().getFdId());
				}
				return;
			}
			// 归还单
			if (model instanceof KmAssetApplyReturn) {
				KmAssetApplyReturn applyRreturn = (KmAssetApplyReturn) model;
				List<KmAssetApplyReturnList> returnLists = applyRreturn
						.getFdApplyReturnList();
				for (KmAssetApplyReturnList returnList : returnLists) {
					card = returnList.getFdAssetCard();
					kmAssetCardService.updateUnLock(
							returnList.getFdAssetCard().getFdId());
				}
				return;
			}
			// 变更单
			if (model instanceof KmAssetApplyChange) {
				KmAssetApplyChange change = (KmAssetApplyChange) model;
				List<KmAssetApplyChangeList> changeLists = change
						.getFdApplyChangeList();
				for (KmAssetApplyChangeList changeList : changeLists) {
					card = changeList.getFdAssetCard();
					kmAssetCardService.updateUnLock(
							changeList.getFdAssetCard().getFdId());
				}
				return;
			}
			// 调拨单
			if (model instanceof KmAssetApplyDivert) {
				KmAssetApplyDivert divert = (KmAssetApplyDivert) model;
				List<KmAssetApplyDivertList> divertLists = divert.getFdItems();
				for (KmAssetApplyDivertList divertList : divertLists) {
					card = divertList.getFdAssetCard();
					kmAssetCardService.updateUnLock(
							divertList.getFdAssetCard().getFdId());
				}
				return;
			}
			// 领用单
			if (model instanceof KmAssetApplyGet) {
				KmAssetApplyGet get = (KmAssetApplyGet) model;
				List<KmAssetApplyGetList> getLists = get.getFdItems();
				for (KmAssetApplyGetList getList : getLists) {
					card = getList.getFdAssetCard();
					kmAssetCardService
							.updateUnLock(getList.getFdAssetCard().getFdId());
				}
				return;
			}
			// 维修单
			if (model instanceof KmAssetApplyRepair) {
				KmAssetApplyRepair repair = (KmAssetApplyRepair) model;
				List<KmAssetApplyRepairList> repairLists = repair.getFdItems();
				for (KmAssetApplyRepairList repairList : repairLists) {
					card = repairList.getFdAssetCard();
					kmAssetCardService
							.updateUnLock(repairList.getFdAssetCard().getFdId());
				}
				return;
			}
		}
	}

    /**
     * Takes workflow events whose source is a KmAssetApplyBase and ignores all others. On finish,
     * cards are unlocked first and then given their final state. Refuse and discard only unlock.
     * After a node, oprType 203 unlocks and 201 relocks when the status is "20". Every exception
     * is logged and swallowed, so none reaches the code that published the event.
     */
    public void updateCardStatusEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmAssetApplyBase)) {
			return;
		}
		KmAssetApplyBase baseModel = (KmAssetApplyBase) obj;
		if (event instanceof Event_SysFlowFinish) {
			try {
				updateUnLock(baseModel);
				// Runs after the unlock, so the status change is made to cards already released by
				// this document.
				updateCardStatus(baseModel);
			} catch (Exception e) {
				logger.error("归还单service发布时资产卡片解锁异常", e);
				e.printStackTrace();
			}
		} else if (event instanceof Event_SysFlowRefuse
				|| event instanceof Event_SysFlowDiscard) {
			try {
				updateUnLock(baseModel);
			} catch (Exception e) {
				logger.error("处置单service驳回、废弃时资产卡片解锁异常", e);
				e.printStackTrace();
			}
		} else {
			if (event instanceof AfterDoingWfNode) {
				AfterDoingWfNode afterDoing = (AfterDoingWfNode) event;
				// The relock on submit ignores the returned failures, so cards that could not be
				// locked are not reported here.
				if (afterDoing.getOprType() == 203) {
					// 如果起草人撤回
					if (logger.isDebugEnabled()) {
						logger.debug("监听到起草人撤回操作，释放锁定。");
					}
					try {
						if (baseModel != null) {
							updateUnLock(baseModel);
						}
					} catch (Exception e) {
						logger.error(e);
						e.printStackTrace();
					}
				} else if (afterDoing.getOprType() == 201) {
					// 起草人提交操作
					if (logger.isDebugEnabled()) {
						logger.debug("监听到起草人提交操作，锁定。");
					}
					if ("20".equals(baseModel.getDocStatus())
							&& baseModel != null) {
						try {
							updateLockedCards(baseModel);
						} catch (Exception e) {
							logger.error(e);
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	// 获取当前用户创建的单据数量
	@Override
    public Long getNum() throws Exception {
		// Counts the documents whose docCreator is the current user; a count query yields a single
		// row, which is returned.
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock(" count(kmAssetApplyBase.fdId)");
		hql.setWhereBlock(" kmAssetApplyBase.docCreator.fdId=:fdUserId");
		hql.setParameter("fdUserId", UserUtil.getUser().getFdId());
		// The value list comes from the base DAO, and its first element is the count.
		List<Long> list = getBaseDao().findValue(hql);
		return list.get(0);
	}
}
