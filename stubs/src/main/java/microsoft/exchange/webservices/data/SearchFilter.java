/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

import java.util.Arrays;
import java.util.List;

/**
 * A condition on item properties that a search applies.
 */
public abstract class SearchFilter {

	/** A comparison of one property with a value. */
	abstract static class RelationalFilter extends SearchFilter {

		private final PropertyDefinition property;
		private final Object value;
		private final String operator;

		RelationalFilter(String operator, PropertyDefinition property, Object value) {
			this.operator = operator;
			this.property = property;
			this.value = value;
		}

		@Override
		public String toString() {
			return property + " " + operator + " " + value;
		}
	}

	public static class IsEqualTo extends RelationalFilter {
		public IsEqualTo(PropertyDefinition property, Object value) {
			super("=", property, value);
		}
	}

	public static class IsGreaterThan extends RelationalFilter {
		public IsGreaterThan(PropertyDefinition property, Object value) {
			super(">", property, value);
		}
	}

	public static class IsGreaterThanOrEqualTo extends RelationalFilter {
		public IsGreaterThanOrEqualTo(PropertyDefinition property, Object value) {
			super(">=", property, value);
		}
	}

	public static class IsLessThan extends RelationalFilter {
		public IsLessThan(PropertyDefinition property, Object value) {
			super("<", property, value);
		}
	}

	/** The property has a value. */
	public static class Exists extends SearchFilter {

		private final PropertyDefinition property;

		public Exists(PropertyDefinition property) {
			this.property = property;
		}

		@Override
		public String toString() {
			return "exists " + property;
		}
	}

	/** Filters joined with And or Or. */
	public static class SearchFilterCollection extends SearchFilter {

		private final LogicalOperator operator;
		private final List<SearchFilter> filters;

		public SearchFilterCollection(LogicalOperator operator, SearchFilter... filters) {
			this.operator = operator;
			this.filters = Arrays.asList(filters);
		}

		@Override
		public String toString() {
			return operator + filters.toString();
		}
	}
}
