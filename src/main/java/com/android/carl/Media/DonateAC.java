package com.android.carl.Media;

import android.os.Bundle;
import android.view.View;

import com.android.carl.Media.bitmap.DonateAmountWatcher;
import com.android.carl.carllib.ac.BaseAC;

/**
 * Lets the user choose an amount to donate. No payment service is named, so it stops there.
 */
public class DonateAC extends BaseAC {
	DonateAmountWatcher amount;

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.donate_ac);
		amount = new DonateAmountWatcher(findViewById(R.id.donate_root));
		amount.setRange(1, Integer.MAX_VALUE);
		amount.setValue(1);
	}

	@Override
	public void onClick(View v) {
	}
}
