/*
 * Rules screen: applies the game typeface to the title and six rules texts, and wires the menu
 * button to the host activity's OnMenuSelectedListener. onAttach binds that listener before the
 * button can be clicked.
 */
package com.zendavel.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zendavel.Main;
import com.zendavel.android.R;
import com.zendavel.interfaces.OnMenuSelectedListener;

/**
 * Rules screen: the rules texts and a button back to the menu.
 */
public class Rules_F extends Fragment {

	private OnMenuSelectedListener mMenuSelectedListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.rules, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Button RULES_menu = (Button) getView().findViewById(R.id.RULES_menu);
		RULES_menu.setTypeface(Main.typeface);
		RULES_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenuSelectedListener.onMenuSelected();
			}
		});

		// Only the views listed here get the typeface, so a new rules text in the layout needs its
		// id added.
		int[] textIds = { R.id.RULES_title, R.id.RULES_rules1, R.id.RULES_rules2, R.id.RULES_rules3,
				R.id.RULES_rules4, R.id.RULES_rules5, R.id.RULES_rules6 };
		for (int id : textIds) {
			((TextView) getView().findViewById(id)).setTypeface(Main.typeface);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without the interface fails here at attach, with a message naming it, rather
			// than on the first click.
			mMenuSelectedListener = (OnMenuSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnMenuSelectedListener");
		}
	}
}
