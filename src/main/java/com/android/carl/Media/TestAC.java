/*
 * An activity with two buttons, each of which loads a plugin APK from shared storage, checks its
 * signature and starts the plugin's main activity. The two buttons differ only in the windowTheme
 * value they set on the plugin. setupViews must run PluginManager.init before onClick asks for the
 * singleton.
 */
package com.android.carl.Media;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.pluginmgr.PluginManager;
import androidx.pluginmgr.environment.PlugInfo;

import com.android.carl.carllib.ac.BaseAC;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

public class TestAC extends BaseAC {

	private void setupButtons() {
		setContentView(R.layout.test_kk);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
	}

	/**
	 * The plugin runs inside this app with its permissions, and shared storage is writable by other
	 * apps, so only an APK signed with this app's certificate is loaded.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo plugin = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		try {
			PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order, so a null, unreadable or
			// unsigned archive is rejected.
			return plugin != null && plugin.signatures != null && plugin.signatures.length > 0
					&& Arrays.equals(plugin.signatures, self.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package info cannot be read, the plugin is refused.
			return false;
		}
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
			// A failed check breaks out of the switch without loading anything.
			if (!isSignedLikeThisApp(fd)) break;
			try {
				Collection<PlugInfo> es=pm.loadPlugin(fd);
				if(es!=null){
					// Only the first PlugInfo is used; an empty collection throws
					// NoSuchElementException, which the catch below logs.
					PlugInfo ia=es.iterator().next();
					ia.windowTheme=1;
					pm.startMainActivity(this,ia.getPackageName());
					// Passing 0 for both animations turns off the transition animation.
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
			if (!isSignedLikeThisApp(fd)) break;
			try {
				Collection<PlugInfo> es=pm.loadPlugin(fd);
				if(es!=null){
					PlugInfo ia=es.iterator().next();
					// This value is the only difference from the button1 branch.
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
