/*
 * Workflow robot node that changes asset cards when a flow reaches it. It parses the node's JSON
 * config and evaluates each params entry's idField formula against the flow's main model. The
 * first result gives card codes, and the next three give new departments, responsible persons and
 * address names, matched to cards by position. Each found card is cloned before it is changed, so
 * that after the card is saved a life-cycle record can describe the old and new values. Errors
 * from card lookup, address lookup, card save and record save are logged and affect only that
 * item.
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

public class KmAssetApplyChangeRobotService extends AbstractRobotNodeServiceImp {

    private static Logger log = Logger.getLogger(KmAssetApplyChangeRobotService.class);
    
    private IKmAssetCardService kmAssetCardService;
    
    public IKmAssetCardService getKmAssetCardService() {
        return kmAssetCardService;
    }

    public void setKmAssetCardService(IKmAssetCardService kmAssetCardService) {
        this.kmAssetCardService = kmAssetCardService;
    }

    private IKmAssetCategoryService kmAssetCategoryService;
	
	public IKmAssetCategoryService getKmAssetCategoryService() {
        return kmAssetCategoryService;
    }

    public void setKmAssetCategoryService(
            IKmAssetCategoryService kmAssetCategoryService) {
        this.kmAssetCategoryService = kmAssetCategoryService;
    }

    @SuppressWarnings("unchecked")
    @Override
	public INodeServiceActionResult execute(WorkflowEngineContext context,
			SysWfNode node) throws Exception {
	    IBaseModel mainModel = context.getMainModel();
		// 获取节点配置内容
		String configContent = getConfigContent(context, node);

		// The parser is bound to the main model and given RobotUtil's function names here, before
		// the loop below evaluates any idField script.
		FormulaParser formulaParser = FormulaParser.getInstance(context.getMainModel());
		formulaParser.addPropertiesFunc(RobotUtil.getFormulaFuncName());
		
		JSONObject json = JSONObject.fromObject(configContent);
		JSONArray array = json.getJSONArray("params");
		
		// cards, oldCards and nos stay index-aligned: entry k holds a found card, its unchanged
		// clone, and the position of its code in the first formula result.
		ArrayList<KmAssetCard> cards = new ArrayList<KmAssetCard>();
		ArrayList<KmAssetCard> oldCards = new ArrayList<KmAssetCard>();
		ArrayList<Integer> nos = new ArrayList<Integer>();
		
		// Params are handled in order, and position 0 must be the codes, because cases 1 to 3 act
		// only on positions recorded in nos; entries after the fourth are evaluated but match no
		// case.
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = (JSONObject)array.get(i);
			String idF = (String)obj.get("idField");
			
			// The idField text is a formula script evaluated against the main model; its result
			// may be a list or a single value.
			Object value = formulaParser.parseValueScript(idF, null);
			
			ArrayList list = new ArrayList();
			// A non-list result is taken as one card code, or is repeated over every position up
			// to the last matched card, so it lines up with earlier positions.
			if(!(value instanceof ArrayList)){
				// Example: with nos [0, 2], a single department value is copied 3 times, filling
				// positions 0 to 2; for the first param only one copy is made, so a lone code
				// yields at most one card.
				int size = i==0 ? 1 : (nos.isEmpty() ? 0 : nos.get(nos.size()-1)+1);
				for(int j=0;j<size;j++){
					list.add(value);
				}
			}else{
				// A list result is used as given, so its positions must line up with those of the
				// code list.
				list = (ArrayList)value;
			}
			
			switch(i){
			case 0:
				for(int j=0;j<list.size();j++){
					String fdCode = (String)list.get(j);
					// Codes that StringUtil.isNotNull rejects are skipped without recording a
					// position.
					if(!StringUtil.isNotNull(fdCode)){
						continue;
					}
					KmAssetCard card = null;
					try {
						// A lookup failure is logged and treated like a missing card, so that
						// position gets no changes.
						card = getAssetCardService().getKmAssetCardByFdCode(fdCode.trim());						
					} catch (Exception e) {
						log.error(e);
						e.printStackTrace();
					}
					if(card != null){
						cards.add(card);
						// The clone keeps the card's values from before cases 1 to 3 change it,
						// for the change text written later.
						KmAssetCard oldCard = (KmAssetCard)ModelUtil.clone(card);
						oldCards.add(oldCard);
						// Records j, the source position, rather than the card's index in cards,
						// so gaps left by skipped or unknown codes stay visible to later params.
						nos.add(j);
					}
				}
				break;
			case 1:
				for(int j=0;j<list.size();j++){
					// Example: codes ["A", "", "B"] with A and B found give nos [0, 2]; a
					// department list [d0, d1, d2] then sets d0 on A and d2 on B, and d1 is
					// ignored.
					if(!nos.contains(j)){
						continue;
					}
					Object obj_temp = list.get(j);
					// Values that are not SysOrgElement instances leave the card's department
					// unchanged; case 2 treats responsible persons the same way.
					if(obj_temp instanceof SysOrgElement){
						cards.get(nos.indexOf(j)).setDocDept((SysOrgElement)obj_temp);
					}
				}
				break;
			case 2:
				for(int j=0;j<list.size();j++){
					if(!nos.contains(j)){
						continue;
					}
					Object obj_temp = list.get(j);
					if(obj_temp instanceof SysOrgElement){
						cards.get(nos.indexOf(j)).setFdResponsiblePerson((SysOrgElement)obj_temp);
					}
				}
				break;
			case 3:
				for(int j=0;j<list.size();j++){
					if(!nos.contains(j)){
						continue;
					}
					// Each address entry is cast to String and looked up by exact name, taking the
					// first match ordered by fdOrder; unknown names leave the card's address
					// unchanged.
					String obj_temp = (String)list.get(j);
					KmAssetAddress address = null;
					try {
						if(StringUtil.isNotNull(obj_temp)){
							address = (KmAssetAddress)getAssetAddressService().getKmAssetAddress(obj_temp.trim(), "fdOrder");
						}
					} catch (Exception e) {
						log.error(e);
						e.printStackTrace();
					}
					if(address != null){
						cards.get(nos.indexOf(j)).setFdAssetAddress(address);
					}
				}
				break;
			}
		}
		
		// Each card is saved first; if the save throws, the life-cycle record for that card is
		// skipped and the next card is processed.
		for(int i=0;i<cards.size();i++){
			KmAssetCard card = cards.get(i);
			try {
				getAssetCardService().update(card);
			} catch (Exception e1) {
				e1.printStackTrace();
				log.error("资产管理-资产变更机器人节点更新卡片信息异常");
				log.error(e1);
				continue;
			}
			
			KmAssetCard oldCard = oldCards.get(i);
			
			// The record marks the change as made by the robot: the number field holds "机器人" and
			// the applicant is the user from UserUtil.getUser.
			KmAssetCardLife cardLife = new KmAssetCardLife();
			cardLife.setFdApplyDate(new Date());
			cardLife.setFdApplyModelid(mainModel.getFdId());
			cardLife.setFdApplyModelNo("机器人");
			cardLife.setFdApplyModelname(ModelUtil.getModelClassName(mainModel));
			cardLife.setFdApplyPerson(UserUtil.getUser());
			cardLife.setFdAssetCardFdid(card);
			cardLife.setFdId(IDGenerator.generateID());
			// The text lists the date, then department, responsible person and address, each old
			// then new, writing "null" for any absent value.
			StringBuffer buffer = new StringBuffer();
			buffer.append("变更日期：")
					.append(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATE))
					.append("；原使用部门：")
					.append(oldCard.getDocDept()==null?"null":oldCard.getDocDept().getFdName())
					.append("；现使用部门：")
					.append(card.getDocDept()==null?"null":card.getDocDept().getFdName())
					.append("；原责任人：")
					.append(oldCard.getFdResponsiblePerson()==null?"null":oldCard.getFdResponsiblePerson().getFdName())
					.append("；现责任人：")
					.append(card.getFdResponsiblePerson()==null?"null":card.getFdResponsiblePerson().getFdName())
					.append("；原存放地点：")
					.append(oldCard.getFdAssetAddress()==null?"null":oldCard.getFdAssetAddress().getFdAddress())
					.append("；现存放地点：")
					.append(card.getFdAssetAddress()==null?"null":card.getFdAssetAddress().getFdAddress());
			
			cardLife.setFdOperContent(buffer.toString());
			cardLife.setFdOperType("变更");
			
			// A failure here is only logged, and the loop goes on to the next card.
			try {
				getAssetCardLifeService().add(cardLife);
			} catch (Exception e) {
				e.printStackTrace();
				log.error("资产管理-资产变更机器人节点更新卡片生命周期信息异常");
				log.error(e);
			}
		}
		
		return getDefaultActionResult(context, node);
	}
	
	/**
	 * Each of these helpers looks up its service bean by name through SpringBeanUtil on every call
	 * instead of using the injected fields.
	 */
	private IKmAssetCardService getAssetCardService() {
        return (IKmAssetCardService) SpringBeanUtil.getBean("kmAssetCardService");
    }
	
	private IKmAssetAddressService getAssetAddressService() {
		return (IKmAssetAddressService) SpringBeanUtil.getBean("kmAssetAddressService");
	}
	
	private IKmAssetCardLifeService getAssetCardLifeService() {
		return (IKmAssetCardLifeService) SpringBeanUtil.getBean("kmAssetCardLifeService");
	}
}
