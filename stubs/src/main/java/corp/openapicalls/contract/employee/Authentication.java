/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.employee;

public class Authentication {

	private String subAccountName;
	private String employeeID;
	private String name;
	private String email;
	private String valid;
	private String isBookClass;
	private String intlBookClassBlock;

	public String getSubAccountName() {
		return subAccountName;
	}

	public void setSubAccountName(String subAccountName) {
		this.subAccountName = subAccountName;
	}

	public String getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(String employeeID) {
		this.employeeID = employeeID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getIsBookClass() {
		return isBookClass;
	}

	public void setIsBookClass(String isBookClass) {
		this.isBookClass = isBookClass;
	}

	public String getIntlBookClassBlock() {
		return intlBookClassBlock;
	}

	public void setIntlBookClassBlock(String intlBookClassBlock) {
		this.intlBookClassBlock = intlBookClassBlock;
	}
}
