// Plain stand-in for Chartboost's error types.
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError {
		/**
		 * Chartboost defines more values.
		 */
		INTERNET_UNAVAILABLE
	}

	/** Click errors: the stand-in records no clicks, so it reports none. */
	public enum CBClickError {
	}
}
