/*
 * Stand-in for the Exchange Web Services Java API 1.x (flat package, not on Maven Central): only the
 * members this project calls. No EWS client is bundled: items are built and read locally, and every
 * call that needs the Exchange server fails as a connection failure would (see ExchangeService).
 */
package microsoft.exchange.webservices.data;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * How an appointment repeats, from its start date until an end date or a number of times.
 */
public abstract class Recurrence {

	private final Date startDate;
	private Date endDate;
	private Integer numberOfOccurrences;

	Recurrence(Date startDate) {
		this.startDate = startDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
		this.numberOfOccurrences = null;
	}

	public Integer getNumberOfOccurrences() {
		return numberOfOccurrences;
	}

	public void setNumberOfOccurrences(int numberOfOccurrences) {
		this.numberOfOccurrences = numberOfOccurrences;
		this.endDate = null;
	}

	/** Repeats every interval days, weeks or months. */
	public abstract static class IntervalPattern extends Recurrence {

		private final int interval;

		IntervalPattern(Date startDate, int interval) {
			super(startDate);
			this.interval = interval;
		}

		public int getInterval() {
			return interval;
		}
	}

	public static class DailyPattern extends IntervalPattern {
		public DailyPattern(Date startDate, int interval) {
			super(startDate, interval);
		}
	}

	public static class WeeklyPattern extends IntervalPattern {

		private final List<DayOfTheWeek> daysOfTheWeek;

		public WeeklyPattern(Date startDate, int interval, DayOfTheWeek... daysOfTheWeek) {
			super(startDate, interval);
			this.daysOfTheWeek = Arrays.asList(daysOfTheWeek);
		}

		public List<DayOfTheWeek> getDaysOfTheWeek() {
			return daysOfTheWeek;
		}
	}

	/** On one day of the month. */
	public static class MonthlyPattern extends IntervalPattern {

		private final int dayOfMonth;

		public MonthlyPattern(Date startDate, int interval, int dayOfMonth) {
			super(startDate, interval);
			this.dayOfMonth = dayOfMonth;
		}

		public int getDayOfMonth() {
			return dayOfMonth;
		}
	}

	/** On one weekday of the month, such as the second Tuesday. */
	public static class RelativeMonthlyPattern extends IntervalPattern {

		private final DayOfTheWeek dayOfTheWeek;
		private final DayOfTheWeekIndex dayOfTheWeekIndex;

		public RelativeMonthlyPattern(Date startDate, int interval, DayOfTheWeek dayOfTheWeek,
				DayOfTheWeekIndex dayOfTheWeekIndex) {
			super(startDate, interval);
			this.dayOfTheWeek = dayOfTheWeek;
			this.dayOfTheWeekIndex = dayOfTheWeekIndex;
		}

		public DayOfTheWeek getDayOfTheWeek() {
			return dayOfTheWeek;
		}

		public DayOfTheWeekIndex getDayOfTheWeekIndex() {
			return dayOfTheWeekIndex;
		}
	}

	/** On one day of one month each year. */
	public static class YearlyPattern extends Recurrence {

		private final Month month;
		private final int dayOfMonth;

		public YearlyPattern(Date startDate, Month month, int dayOfMonth) {
			super(startDate);
			this.month = month;
			this.dayOfMonth = dayOfMonth;
		}

		public Month getMonth() {
			return month;
		}

		public int getDayOfMonth() {
			return dayOfMonth;
		}
	}

	/** On one weekday of one month each year; only the server makes these. */
	public static class RelativeYearlyPattern extends Recurrence {
		RelativeYearlyPattern(Date startDate) {
			super(startDate);
		}
	}
}
