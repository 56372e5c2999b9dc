// Plain stand-in for the chart library, written from the app's calls.
package com.github.mikephil.charting.e;

import android.content.res.Resources;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/** Small helpers. */
public final class l {

	private l() {
	}

	/** Converts dp to pixels with the system display density. */
	public static float a(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	/** Formats value with exactly the given number of decimals, with or without grouping. */
	public static String a(float value, int decimals, boolean grouping) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMinimumFractionDigits(Math.max(0, decimals));
		nf.setMaximumFractionDigits(Math.max(0, decimals));
		nf.setRoundingMode(RoundingMode.HALF_UP);
		nf.setGroupingUsed(grouping);
		if (Float.isNaN(value) || Float.isInfinite(value))
			return nf.format(value);
		// Going through the float's shortest text keeps 68.55f from rounding as 68.5499...
		return nf.format(new BigDecimal(Float.toString(value)));
	}
}
