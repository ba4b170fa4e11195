/*
 * Loads a plugin APK from a fixed path on external storage through the PluginManager singleton and
 * launches its main activity, with button1 setting the plugin's windowTheme to 1 and button2
 * setting it to 0. setupViews must initialise PluginManager before any click, because onClick only
 * fetches the existing singleton.
 */
package com.android.carl.Media;

import android.os.Bundle;
import android.view.View;

import androidx.pluginmgr.PluginManager;
import androidx.pluginmgr.environment.PlugInfo;

import com.android.carl.carllib.ac.BaseAC;

import java.io.File;
import java.util.Collection;

public class TestAC extends BaseAC {

	private void setupButtons() {
		setContentView(R.layout.test_kk);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
	}

	@Override
	protected void setupViews(Bundle saved) {
		PluginManager.init(getApplicationContext());
		setupButtons();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button1:{
			PluginManager pm=PluginManager.getSingleton();
			File fd=new File("/sdcard/app-release.apk");
			try {
				Collection<PlugInfo> es=pm.loadPlugin(fd);
				if(es!=null){
					// Only the first loaded plugin is launched; an empty collection makes next()
					// throw, and the catch below only prints that.
					PlugInfo ia=es.iterator().next();
					ia.windowTheme=1;
					pm.startMainActivity(this,ia.getPackageName());
					overridePendingTransition(0, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;
		
		case R.id.button2:{
			PluginManager pm=PluginManager.getSingleton();
			File fd=new File("/sdcard/app-release.apk");
			try {
				Collection<PlugInfo> es=pm.loadPlugin(fd);
				if(es!=null){
					PlugInfo ia=es.iterator().next();
					ia.windowTheme=0;
					pm.startMainActivity(this,ia.getPackageName());
					overridePendingTransition(0, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;
		}
		
	}
}
