/*
 * Stores bridge records and reacts to a stop event by stopping every pindagate bridged to the
 * matching module documents. Bridges are built either from request parameters or from explicit
 * arguments, and both routes go through the private addBridge. On an event whose source is
 * kmPindagateBridgeStop, the params' unid selects a registered extension that writes the where
 * block; the selected main ids are then passed to the main service. Exceptions in the listener are
 * logged, not rethrown.
 */
package com.selnotix.kmss.km.pindagate.bridge.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.event.Event_Common;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.pindagate.bridge.model.KmPindagateBridge;
import com.selnotix.kmss.km.pindagate.bridge.service.IKmPindagateBridgeService;
import com.selnotix.kmss.km.pindagate.bridge.util.KmPindagateBridgeUtil;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationListener;

public class KmPindagateBridgeServiceImp extends BaseServiceImp implements
		IKmPindagateBridgeService, ApplicationListener<Event_Common> {

	private static final Log logger = LogFactory
			.getLog(KmPindagateBridgeServiceImp.class);

	@Override
	public String addBridge(String kmPindagateMainId, RequestContext request)
			throws Exception {
		// A missing request parameter leaves that field null on the new bridge; no check is made
		// here.
		String tmodelName = request
				.getParameter("tmodelName");
		String tmodelId = request.getParameter("tmodelId");
		String smodelName = request.getParameter("smodelName");
		String smodelId = request.getParameter("smodelId");
		return this.addBridge(kmPindagateMainId, tmodelName, tmodelId,
				smodelName, smodelId);
	}

	private String addBridge(String kmPindagateMainId, String tmodelName,
			String tmodelId, String smodelName, String smodelId)
			throws Exception {
		// Only the id is set on this main object, so the bridge references the existing main
		// document by id rather than building a full one.
		KmPindagateMain main = new KmPindagateMain();
		main.setFdId(kmPindagateMainId);
		KmPindagateBridge bridge = new KmPindagateBridge();
		bridge.setFdPindageteMain(main);
		bridge.setFdSModelName(smodelName);
		bridge.setFdSModelId(smodelId);
		bridge.setFdTModelName(tmodelName);
		bridge.setFdTModelId(tmodelId);
		// The base add persists the bridge and returns its id, which both public entry points pass
		// back or discard.
		return add(bridge);
	}

	@Override
	public void deleteBridge(String kmPindagateMainId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Matches on the main document's id through the association, so all bridges of one
		// pindagate are found regardless of module.
		hqlInfo.setWhereBlock("fdPindageteMain.fdId=:kmPindagateMainId");
		hqlInfo.setParameter("kmPindagateMainId", kmPindagateMainId);
		List<KmPindagateBridge> list = findList(hqlInfo);
		if (!ArrayUtil.isEmpty(list)) {
			for (KmPindagateBridge bridge : list) {
				delete(bridge);
			}
		}
	}

	@Override
	public void onApplicationEvent(Event_Common event) {
		try {
			// Ignores every event except those whose source equals kmPindagateBridgeStop.
			if (!("kmPindagateBridgeStop".equals(event.getSource()))) {
				return;
			}
			Map<String, Object> params = event.getParams();
			if (params == null || params.isEmpty()) {
				return;
			}
			// The unid picks which listHQLInfo extension shapes the query; without it there is
			// nothing to match.
			Object unid = params.get("unid");
			if (unid == null) {
				return;
			}
			HQLInfo hqlInfo = new HQLInfo();
			// Selecting only the main document id makes findList return id strings, which the cast
			// to List<String> relies on.
			hqlInfo.setSelectBlock("fdPindageteMain.fdId");
			// The unid is cast to String, so a param of another type throws ClassCastException,
			// which the catch below logs.
			KmPindagateBridgeUtil.changeBridgeHQLInfo((String) unid, params,
					hqlInfo);
			String whereBlock = hqlInfo.getWhereBlock();
			// An empty where block means no extension filled the query, for example when the unid
			// has no registered entry; running it would select every bridge.
			if (StringUtil.isNull(whereBlock)) {
				return;
			}
			List<String> list = this.findList(hqlInfo);
			if (!ArrayUtil.isEmpty(list)) {
				// The ids become an array because updateStopIndagate takes String[].
				String[] arr = list.toArray(new String[list.size()]);
				IKmPindagateMainService kmPindagateMainService = (IKmPindagateMainService) SpringBeanUtil
						.getBean("kmPindagateMainService");
				kmPindagateMainService.updateStopIndagate(arr);
			}
		} catch (Exception e) {
			// Logging here keeps a failure from propagating out of the event listener to the event
			// publisher.
			logger.error(e);
		}
	}

	/**
	 * Reuses an existing pindagate for another module document: people are added only when the
	 * pindagate id and both t-side values are present, but the bridge is created in every case,
	 * even if those checks fail.
	 */
	@Override
	public void addRelaPindagate(String pindagateId, String fdTModelName,
			String fdTModelId, String fdSModelName, String fdSModelId,
			String[] indagateParticipantIds, String[] indagateResultReaderIds,
			String[] indagateResultNotifierIds) throws Exception {
		// 1，添加考核人员信息
		if (StringUtil.isNotNull(pindagateId)
				&& StringUtil.isNotNull(fdTModelName)
				&& StringUtil.isNotNull(fdTModelId)) {
			// The main service is looked up from the Spring context at call time rather than
			// injected.
			IKmPindagateMainService kmPindagateMainService = (IKmPindagateMainService) SpringBeanUtil
					.getBean("kmPindagateMainService");
			kmPindagateMainService.addPindagatePerson(pindagateId,
					indagateParticipantIds, indagateResultReaderIds,
					indagateResultNotifierIds);
		}

		// 2，建立桥接
		this.addBridge(pindagateId, fdTModelName, fdTModelId, fdSModelName,
				fdSModelId);
	}
}
