/*
 * Operator for a record being added: it collects field values into the field map of the entry it
 * stands for. putSimple checks each value, skips fields the model's dictionary does not allow to
 * be logged, and stores the formatted display value; autoloadFields reads values from a model and
 * feeds them to putSimple. The create methods wrap the superclass result so callers keep
 * add-specific types.
 */
package com.selnotix.kmss.sys.log.util.oper;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.ParseObjUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserAddOper extends UserOper implements IUserAddOper {

	private static final Log logger = LogFactory.getLog(UserAddOper.class);
	
	/**
	 * 添加元素
	 * @param fdId
	 * @param displayName
	 */
	public UserAddOper(String fdId, String displayName) {
		this(fdId, displayName, null);
	}
	
	public UserAddOper(String fdId, String displayName, String modelName) {
		super(fdId, displayName, modelName);
	}
	
	public UserAddOper(IUserOper oper) {
		super(oper);
	}
	
	@Override
	public IUserAddOper putSimple(String fieldName, Object value) {
		
		// 判断是否可以添加
		try {
			// A rejected value is logged and the call returns this unchanged, so chained calls go
			// on.
			UserOperContentHelper.checkPutValida(value);
		} catch (KmssException e) {
			logger.error("本次put操作自动跳过:", e);
			return this;
		}
		
		// Field rules come from the dictionary of this operator's model name.
		SysDictModel modelDict = ParseObjUtil.getModelDict(this.getModelName());
		SysDictCommonProperty fieldDict = ParseObjUtil.getFieldDict(fieldName,
				modelDict);
		boolean isCanLog = ParseObjUtil.isCanLog(fieldName, modelDict, fieldDict);
		if (isCanLog) {
			value = ParseObjUtil.formatDisplay(value, fieldDict);
			getFieldMap().put(fieldName, value);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("Field[").append(fieldName)
						.append("] cannot show.").toString());
			}
		}

		return this;
	}

	/**
	 * 自动读取一个model，填入若干字段，值为null的字段跳过
	 * 
	 * @param model
	 * @param fieldNames
	 */
	@Override
	public void autoloadFields(IBaseModel model, String... fieldNames) {
		if (fieldNames == null) {
			return;
		}
		for (String fieldName : fieldNames) {
			// Values are read by property name; null values are skipped, so absent fields leave no
			// entry.
			Object value = ParseObjUtil.getValueByProperty(model, fieldName);
			if (value != null) {
				this.putSimple(fieldName, value);
			}
		}
	}

	@Override
	public IUserAddOper createOper4Model(String modelName, String fdId, String displayName) {
		// Rewraps the generic result through the copy constructor so the returned type is
		// add-specific.
		return new UserAddOper(super.createOper4Model(modelName, fdId, displayName));
	}

	@Override
	public IUserAddOper createOper4Mechs(String modelName, String fdId, String displayName, String mechModelName) {
		return new UserAddOper(super.createOper4Mechs(modelName, fdId, displayName, mechModelName));
	}

	@Override
	public IUserAddDetailOper createOper4Detail(String fieldName) {
		return new UserAddDetailOper(super.createOper4Detail(fieldName));
	}

	@Override
	public IUserAddDetailOper createOper4Detail(String fieldName, String modelName) {
		return new UserAddDetailOper(super.createOper4Detail(fieldName, modelName));
	}

}
