/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.setapproval.request;

import com.alibaba.fastjson.JSONAware;

/**
 * A code the administrator configures per mapping; it is sent to the API as the number itself.
 */
public final class SeatClassType implements JSONAware {

	private final int value;

	private SeatClassType(int value) {
		this.value = value;
	}

	public static SeatClassType forValue(int value) {
		return new SeatClassType(value);
	}

	@Override
	public String toJSONString() {
		return String.valueOf(value);
	}
}
