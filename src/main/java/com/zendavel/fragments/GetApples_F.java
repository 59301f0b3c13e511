/*
 * Shows the apple balance and four buttons: two paid packs requested through BillingService, a
 * free pack that opens Tapjoy offers when a network is up, and a link to the themes shop through
 * the host activity. onAttach binds the host as listener before any click can arrive.
 * onActivityCreated finds the views and fills the counter, after a Tapjoy update when that service
 * is on. A paid purchase result adds the pack's apples through MoneyManager and redraws the
 * counter.
 */
package com.zendavel.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.zendavel.GrubApplication;
import com.zendavel.Main;
import com.zendavel.android.R;
import com.zendavel.utils.MoneyManager;
import com.tapjoy.TapjoyConnect;

/**
 * Apple shop: two paid packs bought in-app and a free pack earned through Tapjoy offers.
 */
public class GetApples_F extends Fragment implements View.OnClickListener, BillingService.OnPurchaseResultListener {

	/**
	 * Implemented by the host activity and cast in onAttach, so the shop button can hand
	 * navigation back to it.
	 */
	public interface OnGetApplesThemesSelectedListener {
		public void onGetApplesThemesSelected();
	}

	// In-app product ids and the apples each pack gives
	private static final String PACK_5K = "pack5k";
	private static final String PACK_15K = "pack15k";
	private static final int PACK_5K_APPLES = 5000;
	private static final int PACK_15K_APPLES = 15000;

	private OnGetApplesThemesSelectedListener mThemesSelectedListener;

	private TextView GETAPPLES_tv_money = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.getapples, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		GETAPPLES_tv_money = (TextView) getView().findViewById(R.id.GETAPPLES_tv_money);
		GETAPPLES_tv_money.setTypeface(Main.typeface);
		if (getResources().getBoolean(R.bool.tapjoy)) {
			// Runs before refreshMoneyCounter, so the counter reads the balance after this update.
			MoneyManager.getInstance().updateMoneyFromTapjoy();
		}
		refreshMoneyCounter();

		int leafId = Themes_F.getCurrentDrawableId(getActivity(), "leaf_");
		if (leafId != 0) {
			((ImageView) getView().findViewById(R.id.GETAPPLES_iv_leaf)).setImageResource(leafId);
		}

		// All four buttons share this fragment as click listener; onClick tells them apart by view
		// id.
		int[] buttonIds = { R.id.GETAPPLES_bt_pack5k, R.id.GETAPPLES_bt_pack15k, R.id.GETAPPLES_bt_packfree, R.id.GETAPPLES_bt_shop };
		for (int id : buttonIds) {
			Button button = (Button) getView().findViewById(id);
			button.setTypeface(Main.typeface);
			button.setOnClickListener(this);
		}

		// The free pack is made of Tapjoy offers, as THEMES_bt_getApplesFree
		if (!getResources().getBoolean(R.bool.tapjoy)) {
			getView().findViewById(R.id.GETAPPLES_ll_packfree).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.GETAPPLES_bt_pack5k) {
			BillingService.requestPurchase(getActivity(), PACK_5K, this);
		} else if (id == R.id.GETAPPLES_bt_pack15k) {
			BillingService.requestPurchase(getActivity(), PACK_15K, this);
		} else if (id == R.id.GETAPPLES_bt_packfree) {
			// Offers open only when a network is connected or connecting; a null NetworkInfo means
			// no active network, so the toast shows instead.
			ConnectivityManager cm = (ConnectivityManager) GrubApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting())
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			else
				Toast.makeText(GrubApplication.CONTEXT, R.string.msg_check_internet_connection, Toast.LENGTH_LONG).show();
		} else if (id == R.id.GETAPPLES_bt_shop) {
			// Set in onAttach, so it is never null once the fragment is attached.
			mThemesSelectedListener.onGetApplesThemesSelected();
		}
	}

	@Override
	public void onPurchaseResult(String productId, boolean paid) {
		// A cancelled or unpaid purchase credits nothing and only shows a toast.
		if (!paid) {
			Toast.makeText(GrubApplication.CONTEXT, R.string.purchase_canceled, Toast.LENGTH_LONG).show();
			return;
		}
		// Any product id other than PACK_15K credits the small pack: "pack15k" adds 15000 apples,
		// "pack5k" or anything else adds 5000.
		MoneyManager.getInstance().addMoney(PACK_15K.equals(productId) ? PACK_15K_APPLES : PACK_5K_APPLES);
		refreshMoneyCounter();
		Toast.makeText(GrubApplication.CONTEXT, R.string.thanks_for_purchase, Toast.LENGTH_LONG).show();
	}

	private void refreshMoneyCounter() {
		GETAPPLES_tv_money.setText("" + MoneyManager.getInstance().getMoneyAmount());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Rethrows with a message naming the interface, so a host that lacks it fails at
			// attach time rather than on the first shop click.
			mThemesSelectedListener = (OnGetApplesThemesSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnGetApplesThemesSelectedListener");
		}
	}
}
