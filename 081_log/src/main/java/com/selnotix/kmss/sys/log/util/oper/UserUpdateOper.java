/*
 * Records field changes for an update operation. Each putSimple call checks both values, looks up
 * the model and field dictionaries, formats the values for display, and stores an old/new pair
 * under the field name when the two differ. The factory methods call the parent and wrap its
 * result, so nested model, mechanism and detail operations also expose the update interface.
 */
package com.selnotix.kmss.sys.log.util.oper;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.ParseObjUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserUpdateOper extends UserOper implements IUserUpdateOper {

	private static final Log logger = LogFactory.getLog(UserAddOper.class);

	public UserUpdateOper(String fdId, String displayName, String modelName) {
		super(fdId, displayName, modelName);
	}

	public UserUpdateOper(IUserOper oper) {
		super(oper);
	}

	@Override
	public IUserUpdateOper putSimple(String fieldName, Object oldValue,
			Object newValue) {
		// A value that fails the check is skipped with a logged error instead of being thrown, so
		// one bad field never breaks the caller's chained puts.
		try {
			UserOperContentHelper.checkPutValida(oldValue);
			UserOperContentHelper.checkPutValida(newValue);
		} catch (KmssException e) {
			logger.error("本次put操作自动跳过:", e);
			return this;
		}

		Map<String, Object> fieldShowMap = new HashMap<String, Object>();
		// 取出当前的模型字典对象
		SysDictModel modelDict = ParseObjUtil.getModelDict(getModelName());

		// 取出字段字典对象
		SysDictCommonProperty fieldDict = ParseObjUtil.getFieldDict(fieldName,
				modelDict);

		// 解析该字段是否能记录
		boolean isCanLog = ParseObjUtil.isCanLog(fieldName, modelDict, fieldDict);

		// A field that the dictionaries mark as not loggable is left out of the field map
		// entirely.
		if (isCanLog) {
			// 格式化显示
			// 格式化value的值（如果值是对象，那么取出对象的显示文本；如果不是对象，直接显示值本身）
			oldValue = ParseObjUtil.formatDisplay(oldValue, fieldDict);
			newValue = ParseObjUtil.formatDisplay(newValue, fieldDict);
			// The comparison runs on the formatted values. Two objects with the same display text
			// therefore count as unchanged, and nothing is recorded.
			if (ParseObjUtil.compare(oldValue, newValue, fieldDict)) {
				return this;
			}
			fieldShowMap.put("old", oldValue);
			fieldShowMap.put("new", newValue);
			// Calling this again for the same field replaces the earlier old/new pair.
			getFieldMap().put(fieldName, fieldShowMap);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("Field[").append(fieldName)
						.append("] cannot show.").toString());
			}
		}
		return this;

	}

	@Override
	public IUserUpdateOper createOper4Model(String fdId, String displayName,
			String fieldName) {
		// Wrapping the parent's result keeps the returned operation typed for updates, so chained
		// calls stay on the update interface.
		return new UserUpdateOper(super.createOper4Model(fdId, displayName,
				fieldName));
	}

	@Override
	public IUserUpdateOper createOper4Mechs(String fdId, String displayName,
			String mechsName, String mechModelName) {
		return new UserUpdateOper(super.createOper4Mechs(fdId, displayName,
				mechsName, mechModelName));
	}

	@Override
	public IUserUpdateDetailOper createOper4Detail(String fieldName) {
		return new UserUpdateDetailOper(super.createOper4Detail(fieldName));
	}

	@Override
	public IUserUpdateDetailOper createOper4Detail(String fieldName,
			String modelName) {
		return new UserUpdateDetailOper(super.createOper4Detail(fieldName,
				modelName));
	}

}
