/*
 * Runs as a workflow robot node that reassigns existing asset cards. It reads a JSON config whose
 * "params" array holds formula scripts, evaluates each one against the flow's main model, and lets
 * the entry's position decide what the result means. Row 0 gives asset codes used to load cards.
 * Rows 1 to 3 overwrite department, responsible person and storage address on those cards, and row
 * 4 supplies a reason for each card. Each card is then saved, and a lifecycle record is added that
 * compares a pre-change copy with the new values. Rows 1 to 4 depend on the cards and positions
 * collected by row 0, so row order matters.
 */
package com.selnotix.kmss.km.asset.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetAddress;
import com.selnotix.kmss.km.asset.model.KmAssetCard;
import com.selnotix.kmss.km.asset.model.KmAssetCardLife;
import com.selnotix.kmss.km.asset.service.IKmAssetAddressService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardLifeService;
import com.selnotix.kmss.km.asset.service.IKmAssetCardService;
import com.selnotix.kmss.km.asset.service.IKmAssetCategoryService;
import com.selnotix.kmss.km.asset.util.FormatUtil;
import com.selnotix.kmss.km.asset.util.RobotUtil;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.engine.INodeServiceActionResult;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;
import com.selnotix.kmss.sys.workflow.support.oa.robot.support.AbstractRobotNodeServiceImp;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class KmAssetApplyDivertRobotService extends AbstractRobotNodeServiceImp {
	private static Logger log = Logger
			.getLogger(KmAssetApplyChangeRobotService.class);
	private IKmAssetCardService kmAssetCardService;
	private IKmAssetCategoryService kmAssetCategoryService;

	public IKmAssetCardService getKmAssetCardService() {
		return kmAssetCardService;
	}

	public void setKmAssetCardService(IKmAssetCardService kmAssetCardService) {
		this.kmAssetCardService = kmAssetCardService;
	}

	public IKmAssetCategoryService getKmAssetCategoryService() {
		return kmAssetCategoryService;
	}

	public void setKmAssetCategoryService(
			IKmAssetCategoryService kmAssetCategoryService) {
		this.kmAssetCategoryService = kmAssetCategoryService;
	}

	/**
	 * Failed card or address lookups, failed saves and failed lifecycle inserts are logged and
	 * that item is skipped, so the default result is still returned. A script value that fails a
	 * String cast throws out of execute instead.
	 */
	@Override
	public INodeServiceActionResult execute(WorkflowEngineContext context,
			SysWfNode node) throws Exception {
		IBaseModel mainModel = context.getMainModel();
		String configContent = getConfigContent(context, node);
		System.out.println("configContent:" + configContent);
		FormulaParser formulaParser = FormulaParser
				.getInstance(context.getMainModel());
		formulaParser.addPropertiesFunc(RobotUtil.getFormulaFuncName());

		JSONObject json = JSONObject.fromObject(configContent);
		// Each entry's "idField" holds a formula script, and the entry's index selects the
		// property it sets. Entries past index 4 are evaluated but match no case.
		JSONArray array = json.getJSONArray("params");
		ArrayList<KmAssetCard> cards = new ArrayList<KmAssetCard>();
		// Clones are taken in row 0, before any change, and kept at the same index as cards so the
		// lifecycle text can show old and new values.
		ArrayList<KmAssetCard> oldCards = new ArrayList<KmAssetCard>();
		// Maps each card's fdId to its row-4 reason. When there is no row 4, no card gets an
		// entry.
		Map<String, String> resonMap = new HashMap<String, String>();
		// 记录找到卡片的参数行号，其下标即卡片在cards中的下标
		ArrayList nos = new ArrayList();
		// 从下标为0的参数开始解析数据,并且设置属性
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = (JSONObject) array.get(i);
			String idF = (String) obj.get("idField");
			Object value = formulaParser.parseValueScript(idF, null);
			ArrayList list = new ArrayList();
			// A single value is repeated up to the last row-0 position that found a card, so a
			// later row can hold one value for all cards. In row 0 a single value is one code.
			if (!(value instanceof ArrayList)) {
				// Example: row 0 found cards at positions 0 and 2, so nos is [0, 2] and a single
				// department is copied 2 + 1 = 3 times. If row 0 found nothing, the count is 0 and
				// the row sets nothing.
				int count = i == 0 ? 1 : (nos.isEmpty() ? 0
						: (Integer) nos.get(nos.size() - 1) + 1);
				for (int j = 0; j < count; j++) {
					list.add(value);
				}
			} else {
				// A list result is used as is, and its positions line up with the row-0 codes.
				list = (ArrayList) value;
			}
			switch (i) {
			case 0:// 首先遍历固定资产
				// Blank codes are skipped. A lookup that throws counts as not found, so that
				// position gets no card and later rows ignore it.
				for (int j = 0; j < list.size(); j++) {
					String fdCode = (String) list.get(j);
					if (StringUtil.isNotNull(fdCode)) {
						KmAssetCard card = null;
						try {
							card = getAssetCardService()
									.getKmAssetCardByFdCode(fdCode.trim());
						} catch (Exception e) {
							log.error(e);
							e.printStackTrace();
						}
						if (card != null) {
							cards.add(card);
							// The clone is taken before rows 1 to 4 touch the card, which gives
							// the "before" values for the lifecycle text.
							KmAssetCard oldCard = (KmAssetCard) ModelUtil
									.clone(card);
							oldCards.add(oldCard);
							// Records row-0 position j. Later, nos.indexOf(j) turns a position
							// back into the card's index in cards.
							nos.add(j);
						}
					}
				}
				break;
			case 1:// 设置使用部门
				for (int j = 0; j < list.size(); j++) {
					// Only positions that found a card in row 0 are applied. Values that are not
					// org elements leave the department unchanged.
					if (nos.contains(j)) {
						Object obj_temp = list.get(j);
						if (obj_temp instanceof SysOrgElement) {
							cards.get(nos.indexOf(j)).setDocDept((SysOrgElement) obj_temp);
						}
					}
				}
				break;
			case 2:// 设置责任人
				for (int j = 0; j < list.size(); j++) {
					if (nos.contains(j)) {
						Object obj_temp = list.get(j);
						if (obj_temp instanceof SysOrgElement) {
							cards.get(nos.indexOf(j)).setFdResponsiblePerson(
									(SysOrgElement) obj_temp);
						}
					}
				}
				break;
			case 3:// 设置存放地址
				for (int j = 0; j < list.size(); j++) {
					if (nos.contains(j)) {
						// Row-3 values must be strings, or this cast throws out of execute. A
						// blank value or a failed lookup leaves the address unchanged.
						String obj_temp = (String) list.get(j);
						KmAssetAddress address = null;
						try {
							if (StringUtil.isNotNull(obj_temp)) {
								address = (KmAssetAddress) getAssetAddressService()
										.getKmAssetAddress(obj_temp.trim(),
												"fdOrder");
							}
						} catch (Exception e) {
							log.error(e);
							e.printStackTrace();
						}
						if (address != null) {
							cards.get(nos.indexOf(j)).setFdAssetAddress(address);
						}
					}
				}
				break;
			case 4:// 调拨原因
				for (int j = 0; j < list.size(); j++) {
					if (nos.contains(j)) {
						Object obj_temp = list.get(j);
						if (cards.get(nos.indexOf(j)) != null) {
							// A blank reason is stored as the text "null".
							resonMap.put(cards.get(nos.indexOf(j)).getFdId(),
									StringUtil.isNotNull((String) obj_temp) == true ? (String) obj_temp
											: "null");
						}
					}
				}
				break;
			}
		}

		// Each card is saved on its own. If saving fails, that card gets no lifecycle record and
		// the loop moves on.
		for (int i = 0; i < cards.size(); i++) {
			KmAssetCard card = cards.get(i);
			try {
				getAssetCardService().update(card);
			} catch (Exception e1) {
				e1.printStackTrace();
				log.error("资产管理-资产调拨机器人节点异常");
				log.error(e1);
				continue;
			}
			// oldCards shares the index of cards, so this is the pre-change copy of the same card.
			KmAssetCard oldCard = oldCards.get(i);
			KmAssetCardLife cardLife = new KmAssetCardLife();
			cardLife.setFdApplyDate(new Date());
			cardLife.setFdApplyModelid(mainModel.getFdId());
			cardLife.setFdApplyModelNo("机器人");
			cardLife.setFdApplyModelname(ModelUtil.getModelClassName(mainModel));
			cardLife.setFdApplyPerson(UserUtil.getUser());
			cardLife.setFdAssetCardFdid(card);
			cardLife.setFdId(IDGenerator.generateID());
			// Record text holds today's date, the old and new department, the old and new
			// responsible person, the old card's original value with thousands separators, and the
			// reason. A missing name shows as "null", and so does a missing reason, because
			// appending a null String writes "null".
			StringBuffer buffer = new StringBuffer();
			buffer.append("调拨日期：")
					.append(DateUtil.convertDateToString(new Date(),
							DateUtil.PATTERN_DATE))
					.append("；原使用部门：")
					.append(oldCard.getDocDept() == null ? "null" : oldCard
							.getDocDept().getFdName()).append("；现使用部门：")
					.append(card.getDocDept() == null ? "null" : card
							.getDocDept().getFdName()).append("；原责任人：")
					.append(oldCard.getFdResponsiblePerson() == null ? "null"
							: oldCard.getFdResponsiblePerson().getFdName())
					.append("；现责任人：")
					.append(card.getFdResponsiblePerson() == null ? "null"
							: card.getFdResponsiblePerson().getFdName())
					.append("；原值：")
					.append(FormatUtil
							.formatNumberThousandth(oldCard.getFdFirstValue()))
					.append("；调拨原因：").append(resonMap.get(card.getFdId()));
			cardLife.setFdOperContent(buffer.toString());
			cardLife.setFdOperType("调拨");
			// A failed lifecycle insert is only logged, and the loop goes on to the next card.
			try {
				getAssetCardLifeService().add(cardLife);
			} catch (Exception e) {
				e.printStackTrace();
				log.error("资产管理-资产调拨机器人节点更新卡片生命周期信息异常");
				log.error(e);
			}

		}
		return getDefaultActionResult(context, node);
	}

	/**
	 * 获取固定资产服务类
	 * 
	 * @return
	 */
	private IKmAssetCardService getAssetCardService() {
		// Fetched by bean name from the Spring context on each call.
		return (IKmAssetCardService) SpringBeanUtil
				.getBean("kmAssetCardService");
	}

	/**
	 * 获取固定资产位置服务类
	 * 
	 * @return
	 */
	private IKmAssetAddressService getAssetAddressService() {
		return (IKmAssetAddressService) SpringBeanUtil
				.getBean("kmAssetAddressService");
	}

	/**
	 * 获取资产卡片生命周期服务类
	 * 
	 * @return
	 */
	private IKmAssetCardLifeService getAssetCardLifeService() {
		return (IKmAssetCardLifeService) SpringBeanUtil
				.getBean("kmAssetCardLifeService");
	}

}
