/*
 * Stand-in for the Ctrip corp open-API SDK (not on Maven Central): only the members this project calls.
 */
package corp.openapicalls.contract.setapproval.request;

public enum FlightWayType {
	SingleTrip, RoundTrip
}
