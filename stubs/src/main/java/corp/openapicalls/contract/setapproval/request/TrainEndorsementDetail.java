/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.setapproval.request;

import java.util.Date;
import java.util.List;

public class TrainEndorsementDetail {

	private Date departBeginDate;
	private Date departEndDate;
	private Date returnBeginDate;
	private Date returnEndDate;
	private List<String> fromCities;
	private List<String> toCities;
	private TrainProductType productType;
	private String price;
	private CurrencyType currency;
	private List<Integer> seatType;
	private List<PassengerDetail> passengerList;

	public Date getDepartBeginDate() {
		return departBeginDate;
	}

	public void setDepartBeginDate(Date departBeginDate) {
		this.departBeginDate = departBeginDate;
	}

	public Date getDepartEndDate() {
		return departEndDate;
	}

	public void setDepartEndDate(Date departEndDate) {
		this.departEndDate = departEndDate;
	}

	public Date getReturnBeginDate() {
		return returnBeginDate;
	}

	public void setReturnBeginDate(Date returnBeginDate) {
		this.returnBeginDate = returnBeginDate;
	}

	public Date getReturnEndDate() {
		return returnEndDate;
	}

	public void setReturnEndDate(Date returnEndDate) {
		this.returnEndDate = returnEndDate;
	}

	public List<String> getFromCities() {
		return fromCities;
	}

	public void setFromCities(List<String> fromCities) {
		this.fromCities = fromCities;
	}

	public List<String> getToCities() {
		return toCities;
	}

	public void setToCities(List<String> toCities) {
		this.toCities = toCities;
	}

	public TrainProductType getProductType() {
		return productType;
	}

	public void setProductType(TrainProductType productType) {
		this.productType = productType;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public CurrencyType getCurrency() {
		return currency;
	}

	public void setCurrency(CurrencyType currency) {
		this.currency = currency;
	}

	public List<Integer> getSeatType() {
		return seatType;
	}

	public void setSeatType(List<Integer> seatType) {
		this.seatType = seatType;
	}

	public List<PassengerDetail> getPassengerList() {
		return passengerList;
	}

	public void setPassengerList(List<PassengerDetail> passengerList) {
		this.passengerList = passengerList;
	}
}
