/*
 * Decides whether the current user may return a received document. `validate` loads the receive
 * record named by the "recid" parameter and refuses when its delivery type is "3". Otherwise it
 * allows the return only if the receiving unit's can-return flag is set and the user is either in
 * that unit's secretary list or among the secretaries `SysUnitUtil` resolves for the sending and
 * receiving unit pair. Every other case yields false.
 */
package com.selnotix.kmss.km.imissive.auth;

import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 收文来源于外部单位，是否可以退文，通过外部单位的维护页面进行控制
 */
public class KmReturnAuthFieldValidator implements IAuthenticationValidator, SysAuthConstant {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Set through the setter below; `validate` calls it whenever "recid" is present, so it must be
	 * injected before the first validation.
	 */
	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;

	public void setKmImissiveReceiveMainService(IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	/**
	 * 收文来源于外部单位，是否可以退文，通过外部单位的维护页面进行控制，且退文人为外部单位秘书
	 * 
	 * @return 是否可以退文
	 * @throws Exception
	 */
	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		// A missing or empty "recid" skips every check and ends in false.
		String id = validatorContext.getValidatorParaValue("recid");
		if (StringUtil.isNotNull(id)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) kmImissiveReceiveMainService
					.findByPrimaryKey(id);
			// 投递方式为3时不可退文
			if("3".equals(kmImissiveReceiveMain.getFdDeliverType())) {
				return false;
			}
			// 当前用户为收文单位的秘书
			if (kmImissiveReceiveMain.getFdReceiveUnit() != null
					&& kmImissiveReceiveMain.getFdReceiveUnit().getFdSecretary() != null) {
				// Membership is tested with the list's `contains`, so it relies on the person
				// type's equality. A secretary whose unit has the flag off does not return here
				// and falls through to the second check, which also needs the flag.
				if (kmImissiveReceiveMain.getFdReceiveUnit().getFdSecretary().contains(UserUtil.getUser())) {
					// 收文来源于外部单位，是否可以退文
					if (kmImissiveReceiveMain.getFdReceiveUnit().getFdCanReturn()) {
						return true;
					}
				}
			}
			// The second path needs both units, because the secretaries are resolved for the
			// sending unit and receiving unit together.
			if (kmImissiveReceiveMain.getFdSendtoUnit() != null && kmImissiveReceiveMain.getFdReceiveUnit() != null) {
				List<SysOrgPerson> secretarys = SysUnitUtil
						.getUnitSecretary(kmImissiveReceiveMain.getFdSendtoUnit(),
								kmImissiveReceiveMain.getFdReceiveUnit());
				// Passing null or an empty list means there is no secretary to match, so the
				// method goes on to false.
				if (secretarys != null && secretarys.size() > 0) {
					if (secretarys.contains(UserUtil.getUser())
							&& kmImissiveReceiveMain.getFdReceiveUnit().getFdCanReturn()) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
