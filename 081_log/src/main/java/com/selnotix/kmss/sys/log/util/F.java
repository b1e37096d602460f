package com.selnotix.kmss.sys.log.util;

/**
 * Small value holders for methods that return more than one result: a pair, a triple, an
 * optional value and an either-or result.
 */
public class F {

	/**
	 * A value that may be absent.
	 */
	public static class Option<T> {

		private final T value;

		private final boolean defined;

		private Option(T value, boolean defined) {
			this.value = value;
			this.defined = defined;
		}

		public boolean isDefined() {
			return defined;
		}

		/**
		 * The value; an absent one throws.
		 */
		public T get() {
			if (!defined) {
				throw new IllegalStateException("No value");
			}
			return value;
		}
	}

	/**
	 * Either a left value (_1) or a right value (_2): exactly one of the two is defined.
	 */
	public static class Either<A, B> {

		public final Option<A> _1;

		public final Option<B> _2;

		private Either(Option<A> _1, Option<B> _2) {
			this._1 = _1;
			this._2 = _2;
		}

		public static <A, B> Either<A, B> _1(A value) {
			return new Either<A, B>(new Option<A>(value, true),
					new Option<B>(null, false));
		}

		public static <A, B> Either<A, B> _2(B value) {
			return new Either<A, B>(new Option<A>(null, false),
					new Option<B>(value, true));
		}
	}

	public static class Tuple<A, B> {

		public final A _1;

		public final B _2;

		public Tuple(A _1, B _2) {
			this._1 = _1;
			this._2 = _2;
		}
	}

	public static class T3<A, B, C> {

		public final A _1;

		public final B _2;

		public final C _3;

		public T3(A _1, B _2, C _3) {
			this._1 = _1;
			this._2 = _2;
			this._3 = _3;
		}
	}

	public static <A, B> Tuple<A, B> Tuple(A a, B b) {
		return new Tuple<A, B>(a, b);
	}

	public static <A, B, C> T3<A, B, C> T3(A a, B b, C c) {
		return new T3<A, B, C>(a, b, c);
	}
}
