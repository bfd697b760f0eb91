package com.dordetor.softstarsdk;

import android.app.Application;
import android.view.WindowManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	private Tracker mTracker;

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * @return tracker
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker("UA-XXXXXXXX-1");
		    mTracker.enableExceptionReporting(true);//Enable exception reporting for this tracker:
		    mTracker.enableAdvertisingIdCollection(true);//Enable Display Advertising for this tracker:
		    mTracker.enableAutoActivityTracking(true);//Enable Automatic activity tracking for your app:
		}
		return mTracker;
	}

	synchronized public Tracker getTracker(String GameID) {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			//選擇指定遊戲的Tracker
			if(GameID.equals("NAC")){
				mTracker = analytics.newTracker("UA-XXXXXXXX-4");
			}else if(GameID.equals("NAD")||GameID.equals("LAD")){
				mTracker = analytics.newTracker("UA-XXXXXXXX-3");
			}else if(GameID.equals("NAE")){
				mTracker = analytics.newTracker("UA-XXXXXXXX-6");
			}else if(GameID.equals("NAB")){
				mTracker = analytics.newTracker("UA-XXXXXXXX-7");
			}else if(GameID.equals("NAF")){
				mTracker = analytics.newTracker("UA-XXXXXXXX-8");
			}else if(GameID.equals("NAH")){
				mTracker = analytics.newTracker("UA-XXXXXXXX-9");
			}else if(GameID.equals("NAJ")){
				mTracker = analytics.newTracker("UA-XXXXXXXX-10");
			}else{
				mTracker = analytics.newTracker("UA-XXXXXXXX-1");
			}
		    mTracker.enableExceptionReporting(true);//Enable exception reporting for this tracker:
		    mTracker.enableAdvertisingIdCollection(true);//Enable Display Advertising for this tracker:
		    mTracker.enableAutoActivityTracking(true);//Enable Automatic activity tracking for your app:
		}
		return mTracker;
	}

	public WindowManager.LayoutParams getMywmParams(){
		return wmParams;
	}
}
