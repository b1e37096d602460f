/*
 * Module settings for row limits, the number of "other" answers, the cell count and the
 * notification type. They are stored as strings through BaseAppConfig. Each getter returns the
 * stored value or, when it is null or empty, a default. The setters write the raw string back, so
 * no validation is done here.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.notify.util.SysNotifyConfigUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class KmPindagateConfig extends BaseAppConfig {

	/**
	 * Returned by getMaxRowSize when no value is stored. The other two constants work the same way
	 * for their own getters.
	 */
	public final static String defaultMaxRowSize = "20000";

	public final static String defaultOtherAnwerSize = "5";

	public final static String defaultNumberOfCell = "100000";

	public KmPindagateConfig() throws Exception {
	}

	public String getJSPUrl() {
		return "/km/pindagate/km_pindagate_config/kmPindagateConfig_edit.jsp";
	}

	/**
	 * Returns the stored text as is, e.g. a stored "500" gives "500", while an empty value gives
	 * "20000". Callers parse the number themselves.
	 */
	public String getMaxRowSize() {
		String maxRowSize = getValue("maxRowSize");
		return StringUtil.isNull(maxRowSize) ? defaultMaxRowSize : maxRowSize;
	}

	public void setMaxRowSize(String maxRowSize) {
		setValue("maxRowSize", maxRowSize);
	}

	public String getOtherAnwerSize() {
		String otherAnwerSize = getValue("otherAnwerSize");
		return StringUtil.isNull(otherAnwerSize) ? defaultOtherAnwerSize
				: otherAnwerSize;
	}

	public void setOtherAnwerSize(String otherAnwerSize) {
		setValue("otherAnwerSize", otherAnwerSize);
	}

	public String getNumberOfCell() {
		String numberOfCell = getValue("numberOfCell");
		return StringUtil.isNull(numberOfCell) ? defaultNumberOfCell
				: numberOfCell;
	}

	public void setNumberOfCell(String numberOfCell) {
		setValue("numberOfCell", numberOfCell);
	}

	/**
	 * 获取消息通知类型（未配置时取系统默认值）
	 */
	public String getNotifyType() {
		String notifyType = getValue("notifyType");
		if (StringUtil.isNull(notifyType)) {
			notifyType = SysNotifyConfigUtil.getNotifyDefaultValue();
		}
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		setValue("notifyType", notifyType);
	}

	public String getModelDesc() {
		return ResourceUtil
				.getString("km-pindagate:kmPindagate.tree.parameter.config");
	}

}
