/*
 * Runs as a workflow robot node that hands out asset cards. It evaluates the formula scripts in
 * the node config's "params" array against the flow's main model, and each entry's position
 * decides its meaning. Row 0 supplies asset codes used to load cards, and rows 1 to 3 set
 * department, responsible person and storage address on those cards. Each card that is not locked
 * and has status "1" then gets status "2", plus a first-used date if it had none. It is saved and
 * gets a lifecycle record of its new holder. Rows after row 0 rely on the cards and positions row
 * 0 collected.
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

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class KmAssetApplyGetRobotService extends
		AbstractRobotNodeServiceImp {
	private static Logger log = Logger
			.getLogger(KmAssetApplyGetRobotService.class);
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
	 * Lookup, save and lifecycle failures are logged and the card skipped, so the default result
	 * is still returned. A script value that fails a String cast throws out of execute.
	 */
	@Override
	public INodeServiceActionResult execute(WorkflowEngineContext context,
			SysWfNode node) throws Exception {
		IBaseModel mainModel = context.getMainModel();
		String configContent = getConfigContent(context, node);
		FormulaParser formulaParser = FormulaParser
				.getInstance(context.getMainModel());
		formulaParser.addPropertiesFunc(RobotUtil.getFormulaFuncName());

		JSONObject json = JSONObject.fromObject(configContent);
		// The entry's index selects the property. Entries past index 3 are evaluated but match no
		// case.
		JSONArray array = json.getJSONArray("params");
		ArrayList<KmAssetCard> cards = new ArrayList<KmAssetCard>();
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
				// Example: if the first code found no card but the second did, nos is [1]. A
				// single value is then repeated 1 + 1 = 2 times, and only position 1 is applied.
				int count = i == 0 ? 1 : (nos.isEmpty() ? 0
						: (Integer) nos.get(nos.size() - 1) + 1);
				for (int j = 0; j < count; j++) {
					list.add(value);
				}
			} else {
				list = (ArrayList) value;
			}
			switch (i) {
				case 0:// 首先遍历固定资产
					// Blank codes are skipped, and a lookup that throws counts as not found.
					for (int j = 0; j < list.size(); j++) {
						String fdCode = (String) list.get(j);
						if (StringUtil.isNotNull(fdCode)) {
							KmAssetCard card = null;
							try {
								card = getAssetCardService().getKmAssetCardByFdCode(fdCode.trim());
							} catch (Exception e) {
								log.error(e);
								e.printStackTrace();
							}
							if (card != null) {
								cards.add(card);
								KmAssetCard oldCard = (KmAssetCard) ModelUtil
										.clone(card);
								// nos keeps the row-0 position of each found card, in the same
								// order as cards, so nos.indexOf(j) gives the card index for
								// position j.
								nos.add(j);
							}
						}
					}
					break;
				case 1:// 设置使用部门
					for (int j = 0; j < list.size(); j++) {
						// A value applies only where row 0 found a card, and only if it is an org
						// element. Other values leave the department as it was.
						if (nos.contains(j)) {
							Object obj_temp = list.get(j);
							if (obj_temp instanceof SysOrgElement) {
								cards.get(nos.indexOf(j)).setDocDept(
										(SysOrgElement) obj_temp);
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
							// Row-3 values must be strings, or the cast throws out of execute.
							// Blank values and failed lookups keep the current address.
							String obj_temp = (String) list.get(j);
							KmAssetAddress address = null;
							try {
								if (StringUtil.isNotNull(obj_temp)) {
									address = (KmAssetAddress) getAssetAddressService().getKmAssetAddress(obj_temp.trim(),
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
			}
		}
		// Cards are checked one by one. A card that fails the check or fails to save gets no
		// lifecycle record.
		for (int i = 0; i < cards.size(); i++) {
			KmAssetCard card = cards.get(i);
			try {
				// The first part is true only when fdIsLocked is TRUE. A card therefore passes
				// only if it is unlocked or has no lock value, and its status is exactly "1".
				// Example: lock null with status "1" passes, while lock false with status "2" is
				// skipped.
				if ((card.getFdIsLocked() != null
						&& (card.getFdIsLocked() == null || card.getFdIsLocked()))
						|| !"1".equals(card.getFdAssetStatus())) {
					log.error("资产ID:" + card.getFdId() + "；资产名称："
							+ card.getFdName() + "；资产类别"
							+ card.getFdAssetCategory().getFdName()
							+ "  该资产在使用中，或者已被锁定，不能进行领用操作");
					continue;
				} else {
					// An existing first-used date is kept. Only a card with no first-used date
					// gets today's date.
					if (card.getFdFirstUsedDate() == null) {
						card.setFdFirstUsedDate(new Date());
					}
					card.setFdAssetStatus("2");
					getAssetCardService().update(card);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				log.error("资产管理-资产领用机器人节点异常");
				log.error(e1);
				continue;
			}
			KmAssetCardLife cardLife = new KmAssetCardLife();
			cardLife.setFdApplyDate(new Date());
			cardLife.setFdApplyModelid(mainModel.getFdId());
			cardLife.setFdApplyModelNo("机器人");
			cardLife.setFdApplyModelname(ModelUtil.getModelClassName(mainModel));
			cardLife.setFdApplyPerson(UserUtil.getUser());
			cardLife.setFdAssetCardFdid(card);
			cardLife.setFdId(IDGenerator.generateID());
			// Record text holds today's date and the card's new responsible person, department and
			// storage address, with "null" for any that is missing.
			StringBuffer buffer = new StringBuffer();
			buffer.append("领用日期：")
					.append(DateUtil.convertDateToString(new Date(),
							DateUtil.PATTERN_DATE))
					.append("；责任人：")
					.append(card.getFdResponsiblePerson() == null ? "null"
							: card.getFdResponsiblePerson().getFdName())
					.append("；使用部门：")
					.append(card.getDocDept() == null ? "null" : card
							.getDocDept().getFdName()).append("；存放地点：")
					.append(card.getFdAssetAddress() == null ? "null" : card
							.getFdAssetAddress().getFdAddress());
			cardLife.setFdOperContent(buffer.toString());
			cardLife.setFdOperType("领用");
			// A failed insert is only logged, and the loop continues with the next card.
			try {
				getAssetCardLifeService().add(cardLife);
			} catch (Exception e) {
				e.printStackTrace();
				log.error("资产管理-资产领用机器人节点更新卡片生命周期信息异常");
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
