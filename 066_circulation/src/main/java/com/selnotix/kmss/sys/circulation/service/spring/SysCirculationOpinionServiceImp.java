/*
 * Manages each person's opinion records on a circulation: it urges readers, recalls them, finds
 * and marks their pending opinion, and saves a signed opinion. Recall and signing both edit the
 * main document's temporary-auth list and the to-do provider, so a person's access and pending
 * task follow the opinion's status. In ordered circulations (fdRegular "1") only the opinion
 * flagged current is acted on, and updateToNext passes the turn to the next opinion by fdOrder.
 * Queries skip the two recall statuses "11" and "12" that deleteBack sets. Signing copies the text
 * and attachments onto the same person's other open opinions for the same document.
 */
package com.selnotix.kmss.sys.circulation.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.circulation.model.SysCirculationMain;
import com.selnotix.kmss.sys.circulation.model.SysCirculationOpinion;
import com.selnotix.kmss.sys.circulation.service.ISysCirculationMainService;
import com.selnotix.kmss.sys.circulation.service.ISysCirculationOpinionService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ITemporaryAuthModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 阅知情况服务类
 */
public class SysCirculationOpinionServiceImp extends BaseCoreInnerServiceImp implements ISysCirculationOpinionService{
	
	
	
	/**
	 * Circulation main service, injected by setter; used here to send urge, recall and to-do
	 * messages and to add a temporary authorisation entry.
	 */
	private ISysCirculationMainService sysCirculationMainService;
	
	/**
	 * Used only to reach the to-do provider and remove a person's pending task.
	 */
	private ISysNotifyMainCoreService notifyMainCoreService;
	
	public void setNotifyMainCoreService(
			ISysNotifyMainCoreService notifyMainCoreService) {
		this.notifyMainCoreService = notifyMainCoreService;
	}

	private ISysOrgCoreService sysOrgCoreService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public ISysCirculationMainService getSysCirculationMainService() {
		return sysCirculationMainService;
	}

	public void setSysCirculationMainService(ISysCirculationMainService sysCirculationMainService) {
		this.sysCirculationMainService = sysCirculationMainService;
	}
	
	
	@Override
	@SuppressWarnings("unchecked")
	public JSONObject addRemind(String fdId) throws Exception{
		JSONObject json = new JSONObject();
		SysCirculationOpinion sysCirculationOpinion=(SysCirculationOpinion)findByPrimaryKey(fdId);
		SysCirculationMain sysCirculationMain = sysCirculationOpinion.getSysCirculationMain();
		SysOrgPerson person = sysCirculationOpinion.getFdBelongPerson();
		json.put("person", person.getFdName());
		// Any fdRegular value other than "0", null included, takes the ordered branch, which
		// requires the current flag.
		if(!"0".equals(sysCirculationMain.getFdRegular())){
			if(sysCirculationOpinion.getFdCurrent()){
				json.put("success", true);
				Integer count = sysCirculationOpinion.getFdRemindCount();
				// The remind count starts at 1 when it was never set and otherwise goes up by one:
				// null becomes 1, and 2 becomes 3.
				sysCirculationOpinion.setFdRemindCount(count==null ? 1 : count+1);
				update(sysCirculationOpinion);
				// The urge message goes to the owner alone, not to everyone on the circulation.
				List target = new ArrayList();
				target.add(person);
				sysCirculationMainService.sendUrgeMsg(sysCirculationOpinion.getSysCirculationMain(), target,
						true);
			}else{
				json.put("success", false);
			}
		}else{
			// In an unordered circulation any reader can be urged at any time, so the same steps
			// run without the current check.
			json.put("success", true);
			Integer count = sysCirculationOpinion.getFdRemindCount();
			sysCirculationOpinion.setFdRemindCount(count==null ? 1 : count+1);
			update(sysCirculationOpinion);
			List target = new ArrayList();
			target.add(person);
			sysCirculationMainService.sendUrgeMsg(sysCirculationOpinion.getSysCirculationMain(), target,
					true);
		}
		return json;
	}

