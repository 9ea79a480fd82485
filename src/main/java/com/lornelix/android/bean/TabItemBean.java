/*
 * Holds everything TabHostBaseAct needs for one tab, and TabHostBaseAct changes it. initTab reads
 * the tag, indicator and title. setupTabFragment reads the class and container and stores the
 * fragment it makes back here, so later tab switches show and hide that one instance.
 */
package com.lornelix.android.bean;

import android.app.Fragment;
import android.view.View;

/**
 * One tab of TabHostBaseAct: the fragment class shown in containerViewId under tagStr, and the
 * indicator view of the tab. The fragment is made on first selection and kept here.
 */
public class TabItemBean {
	private int id;
	/**
	 * The fragment is made through Fragment.instantiate by class name, so the class needs a public
	 * no-argument constructor.
	 */
	private Class<? extends Fragment> tabClass;
	/**
	 * When this is null, the id written as text is the tab's tag.
	 */
	private String tagStr;
	private String title;
	private int backgroundResource;
	private int containerViewId;
	private View indicator;
	private Fragment fragment;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Class<? extends Fragment> getTabClass() {
		return tabClass;
	}

	public void setTabClass(Class<? extends Fragment> tabClass) {
		this.tabClass = tabClass;
	}

	public String getTagStr() {
		return tagStr;
	}

	public void setTagStr(String tagStr) {
		this.tagStr = tagStr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBackgroundResource(int backgroundResource) {
		this.backgroundResource = backgroundResource;
	}

	public int getContainerViewId() {
		return containerViewId;
	}

	public void setContainerViewId(int containerViewId) {
		this.containerViewId = containerViewId;
	}

	public View getIndicator() {
		return indicator;
	}

	public void setIndicator(View indicator) {
		this.indicator = indicator;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}
}
