/*
 * Application startup. It creates the coin manager and an offer manager for app id 0, then either
 * resets offer checks or refreshes offers depending on the stored prohibition rules. It connects
 * the center client on a background task, sending a login ping and storing any ad info it returns.
 * It also loads file icon resources on the main thread.
 */
package com.android.carl.Media;

import com.android.carl.Media.bitmap.FileIconCache;
import com.android.carl.carllib.loader.BasicTask;
import com.android.carl.carllib.loader.TaskScheduler;
import com.android.carl.carllib.offerbar.CLCenterClient;
import com.android.carl.carllib.offerbar.OfferManager;
import com.android.carl.carllib.util.PrefKeys;
import com.android.carl.carllib.util.PrefsHelper;
import com.android.carl.carllib.util.StringHandle;
import com.android.carl.carllib.util.serverlog.CLApplication;
import com.android.carl.coins.CoinsManager;

public class MediaApplication extends CLApplication {
	String prohibitReason = null;

	/**
	 * Applies the same rules as LoadingAC.isProhibited: the B flag first, then cl 1 prohibits, cl
	 * 2 allows, and any other cl falls back to the A flag. prohibitReason is filled on the
	 * reason-bearing paths.
	 */
	private boolean findProcessName() {
		prohibitReason = null;
		if (PrefsHelper.getBoolean2(this, PrefKeys.spsStpSvsBKey)) {
			return true;
		}
		int cl = PrefsHelper.getIntDefault(this, PrefKeys.spsStpSvsClKey);
		if (cl == 1) {
			prohibitReason = PrefsHelper.getString2(this, PrefKeys.spsStpSvsClRsKey);
			return true;
		}
		else if (cl == 2) {
			return false;
		}
		else {
			if (PrefsHelper.getBoolean2(this, PrefKeys.spsStpSvsAKey)) {
				prohibitReason = PrefsHelper.getString2(this, PrefKeys.spsStpSvsRsKey);
				return true;
			}
			else {
				return false;
			}
		}
	}

	@Override
	public void onBeforeInit() {
		OfferManager.targetAppId = 0;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CoinsManager.getInstance(this);
		
		OfferManager om = OfferManager.getInstanceForApp(this, 0);
		// While prohibited the offer checks are reset; otherwise offers are refreshed.
		if (findProcessName()) {
			om.resetChecks();
		}
		else {
			om.refresh();
		}
		CLCenterClient.getInstance();
		TaskScheduler.getInstance().execute(new BasicTask() {

			public void onRun() {
				CLCenterClient.getInstance()
						.ini(getApplicationContext(), true);
				CLCenterClient.getInstance().sendPingBackLogin(getApplicationContext());
				String adInfo = CLCenterClient.getInstance().getAdInfo();
				// Only a non-empty ad info string is stored, so an empty reply keeps the
				// previously saved value.
				if(!StringHandle.isEmpty(adInfo)){
					PrefsHelper.putString2(getAppContext(), PrefKeys.adCardKey, adInfo);
				}
			}
		});
		
		
		FileIconCache fc = FileIconCache.getInstance();
		fc.loadResources(this);

	}
}
