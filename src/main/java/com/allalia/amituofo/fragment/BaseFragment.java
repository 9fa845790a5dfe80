/*
 * Base class that fixes the setup order for fragments. Once the host activity exists,
 * onActivityCreated calls prepareData, setupToolbar, setupListeners and onSetupComplete in that
 * order, so each step can rely on the ones before it. onDestroyView calls clearViews so subclasses
 * drop references into the old view hierarchy. applyTheme paints a layout with the shared theme
 * color.
 */
package com.allalia.amituofo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.allalia.amituofo.entity.FoJingDataManager;

public abstract class BaseFragment extends Fragment {
	protected abstract void prepareData();
	
	protected abstract void setupToolbar();
	
	protected abstract void setupListeners(Bundle savedState);
	
	protected abstract void onSetupComplete();
	
	public abstract void clearViews();
	
	/**
	 * The root view from onCreateView; the fragments call this only while their view exists.
	 */
	public final View requireView() {
		return getView();
	}

	public final void applyTheme(LinearLayout layout) {
		// The color is read on each call, so calling this from onResume picks up a theme changed
		// on another screen.
		layout.setBackgroundColor(FoJingDataManager.INSTANCE.getThemeColor());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// At this point the view from onCreateView exists, so the steps that follow can look up
		// views.
		prepareData();
		setupToolbar();
		setupListeners(savedInstanceState);
		onSetupComplete();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViews();
	}
}
