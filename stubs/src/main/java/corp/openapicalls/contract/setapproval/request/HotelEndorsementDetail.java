/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.setapproval.request;

import java.util.Date;
import java.util.List;

public class HotelEndorsementDetail {

	private Date checkInBeginDate;
	private Date checkInEndDate;
	private Date checkOutBeginDate;
	private Date checkOutEndDate;
	private List<String> toCities;
	private HotelProductType productType;
	private String maxPrice;
	private String minPrice;
	private int averagePrice;
	private int totalRoomNightCount;
	private CurrencyType currency;
	private List<PassengerDetail> passengerList;

	public Date getCheckInBeginDate() {
		return checkInBeginDate;
	}

	public void setCheckInBeginDate(Date checkInBeginDate) {
		this.checkInBeginDate = checkInBeginDate;
	}

	public Date getCheckInEndDate() {
		return checkInEndDate;
	}

	public void setCheckInEndDate(Date checkInEndDate) {
		this.checkInEndDate = checkInEndDate;
	}

	public Date getCheckOutBeginDate() {
		return checkOutBeginDate;
	}

	public void setCheckOutBeginDate(Date checkOutBeginDate) {
		this.checkOutBeginDate = checkOutBeginDate;
	}

	public Date getCheckOutEndDate() {
		return checkOutEndDate;
	}

	public void setCheckOutEndDate(Date checkOutEndDate) {
		this.checkOutEndDate = checkOutEndDate;
	}

	public List<String> getToCities() {
		return toCities;
	}

	public void setToCities(List<String> toCities) {
		this.toCities = toCities;
	}

	public HotelProductType getProductType() {
		return productType;
	}

	public void setProductType(HotelProductType productType) {
		this.productType = productType;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public int getAveragePrice() {
		return averagePrice;
	}

	public void setAveragePrice(int averagePrice) {
		this.averagePrice = averagePrice;
	}

	public int getTotalRoomNightCount() {
		return totalRoomNightCount;
	}

	public void setTotalRoomNightCount(int totalRoomNightCount) {
		this.totalRoomNightCount = totalRoomNightCount;
	}

	public CurrencyType getCurrency() {
		return currency;
	}

	public void setCurrency(CurrencyType currency) {
		this.currency = currency;
	}

	public List<PassengerDetail> getPassengerList() {
		return passengerList;
	}

	public void setPassengerList(List<PassengerDetail> passengerList) {
		this.passengerList = passengerList;
	}
}
