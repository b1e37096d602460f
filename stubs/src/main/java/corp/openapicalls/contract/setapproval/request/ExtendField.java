/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.setapproval.request;

public class ExtendField {

	private String fieldName;
	private String fieldValue;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
}
