/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.setapproval.request;

import java.util.Date;
import java.util.List;

public class FlightEndorsementDetail {

	private FlightWayType flightWay;
	private Date departBeginDate;
	private Date departEndDate;
	private Date returnBeginDate;
	private Date returnEndDate;
	private List<String> fromCities;
	private List<String> toCities;
	private int travelerCount;
	private ProductType productType;
	private float price;
	private String airline;
	private CurrencyType currency;
	private float discount;
	private SeatClassType seatClass;
	private List<PassengerDetail> passengerList;

	public FlightWayType getFlightWay() {
		return flightWay;
	}

	public void setFlightWay(FlightWayType flightWay) {
		this.flightWay = flightWay;
	}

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

	public int getTravelerCount() {
		return travelerCount;
	}

	public void setTravelerCount(int travelerCount) {
		this.travelerCount = travelerCount;
	}

	public ProductType getProductType() {
		return productType;
	}

	public void setProductType(ProductType productType) {
		this.productType = productType;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getAirline() {
		return airline;
	}

	public void setAirline(String airline) {
		this.airline = airline;
	}

	public CurrencyType getCurrency() {
		return currency;
	}

	public void setCurrency(CurrencyType currency) {
		this.currency = currency;
	}

	public float getDiscount() {
		return discount;
	}

	public void setDiscount(float discount) {
		this.discount = discount;
	}

	public SeatClassType getSeatClass() {
		return seatClass;
	}

	public void setSeatClass(SeatClassType seatClass) {
		this.seatClass = seatClass;
	}

	public List<PassengerDetail> getPassengerList() {
		return passengerList;
	}

	public void setPassengerList(List<PassengerDetail> passengerList) {
		this.passengerList = passengerList;
	}
}
