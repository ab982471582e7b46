/*
 * Starts ACRA crash reporting when the application process is created, before the usual
 * application setup runs.
 */
package com.zenravel.client.android.mobyk.activity;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_FORM_KEY")
public class BugReporter extends Application {

	@Override
	public void onCreate() {
		ACRA.init(this);
		super.onCreate();
	}
}
