/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.setapproval.request;

import corp.openapicalls.contract.Authentification;

import java.util.List;

public class SetApprovalRequest {

	private Authentification auth;
	private String approvalNumber;
	private int status;
	private String employeeID;
	private List<ExtendField> extendFieldList;
	private List<FlightEndorsementDetail> flightEndorsementDetails;
	private List<HotelEndorsementDetail> hotelEndorsementDetails;
	private List<TrainEndorsementDetail> trainEndorsementDetails;

	public Authentification getAuth() {
		return auth;
	}

	public void setAuth(Authentification auth) {
		this.auth = auth;
	}

	public String getApprovalNumber() {
		return approvalNumber;
	}

	public void setApprovalNumber(String approvalNumber) {
		this.approvalNumber = approvalNumber;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(String employeeID) {
		this.employeeID = employeeID;
	}

	public List<ExtendField> getExtendFieldList() {
		return extendFieldList;
	}

	public void setExtendFieldList(List<ExtendField> extendFieldList) {
		this.extendFieldList = extendFieldList;
	}

	public List<FlightEndorsementDetail> getFlightEndorsementDetails() {
		return flightEndorsementDetails;
	}

	public void setFlightEndorsementDetails(List<FlightEndorsementDetail> flightEndorsementDetails) {
		this.flightEndorsementDetails = flightEndorsementDetails;
	}

	public List<HotelEndorsementDetail> getHotelEndorsementDetails() {
		return hotelEndorsementDetails;
	}

	public void setHotelEndorsementDetails(List<HotelEndorsementDetail> hotelEndorsementDetails) {
		this.hotelEndorsementDetails = hotelEndorsementDetails;
	}

	public List<TrainEndorsementDetail> getTrainEndorsementDetails() {
		return trainEndorsementDetails;
	}

	public void setTrainEndorsementDetails(List<TrainEndorsementDetail> trainEndorsementDetails) {
		this.trainEndorsementDetails = trainEndorsementDetails;
	}
}
