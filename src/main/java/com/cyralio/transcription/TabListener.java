package com.cyralio.transcription;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * Shows its tab's fragment in fragment_container while the tab is selected.
 */
public class TabListener implements ActionBar.TabListener {

	private final Fragment fragment;

	/**
	 * One fragment instance per tab, reused on every selection.
	 */
	public TabListener(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// In order: the tab left behind pauses (Settings saves the login there) before this one starts.
		ft.setReorderingAllowed(false);
		// replace, not add, so the container only ever holds one tab's fragment.
		ft.replace(R.id.fragment_container, fragment);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Removing destroys the fragment's view; the view is rebuilt the next time its tab is
		// picked.
		ft.remove(fragment);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
