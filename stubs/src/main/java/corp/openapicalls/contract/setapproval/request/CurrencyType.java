/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.setapproval.request;

import com.alibaba.fastjson.JSONAware;

/**
 * A code the administrator configures per mapping; it is sent to the API as the number itself.
 */
public final class CurrencyType implements JSONAware {

	private final int value;

	private CurrencyType(int value) {
		this.value = value;
	}

	public static CurrencyType forValue(int value) {
		return new CurrencyType(value);
	}

	@Override
	public String toJSONString() {
		return String.valueOf(value);
	}
}
