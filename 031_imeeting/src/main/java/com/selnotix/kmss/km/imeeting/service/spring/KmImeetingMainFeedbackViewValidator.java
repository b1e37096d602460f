/*
 * Decides whether the current user may view a meeting's feedback, where the meeting is looked up
 * by the request's meetingId parameter. The user is let in at once if their id matches any of the
 * meeting's authorised readers. Otherwise, when the meeting's notify flag is set and the
 * configured feedback-viewer setting is not empty, each semicolon-separated role code is checked
 * in order, and the first role the user holds grants access. Both setters must be called before
 * validate: one service loads the meeting, the other finds the user's own feedback record for role
 * code 4. A missing meeting, or no match at all, yields false.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.km.imeeting.model.KmImeetingAgenda;
import com.selnotix.kmss.km.imeeting.model.KmImeetingConfig;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMainFeedback;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMainFeedbackService;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

public class KmImeetingMainFeedbackViewValidator implements IAuthenticationValidator {

	private IKmImeetingMainService kmImeetingMainService;

	private IKmImeetingMainFeedbackService kmImeetingMainFeedbackService;

	public void setKmImeetingMainService(
			IKmImeetingMainService kmImeetingMainService) {
		this.kmImeetingMainService = kmImeetingMainService;
	}

	public void setKmImeetingMainFeedbackService(IKmImeetingMainFeedbackService kmImeetingMainFeedbackService) {
		this.kmImeetingMainFeedbackService = kmImeetingMainFeedbackService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		String meetingId = validatorContext.getParameter("meetingId");
		KmImeetingMain kmImeetingMain = (KmImeetingMain) kmImeetingMainService.findByPrimaryKey(meetingId);
		if (kmImeetingMain != null) {
			// 是否在阅读人员里,如果是则可有查看反馈
			String fdId = UserUtil.getUser().getFdId();
			// Readers are matched by fdId; a null or empty reader list goes straight on to the
			// role checks below.
			List<SysOrgElement> allReaders = kmImeetingMain.getAuthReaders();
			// 是否有权限阅读人员
			if (allReaders != null && !allReaders.isEmpty()) {
				for (SysOrgElement authReader : allReaders) {
					if (fdId.equals(authReader.getFdId())) {
						return true;
					}
				}
			}

			// 未授权，查看反馈完成后通知
			KmImeetingConfig kmImeetingConfig = new KmImeetingConfig();
			// The setting is a semicolon-separated list of role codes, e.g. "1;4" lets the creator
			// and anyone who has given feedback see it; the roles are only consulted when the
			// meeting's notify flag is true.
			String feedbackViewPerson = kmImeetingConfig.getFeedbackViewPerson();
			if (StringUtil.isNotNull(feedbackViewPerson) && kmImeetingMain.getIsNotify()) {
				String[] split = feedbackViewPerson.split(";");
				for (int i = 0; i < split.length; i++) {
					// Codes are tried in the order listed and the first match returns true;
					// unknown codes fall to default and are ignored, so "1;9" behaves like "1".
					switch (split[i]) {
					case "1":
						// 获取创建人
						if (fdId.equals(kmImeetingMain.getDocCreator().getFdId())) {
							return true;
						}
						break;
					case "2":
						// 召集人
						SysOrgElement fdEmcee = kmImeetingMain.getFdEmcee();
						if (fdEmcee != null && fdId.equals(fdEmcee.getFdId())) {
							return true;
						}
						break;
					case "3":
						// 主持人
						SysOrgElement fdHost = kmImeetingMain.getFdHost();
						if (fdHost != null && fdId.equals(fdHost.getFdId())) {
							return true;
						}
						break;
					case "4":
						// 反馈人
						KmImeetingMainFeedback fdFeedback = kmImeetingMainFeedbackService.findFeedBackByElement(meetingId,
								fdId);
						// Any feedback record for this meeting and user is enough, whatever its
						// content.
						if (fdFeedback != null) {
							return true;
						}
						break;
					case "5":
						// 抄送人
						List<SysOrgElement> fdCopyToPersons = kmImeetingMain.getFdCopyToPersons();
						if (fdCopyToPersons != null && !fdCopyToPersons.isEmpty()) {
							for (SysOrgElement fdCopyToPerson : fdCopyToPersons) {
								if (fdId.equals(fdCopyToPerson.getFdId())) {
									return true;
								}
							}
						}
						break;
					case "6":
						// 纪要录入人
						SysOrgElement fdSummaryInputPerson = kmImeetingMain.getFdSummaryInputPerson();
						if (fdSummaryInputPerson != null && fdId.equals(fdSummaryInputPerson.getFdId())) {
							return true;
						}
						break;
					case "7":
						// 议程责任人
						List<KmImeetingAgenda> kmImeetingAgendas = kmImeetingMain.getKmImeetingAgendas();
						if (kmImeetingAgendas != null && !kmImeetingAgendas.isEmpty()) {
							// Any agenda item whose responsible person is the user grants access;
							// items without a responsible person are skipped.
							for (KmImeetingAgenda kmImeetingAgenda : kmImeetingAgendas) {
								SysOrgElement docRespons = kmImeetingAgenda.getDocRespons();
								if (docRespons != null && fdId.equals(docRespons.getFdId())) {
									return true;
								}
							}
						}
						break;
					default:
						break;
					}
				}
			}
		}
		// Reached when the meeting is missing, no reader or role matches, or the role checks are
		// switched off.
		return false;
	}

}
