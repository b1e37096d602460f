/*
 * Decides whether the current user may see the read-and-send opinion of a document named by the
 * fdReceiveId request parameter. The id is tried first as a receive document and, only if none
 * exists, as a send document. Administrators pass at once; others pass if the document's
 * read-send-opinion flag is true and they are among its other readers, or if the linked
 * registration detail has read-review opinion "1" and one of its organisations matches them.
 * Internal documents consult the detail list and outside documents the outer detail list, each
 * service fetched from the Spring context by name on every call.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmReadSendOpinionValidator implements IAuthenticationValidator {
	/**
	 * Injected through its setter; used for the first lookup of every check.
	 */
	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;
	/**
	 * Injected through its setter; consulted only when no receive document has the requested id.
	 */
	private IKmImissiveSendMainService kmImissiveSendMainService;
	private Logger logger = LoggerFactory
			.getLogger(KmReadSendOpinionValidator.class);

	public void setKmImissiveReceiveMainService(
			IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	public void setKmImissiveSendMainService(
			IKmImissiveSendMainService kmImissiveSendMainService) {
		this.kmImissiveSendMainService = kmImissiveSendMainService;
	}

	/**
	 * Returns true at the first grant path that matches and false otherwise.
	 */
	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		boolean isFromOut = false;
		if (UserUtil.getKMSSUser().isAdmin()) {
			return true;
		}
		List authOtherReaders = new ArrayList();
		String fdReceiveId = validatorContext.getParameter("fdReceiveId");
		KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) kmImissiveReceiveMainService
				.findByPrimaryKey(fdReceiveId, KmImissiveReceiveMain.class,
						true);
		KmImissiveSendMain kmImissiveSendMain = null;
		// A receive record with the requested id always wins; the send lookup runs only when it is
		// absent.
		if (kmImissiveReceiveMain == null) {
			kmImissiveSendMain = (KmImissiveSendMain) kmImissiveSendMainService
					.findByPrimaryKey(fdReceiveId, KmImissiveSendMain.class,
							true);
			if (kmImissiveSendMain != null) {
				if (kmImissiveSendMain.getFdIsFromOut() != null) {
					isFromOut = kmImissiveSendMain.getFdIsFromOut();
				}
				// The reader list is taken only when the flag is Boolean true; null or false
				// leaves it empty, so reader membership alone grants nothing.
				if (kmImissiveSendMain.getFdReadSendOpinion() != null
						&& kmImissiveSendMain.getFdReadSendOpinion() == true) {
					authOtherReaders = kmImissiveSendMain.getAuthOtherReaders();
				}
			}
		} else {
			if (kmImissiveReceiveMain.getFdIsFromOut() != null) {
				isFromOut = kmImissiveReceiveMain.getFdIsFromOut();
			}
			if (kmImissiveReceiveMain.getFdReadSendOpinion() != null
					&& kmImissiveReceiveMain.getFdReadSendOpinion() == true) {
				authOtherReaders = kmImissiveReceiveMain.getAuthOtherReaders();
			}
		}
		// Membership is tested with contains on the current user object, so it relies on that
		// object's equality.
		if (authOtherReaders.isEmpty() == false
				&& authOtherReaders.contains(UserUtil.getUser())) {
			return true;
		}
		String fdDetailId = "";
		// The detail id comes from whichever document was found; if neither was found it keeps its
		// initial value.
		if (kmImissiveReceiveMain != null) {
			fdDetailId = kmImissiveReceiveMain.getFdDetailId();
		} else if (kmImissiveSendMain != null) {
			fdDetailId = kmImissiveSendMain.getFdDetailId();
		}
		if (StringUtil.isNotNull(fdDetailId)) {
			List<SysOrgElement> orgList = new ArrayList<SysOrgElement>();
			KmImissiveRegDetailList kmImissiveRegDetailList;
			KmImissiveRegDetailListOuter kmImissiveRegDetailListOuter;
			// Internal documents resolve the id in the registration detail list, where the
			// read-review flag sits on the parent registration; outside documents resolve it in
			// the outer detail list, which carries the flag itself.
			if (!isFromOut) {
				IKmImissiveRegDetailListService kmImissiveRegDetailListService = (IKmImissiveRegDetailListService) SpringBeanUtil
						.getBean("kmImissiveRegDetailListService");
				kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService
						.findByPrimaryKey(fdDetailId,
								KmImissiveRegDetailList.class, true);
				// A missing row leaves orgList empty instead of returning early, so the flow
				// reaches the final false.
				if (kmImissiveRegDetailList != null) {
					KmImissiveReg kmImissiveReg = kmImissiveRegDetailList
							.getFdReg();
					if ("1".equals(kmImissiveReg.getFdReadReviewOpinion())) {
						orgList = kmImissiveRegDetailList.getFdOrg();
					}
				}
			} else {
				IKmImissiveRegDetailListOuterService kmImissiveRegDetailListOuterService = (IKmImissiveRegDetailListOuterService) SpringBeanUtil
						.getBean("kmImissiveRegDetailListOuterService");
				kmImissiveRegDetailListOuter = (KmImissiveRegDetailListOuter) kmImissiveRegDetailListOuterService
						.findByPrimaryKey(fdDetailId,
								KmImissiveRegDetailListOuter.class, true);
				// Both conditions must hold; a found row with any flag value other than "1" adds
				// no organisations.
				if (kmImissiveRegDetailListOuter != null
						&& "1".equals(kmImissiveRegDetailListOuter
						.getFdReadReviewOpinion())) {
					orgList = kmImissiveRegDetailListOuter.getFdOrg();
				}

			}
			// Type 4 elements grant access when their person list contains the current user, and
			// type 8 elements when their own id equals the user's id; other types are skipped.
			// Example: [type 4 with persons {A, B}, type 8 with id C] admits A, B and C.
			for (SysOrgElement org : orgList) {
				if (org.getFdOrgType() == 4) {
					List<SysOrgPerson> personList = org.getFdPersons();
					if (personList.contains(UserUtil.getUser())) {
						return true;
					}
				} else if (org.getFdOrgType() == 8) {
					if (org.getFdId().equals(UserUtil.getUser().getFdId())) {
						return true;
					}
				}
			}
			// No organisation matched, or the list was empty.
			return false;
		} else {
			return false;
		}
	}
}
