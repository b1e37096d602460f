/*
 * Decides whether the current user may act on a document of the model named in the "model"
 * validator parameter, by comparing today's date with the accounts date returned for that model.
 * The date rule applies only when the config has both fdDate and fdType, and either lists no
 * companies or lists one of the user's companies. In every other case access stays allowed.
 */
package com.selnotix.kmss.fssc.base.authValidator;

import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCompanyService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.fssc.common.util.FsscDateUtil;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 关帐时间的校验类
 *
 */
public class FsscBaseAccountsAuthValidator implements IAuthenticationValidator {

	/**
	 * Filled lazily from the Spring context on first use of the getter below, so callers should go
	 * through getFsscBaseCompanyService rather than the field.
	 */
	private IFsscBaseCompanyService fsscBaseCompanyService;

	public IFsscBaseCompanyService getFsscBaseCompanyService() {
		if (fsscBaseCompanyService == null){
			fsscBaseCompanyService = (IFsscBaseCompanyService) SpringBeanUtil.getBean("fsscBaseCompanyService");
		}
		return fsscBaseCompanyService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorrequestcontext)
			throws Exception {
		boolean auth = true;
		Map validatorParaMap = validatorrequestcontext.getValidatorParaMap();
		// 模板名称，用来区分是哪条流程
		String fdModelName = "";
		if (validatorParaMap.containsKey("model")
				&& validatorParaMap.get("model") != null) {
			// Request parameters arrive as string arrays, and only the first value is used as the
			// model name. A missing or null "model" leaves the name empty.
			String[] tempArr = (String[]) validatorParaMap.get("model");
			fdModelName = tempArr[0];
		}
		// 获取关帐时间
		JSONObject valObj = FsscBaseUtil.getAccountsDate(fdModelName);
		String fdType = valObj.containsKey("fdType")?valObj.getString("fdType"):"";
		String fdDate = valObj.containsKey("fdDate")?valObj.getString("fdDate"):"";
		String fdCompanyIds = valObj.containsKey("fdCompanyIds")?valObj.getString("fdCompanyIds"):"";
		// 当前时间
		String currentDate =  DateUtil.convertDateToString(new Date(),DateUtil.PATTERN_DATE);
		SysOrgPerson user = UserUtil.getUser();
		List<FsscBaseCompany> own = getFsscBaseCompanyService().findCompanyByUserId(user.getFdId());
		String fdCompanyId = "";
		if(!ArrayUtil.isEmpty(own)) {
			for (FsscBaseCompany company : own) {
				// Each of the user's company ids is matched as a substring of the fdCompanyIds
				// string, and the first company found stops the loop.
				if (StringUtil.isNotNull(fdCompanyIds) && fdCompanyIds.contains(company.getFdId())) {
					fdCompanyId = company.getFdId();
					break;
				}
			}
		}
		if (StringUtil.isNotNull(fdDate) && StringUtil.isNotNull(fdType)
				&&(StringUtil.isNull(fdCompanyIds) || StringUtil.isNotNull(fdCompanyId))) {
			// With fdType "1", access is denied when dayDiff(fdDate, today) is negative. With
			// fdType "0", it is denied when the result is zero or positive. The two types
			// therefore split the dayDiff range at zero with opposite outcomes, and any other
			// fdType leaves access allowed.
			if ("1".equals(fdType)) { // 关帐日期,fdDate超过时间都不能提交
				if(FsscDateUtil.dayDiff(DateUtil.convertStringToDate(fdDate, DateUtil.PATTERN_DATE),
						DateUtil.convertStringToDate(currentDate, DateUtil.PATTERN_DATE)) < 0) {
					auth = false;
				}
			} else if("0".equals(fdType)){// 解帐日期,fdDate时间之前不能提交
				if(FsscDateUtil.dayDiff(DateUtil.convertStringToDate(fdDate,DateUtil.PATTERN_DATE),
						DateUtil.convertStringToDate(currentDate,DateUtil.PATTERN_DATE)) >= 0) {
					auth = false;
				}
			}
		}
		return auth;
	}

}