	@Override
	@SuppressWarnings("unchecked")
	public JSONObject addReminds(String[] fdIds) throws Exception {
		JSONObject json = new JSONObject();
		JSONArray success = new JSONArray();
		JSONArray fail = new JSONArray();
		for (int i=0;i<fdIds.length;i++) {
			// 分批flush，减少Session中对象的数量
			if (i > 0) {
				flushHibernateSession();
			}
			JSONObject obj = addRemind(fdIds[i]);
			if (obj.getBooleanValue("success")) {
				success.add(obj.getString("person"));
			} else {
				fail.add(obj.getString("person"));
			}

		}
		json.put("success", success);
		json.put("fail", fail);
		return json;
	}
	@SuppressWarnings("unchecked")
	private void deleteBack(String fdId,Boolean expired) throws Exception {
		SysCirculationOpinion sysCirculationOpinion=(SysCirculationOpinion)findByPrimaryKey(fdId);
		if(expired) {
			sysCirculationOpinion.setDocStatus("12");
		}else {
			sysCirculationOpinion.setDocStatus("11");
		}
		sysCirculationOpinion.setFdRecallTime(new Date());
		update(sysCirculationOpinion);
		
		SysCirculationMain circulationMain = sysCirculationOpinion.getSysCirculationMain();
		ISysCirculationModel mainModel = (ISysCirculationModel) getMainModel(circulationMain);
		if (mainModel instanceof ITemporaryAuthModel) {
			ITemporaryAuthModel temporaryAuthModel = (ITemporaryAuthModel) mainModel;
			List authTemporarys = temporaryAuthModel.getAuthTemporary();
			SysOrgPerson onePerson = sysCirculationOpinion.getFdBelongPerson();
			// Entries are matched by person fdId, read reflectively from each entry's fdPerson
			// property. The break after the first removal stops the index loop from running over a
			// list that has just shifted.
			for (int j = 0; j < authTemporarys.size(); j++) {
				Object authTemporary = authTemporarys.get(j);
				SysOrgPerson fdPerson = (SysOrgPerson) PropertyUtils
						.getProperty(authTemporary, "fdPerson");
				if (onePerson.getFdId().equals(fdPerson.getFdId())) {
					authTemporarys.remove(authTemporary);
					// 知会人收回，移除其待办
					notifyMainCoreService.getTodoProvider().removePerson(mainModel,
							"sysCirculationMain", fdPerson);
					List target = new ArrayList();
					target.add(onePerson);
					sysCirculationMainService.sendRecallMsg(circulationMain, target,
							true, false);
					break;
				}
			}
			// The main model is saved after the loop so that the shortened auth list is persisted.
			saveMainModel(mainModel);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void deleteBacks(String[] fdIds,String circulationMainId) throws Exception {
		SysCirculationMain sysCirculationMain = (SysCirculationMain) sysCirculationMainService.findByPrimaryKey(circulationMainId);
		List target = new ArrayList();
		for (int i=0;i<fdIds.length;i++) {
			// 分批flush并清空Session，减少Session中对象的数量
			if (i > 0) {
				// Unlike addReminds, this also clears the session, so sysCirculationMain, loaded
				// before the loop, is detached after the first clear while still being passed to
				// every helper call.
				flushHibernateSession();
				clearHibernateSession();
			}
			deleteBacks(fdIds[i], sysCirculationMain, target);
		}
		
		// The helper only edits the auth list, so the main model is saved once here instead of
		// once per opinion.
		ISysCirculationModel mainModel = (ISysCirculationModel) getMainModel(sysCirculationMain);
		saveMainModel(mainModel);
		sysCirculationMainService.sendRecallMsg(sysCirculationMain, target, true, false);
	}
	
	@SuppressWarnings("unchecked")
	private void deleteBacks(String fdId,SysCirculationMain circulationMain,List target) throws Exception {
		SysCirculationOpinion sysCirculationOpinion = (SysCirculationOpinion) findByPrimaryKey(fdId);
		sysCirculationOpinion.setDocStatus("11");
		sysCirculationOpinion.setFdRecallTime(new Date());
		update(sysCirculationOpinion);
		ISysCirculationModel mainModel = (ISysCirculationModel) getMainModel(circulationMain);
		if (mainModel instanceof ITemporaryAuthModel) {
			ITemporaryAuthModel temporaryAuthModel = (ITemporaryAuthModel) mainModel;
			List authTemporarys = temporaryAuthModel.getAuthTemporary();
			SysOrgPerson onePerson = sysCirculationOpinion.getFdBelongPerson();
			for (int j = 0; j < authTemporarys.size(); j++) {
				Object authTemporary = authTemporarys.get(j);
				SysOrgPerson fdPerson = (SysOrgPerson) PropertyUtils.getProperty(authTemporary, "fdPerson");
				if (onePerson.getFdId().equals(fdPerson.getFdId())) {
					authTemporarys.remove(authTemporary);
					// 经办人收回，移除其待办
					notifyMainCoreService.getTodoProvider().removePerson(mainModel, "sysCirculationMain", fdPerson);
					target.add(onePerson);
					break;
				}
			}
		}
	}
	
	/**
	 * 过期收回传阅。设置文档状态为已经收回
	 */
	@Override
	public void deleteBackExpired(String fdId) throws Exception{
		deleteBack(fdId, true);
	}
	
	/**
	 * 主动收回传阅。设置文档状态为已经收回
	 */
	@Override
	public void deleteBack(String fdId) throws Exception{
		deleteBack(fdId, false);
	}

	
	@Override
	@SuppressWarnings("unchecked")
	public SysCirculationOpinion findLatestDisOrderOpinion(String fdModelId, String fdModelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// 查无序最新的且不是收回状态的意见
		hqlInfo.setWhereBlock(
				"sysCirculationOpinion.fdBelongPerson.fdId = :fdPersonId and sysCirculationOpinion.sysCirculationMain.fdModelId=:fdModelId and sysCirculationOpinion.sysCirculationMain.fdModelName=:fdModelName and sysCirculationOpinion.sysCirculationMain.fdRegular=:fdRegular and sysCirculationOpinion.docStatus !=:docStatus1 and sysCirculationOpinion.docStatus != :docStatus2");
		hqlInfo.setOrderBy("sysCirculationOpinion.docCreateTime desc");
		hqlInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setParameter("fdRegular", "0");
		hqlInfo.setParameter("docStatus1", "11");
		hqlInfo.setParameter("docStatus2", "12");
		List opinions = findList(hqlInfo);

		if (opinions.size() > 0 && !opinions.isEmpty()) {
			for (int i = 0; i < opinions.size(); i++) {
				SysCirculationOpinion sco = (SysCirculationOpinion) opinions.get(i);
				//获取意见中主文档的属性（是否允许传阅）
				if(sco.getSysCirculationMain().getFdAllowSpread()!=null && sco.getSysCirculationMain().getFdAllowSpread()) {
					return sco;
				}
			}
			return null;
		}
		return null;
	}
	
	@Override
	public boolean updateExistOpinion(String fdModelId, String fdModelName) throws Exception{
		ISysCirculationOpinionService sysCirculationOpinionService = (ISysCirculationOpinionService) SpringBeanUtil.getBean("sysCirculationOpinionService");
		boolean existOpinion = false;
		HQLInfo hqlInfo = new HQLInfo();
		// 查最新的且不是收回状态的意见
		hqlInfo.setWhereBlock(
				"sysCirculationOpinion.fdBelongPerson.fdId = :fdPersonId and sysCirculationOpinion.sysCirculationMain.fdModelId=:fdModelId and sysCirculationOpinion.sysCirculationMain.fdModelName=:fdModelName and sysCirculationOpinion.docStatus !=:docStatus1 and sysCirculationOpinion.docStatus != :docStatus2");
		hqlInfo.setOrderBy("sysCirculationOpinion.docCreateTime desc");
		hqlInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setParameter("docStatus1", "11");
		hqlInfo.setParameter("docStatus2", "12");
		List opinions = sysCirculationOpinionService.findList(hqlInfo);
		// index stays 0 when no opinion lacks content, so the newest opinion is the one examined
		// after the loop.
		int index = 0;
		if (opinions.size() > 0 && !opinions.isEmpty()) {
			for (int i = 0; i < opinions.size(); i++) {
				SysCirculationOpinion sco = (SysCirculationOpinion) opinions.get(i);
				if (!"1".equals(sco.getSysCirculationMain().getFdRegular()) || Boolean.TRUE.equals(sco.getFdCurrent())) {
					sco.setDocStatus("13");
					// An existing read time is kept; only the first read is stamped.
					if (sco.getFdReadTime() == null) {
						sco.setFdReadTime(new Date());
					}
					getBaseDao().update(sco);
				}

				if (StringUtil.isNull(sco.getDocContent())) {
					index = i;
					if(sco.getFdCurrent()){
						existOpinion = true;
						return existOpinion;
					}
				}
			}
			// If nothing returned in the loop, this is the last unsigned opinion in newest-first
			// order. For example, with [A signed, B unsigned in an ordered circulation but not
			// current], index is 1 and B's circulation is ordered, so the result is false.
			SysCirculationOpinion sysCirculationOpinion = (SysCirculationOpinion) opinions.get(index);
			if ("1".equals(sysCirculationOpinion.getSysCirculationMain().getFdRegular())) {
				return existOpinion;
			}
			// An unordered fallback opinion is marked read, and true is returned only if it still
			// has no content.
			sysCirculationOpinion.setDocStatus("13");
			if (sysCirculationOpinion.getFdReadTime() == null) {
				sysCirculationOpinion.setFdReadTime(new Date());
			}
			getBaseDao().update(sysCirculationOpinion);
			if (StringUtil.isNull(sysCirculationOpinion.getDocContent())) {
				existOpinion = true;
				return existOpinion;
			}
		}
		return existOpinion;
	}

	@Override
	public SysCirculationOpinion editOpinion(String fdModelId, String fdModelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// 查最新的且不是收回状态的意见
		hqlInfo.setWhereBlock(
				"sysCirculationOpinion.fdBelongPerson.fdId = :fdPersonId and sysCirculationOpinion.sysCirculationMain.fdModelId=:fdModelId and sysCirculationOpinion.sysCirculationMain.fdModelName=:fdModelName and sysCirculationOpinion.docStatus !=:docStatus1 and sysCirculationOpinion.docStatus != :docStatus2");
		hqlInfo.setOrderBy("sysCirculationOpinion.docCreateTime desc");
		hqlInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setParameter("docStatus1", "11");
		hqlInfo.setParameter("docStatus2", "12");
		List opinions = findList(hqlInfo);
		int index = 0;
		if (opinions.size() > 0 && !opinions.isEmpty()) {
			for (int i = 0; i < opinions.size(); i++) {
				SysCirculationOpinion sco = (SysCirculationOpinion) opinions.get(i);
				if (StringUtil.isNull(sco.getDocContent())) {
					index = i;
					if(sco.getFdCurrent()){
						return sco;
					}
				}
			}
			SysCirculationOpinion sysCirculationOpinion = (SysCirculationOpinion) opinions.get(index);
			if (StringUtil.isNull(sysCirculationOpinion.getDocContent())) {
				return sysCirculationOpinion;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	@Override
	public SysCirculationOpinion findNextOrderedOpinion(SysCirculationOpinion sysCirculationOpinion) throws Exception {
		// 获取当前意见的主文档
		SysCirculationMain scm = sysCirculationOpinion.getSysCirculationMain();
		// 获取意见的序号
		int fdOrder = sysCirculationOpinion.getFdOrder();

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				"sysCirculationOpinion.fdOrder >:fdOrder and sysCirculationOpinion.sysCirculationMain.fdId=:fdMainId  and sysCirculationOpinion.sysCirculationMain.fdRegular=:fdRegular");
		hqlInfo.setParameter("fdOrder", fdOrder);
		hqlInfo.setParameter("fdMainId", scm.getFdId());
		hqlInfo.setParameter("fdRegular", "1");
		// 根据序号从小到大排序
		hqlInfo.setOrderBy("sysCirculationOpinion.fdOrder  asc");
		List orderOpinions = findList(hqlInfo);

		if (orderOpinions.size() > 0 && !orderOpinions.isEmpty()) {
			for (int i = 0; i < orderOpinions.size(); i++) {
				SysCirculationOpinion sco = (SysCirculationOpinion) orderOpinions.get(i);
				if(("11").equals(sco.getDocStatus()) || ("12").equals(sco.getDocStatus())) {
					continue;
				}else {
					return sco;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Passes the turn in an ordered circulation. The next opinion is flagged current and its owner
	 * gets a to-do message. When the main model supports temporary authorisation, the owner also
	 * gets a temporary entry and the main model is saved. The given opinion itself is not
	 * modified, and nothing happens when no next opinion exists.
	 */
	public void updateToNext(SysCirculationOpinion sysCirculationOpinion) throws Exception {
		// 查找这个意见的下一个意见对象
		SysCirculationOpinion sco = findNextOrderedOpinion(sysCirculationOpinion);
		SysCirculationMain scm = sysCirculationOpinion.getSysCirculationMain();
		ISysCirculationModel mainModel = (ISysCirculationModel) getMainModel(scm);
		// 如果还有下一个意见，将下一个意见的当前人设置为true，并设置为待办
		if (sco != null) {
			sco.setFdCurrent(Boolean.TRUE);
			update(sco);

			List target = new ArrayList();
			target.add(sco.getFdBelongPerson());
			// 给下一个意见填写人发送待办
			sysCirculationMainService.sendMsg(scm, target, true);

			if (mainModel instanceof ITemporaryAuthModel) {
				sysCirculationMainService.addOneTemporary(mainModel, sco.getFdBelongPerson());

				saveMainModel(mainModel);
			}

		}
	}
	
	@Override
	public void updateOpinion(IExtendForm form,RequestContext requestContext) throws Exception {
		// The operation log uses the form's model class name, falling back to this service's model
		// name. The form is then converted into the entity, and the full signing flow runs on it.
		String modelName = form.getModelClass().getName();
		modelName = StringUtil.isNotNull(modelName) ? modelName : getModelName();
		UserOperHelper.logUpdate(modelName);
		SysCirculationOpinion model = (SysCirculationOpinion) convertFormToModel(
				form, null, requestContext);
		updateOpinion(model);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateOpinion(SysCirculationOpinion sysCirculationOpinion) throws Exception {
		SysCirculationMain scm = sysCirculationOpinion.getSysCirculationMain();
		if ("1".equals(scm.getFdRegular())) {
			sysCirculationOpinion.setFdCurrent(Boolean.FALSE);
		}
		sysCirculationOpinion.setFdWriteTime(new Date());
		// 签署内容、签署时间设置
		update(sysCirculationOpinion);
		
		// For an unordered circulation without a required opinion, the to-do is removed only if
		// some circulation with the same fdModelId is ordered or requires an opinion. For example,
		// a document whose only circulation is unordered and optional keeps the to-do. This lookup
		// filters by fdModelId alone, not by model name.
		if(!"1".equals(scm.getFdRegular()) && !scm.getFdOpinionRequired()) {
			HQLInfo hqlInfo1 = new HQLInfo();
			hqlInfo1.setWhereBlock("sysCirculationMain.fdModelId = :fdModelId ");
			hqlInfo1.setParameter("fdModelId", scm.getFdModelId());
			List<SysCirculationMain> findList = getSysCirculationMainService().findList(hqlInfo1); 
			for (SysCirculationMain circulation : findList) {
				if("1".equals(circulation.getFdRegular()) || circulation.getFdOpinionRequired()) {
					SysOrgPerson fdPerson = sysCirculationOpinion.getFdBelongPerson();
					ISysCirculationModel mainModel = (ISysCirculationModel) getMainModel(scm);
					notifyMainCoreService.getTodoProvider().removePerson(mainModel,"sysCirculationMain", fdPerson);
					break;
				}
			}
		}else {
			SysOrgPerson fdPerson = sysCirculationOpinion.getFdBelongPerson();
			ISysCirculationModel mainModel = (ISysCirculationModel) getMainModel(scm);
			// 签署完成，移除其待办
			notifyMainCoreService.getTodoProvider().removePerson(mainModel,"sysCirculationMain", fdPerson);
		}

		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		// The signed opinion's attachments under the "attachment" key are read once and reused for
		// every copy below.
		List attList = sysAttMainService.findByModelKey(SysCirculationOpinion.class.getName(),
				sysCirculationOpinion.getFdId(), "attachment");

		// 查询所有有序意见
		HQLInfo hqlInfo1 = new HQLInfo();
		// The fdCurrent condition leaves out ordered opinions whose turn has not come, so they
		// stay open for the person to sign later.
		hqlInfo1.setWhereBlock(
				"sysCirculationOpinion.fdBelongPerson.fdId = :fdPersonId and sysCirculationOpinion.fdCurrent=:fdCurrent and sysCirculationOpinion.sysCirculationMain.fdModelId=:fdModelId and sysCirculationOpinion.sysCirculationMain.fdModelName=:fdModelName and sysCirculationOpinion.sysCirculationMain.fdRegular=:fdRegular and sysCirculationOpinion.fdId !=:fdOpinionId and sysCirculationOpinion.docContent is null and sysCirculationOpinion.docStatus !=:docStatus1 and sysCirculationOpinion.docStatus != :docStatus2");
		hqlInfo1.setParameter("fdPersonId", UserUtil.getUser().getFdId());
		hqlInfo1.setParameter("fdCurrent", Boolean.TRUE);
		hqlInfo1.setParameter("fdModelId", scm.getFdModelId());
		hqlInfo1.setParameter("fdModelName", scm.getFdModelName());
		hqlInfo1.setParameter("fdRegular", "1");
		hqlInfo1.setParameter("fdOpinionId", sysCirculationOpinion.getFdId());
		hqlInfo1.setParameter("docStatus1", "11");
		hqlInfo1.setParameter("docStatus2", "12");

		List orderOpinions = findList(hqlInfo1);
		// 更新所有字段，正文意见和流程是完全相同的
		if (orderOpinions.size() > 0 && !orderOpinions.isEmpty()) {
			for (int i = 0; i < orderOpinions.size(); i++) {
				SysCirculationOpinion sco = (SysCirculationOpinion) orderOpinions.get(i);
				sco.setDocStatus("13");
				sco.setFdReadTime(new Date());
				sco.setFdWriteTime(new Date());
				sco.setDocContent(sysCirculationOpinion.getDocContent());
				update(sco);

				for (int k = 0; k < attList.size(); k++) {
					SysAttMain sysAttMain = (SysAttMain) attList.get(k);
					// Each copy gets its own clone re-pointed to it through fdModelId, and the
					// source attachments are left as they are.
					SysAttMain sn = sysAttMainService.clone(sysAttMain);
					sn.setFdModelId(sco.getFdId());
					sysAttMainService.update(sn);
				}

				// 签署完成后，查找下一个意见，并进待办
				updateToNext(sco);
			}
		}

		// 查找和当前意见属于同一个流程的所有无序意见
		HQLInfo hqlInfo2 = new HQLInfo();
		// Unordered copies match regardless of the current flag and pass no turn.
		hqlInfo2.setWhereBlock(
				"sysCirculationOpinion.fdBelongPerson.fdId = :fdPersonId  and sysCirculationOpinion.sysCirculationMain.fdModelId=:fdModelId and sysCirculationOpinion.sysCirculationMain.fdModelName=:fdModelName and sysCirculationOpinion.sysCirculationMain.fdRegular=:fdRegular and sysCirculationOpinion.fdId !=:fdOpinionId and sysCirculationOpinion.docContent is null and sysCirculationOpinion.docStatus !=:docStatus1 and sysCirculationOpinion.docStatus != :docStatus2");
		hqlInfo2.setParameter("fdPersonId", UserUtil.getUser().getFdId());
		hqlInfo2.setParameter("fdModelId", scm.getFdModelId());
		hqlInfo2.setParameter("fdModelName", scm.getFdModelName());
		hqlInfo2.setParameter("fdRegular", "0");
		hqlInfo2.setParameter("fdOpinionId", sysCirculationOpinion.getFdId());
		hqlInfo2.setParameter("docStatus1", "11");
		hqlInfo2.setParameter("docStatus2", "12");
		List disorderOpinions = findList(hqlInfo2);
		if (disorderOpinions.size() > 0 && !disorderOpinions.isEmpty()) {
			for (int i = 0; i < disorderOpinions.size(); i++) {
				SysCirculationOpinion sco = (SysCirculationOpinion) disorderOpinions.get(i);
				sco.setDocStatus("13");
				sco.setFdReadTime(new Date());
				sco.setFdWriteTime(new Date());
				sco.setDocContent(sysCirculationOpinion.getDocContent());
				update(sco);

				for (int k = 0; k < attList.size(); k++) {
					SysAttMain sysAttMain = (SysAttMain) attList.get(k);
					SysAttMain sn = sysAttMainService.clone(sysAttMain);
					sn.setFdModelId(sco.getFdId());
					sysAttMainService.update(sn);
				}
			}
		}

		// Runs last, after all copies are written, so the next reader of this circulation receives
		// the turn only after propagation.
		if ("1".equals(scm.getFdRegular())) {
			// 查找下一个有序意见，并进待办
			updateToNext(sysCirculationOpinion);
		}
	}

	@Override
	public void updateOpinion(HttpServletRequest request) throws Exception{
		String fdId = request.getParameter("fdId");
		String docContent = request.getParameter("docContent");
		SysCirculationOpinion sysCirculationOpinion = (SysCirculationOpinion) findByPrimaryKey(fdId);
		sysCirculationOpinion.setDocContent(docContent);
		updateOpinion(sysCirculationOpinion);

	}
}
