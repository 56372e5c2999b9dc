package com.obremex.babysprout.ui.base;

import android.content.Context;

import com.obremex.babysprout.R;
import com.obremex.babysprout.db.Baby;
import com.obremex.babysprout.db.BabyDataManager;
import com.obremex.babysprout.db.DataType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Custom implementation of the MarkerView.
 */
public class BabyMarkerView extends com.github.mikephil.charting.e.i {

	private BorderTextView textView;
	private int measureType;
	private long birthDay;
	public BabyMarkerView(Context context, int layoutResource,int measureType) {
		super(context, layoutResource);
		this.measureType = measureType;
		textView = (BorderTextView) findViewById(R.id.tvContent);
		
		Baby baby = BabyDataManager.getCurrentBaby();
		if ( baby != null )
		{
			// Whole days since the epoch, assuming birth is in seconds: 1,700,006,400 becomes
			// 19676. With no current baby it stays 0.
			birthDay = baby.getBirth()/86400;
		}
	}

	// callbacks every time the MarkerView is redrawn, can be used to update the
	// content (user-interface)
	@Override
	public void a(com.github.mikephil.charting.a.l e, int dataSetIndex) {
		// Days are converted to ms: 19676 plus 30 gives 19706 days, which is 1,702,598,400,000 ms.
		long millis = (birthDay+e.f()) * 1000 * 60 * 60 * 24;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		SimpleDateFormat f =  new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()) ;
		// The day numbers count UTC days, so the date is read in UTC too (local time would show the
		// day before west of Greenwich).
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		textView.setTimeText(f.format(c.getTime()));
		// Weight is shown with 3 decimals and KG; every other type with 1 decimal and CM.
		if ( measureType == DataType.WEIGHT.getValue() )
		{
			String formattedValue = com.github.mikephil.charting.e.l.a(e.a(), 3, false);
			textView.setValueText(formattedValue+" KG");
		}
		else
		{
			String formattedValue = com.github.mikephil.charting.e.l.a(e.a(), 1, false);
			textView.setValueText(formattedValue+" CM");
			
		}
	}

	@Override
	public void setArrowPosition (int pos)
	{
		textView.setArrowPosition(pos);
	}
}
