/*
 * Forwards the Play Store billing broadcast about updated purchases to an optional listener. Only
 * the fact of its arrival is passed on, not any intent data, and a receiver built with the
 * no-argument constructor ignores every broadcast.
 */
package com.synetec.googleplay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

	public interface IabBroadcastListener {
		public void receivedBroadcast();
	}
	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(final IabBroadcastListener listener) {
		mListener = listener;
	}

	public IabBroadcastReceiver() {
		mListener = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null != mListener) {
			mListener.receivedBroadcast();
		}
	}
}
