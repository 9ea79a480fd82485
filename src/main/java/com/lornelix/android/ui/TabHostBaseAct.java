/*
 * Drives a TabHost whose tab contents are empty placeholders, while the real pages are fragments
 * shown and hidden in each item's container. initTabHostView fixes the order: first the subclass
 * list, then the view lookup, TabHost.setup and tab creation. Each tab change runs one transaction
 * that shows the chosen item's fragment and hides the others, adding a fragment only the first
 * time.
 */
package com.lornelix.android.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.lornelix.android.bean.TabItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity whose tabs show framework fragments. The layout holds a TabHost (android:id/tabhost)
 * with a TabWidget (android:id/tabs) and a FrameLayout (android:id/tabcontent) that only gets empty
 * views; each tab's fragment goes into its item's containerViewId. Subclasses fill mFragList in
 * createFrag, may set indicator views in createTabView, and call initTabHostView after
 * setContentView.
 */
public class TabHostBaseAct extends SmartBaseActivity {

    protected List<TabItemBean> mFragList = new ArrayList<TabItemBean>();
    protected TabHost mTabHost;
    protected TabWidget mTabWidget;

    protected void initTabHostView() {
        // createFrag comes first so that createTabView can find the items it sets indicators on,
        // and setup needs mTabHost from createTabView before any addTab.
        createFrag();
        createTabView();
        mTabHost.setup();
        initTab();
    }

    /**
     * Adds the tab items to mFragList. None by default.
     */
    protected void createFrag() {
    }

    /**
     * Finds the TabHost and TabWidget; subclasses may also set the items' indicator views here.
     */
    protected void createTabView() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
    }

    /**
     * Adds a tab per item (its indicator view, or its title when it has none), switches fragments
     * on tab change and shows the first tab's fragment.
     */
    public void initTab() {
        for (TabItemBean bean : mFragList) {
            TabHost.TabSpec spec = mTabHost.newTabSpec(getTabTag(bean));
            if (bean.getIndicator() != null) {
                spec.setIndicator(bean.getIndicator());
            } else {
                spec.setIndicator(bean.getTitle());
            }
            spec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    // The visible page is a fragment, so the TabHost only gets a blank view.
                    return new View(TabHostBaseAct.this);
                }
            });
            mTabHost.addTab(spec);
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                showTabFragment(tabId);
            }
        });

        // The first addTab already made tab 0 current, before the listener was set.
        if (!mFragList.isEmpty()) {
            // showTabFragment is called directly because selecting the tab that is already current
            // raises no change event.
            mTabHost.setCurrentTab(0);
            showTabFragment(mTabHost.getCurrentTabTag());
        }
    }

    /**
     * Adds the item's fragment to its container on first use (made once from its class, with the
     * item's tag), then shows it.
     */
    protected void setupTabFragment(TabItemBean tabBean, FragmentTransaction ft) {
        Fragment fragment = tabBean.getFragment();
        if (fragment == null) {
            String tag = getTabTag(tabBean);
            // After the activity is recreated, the fragment manager may still hold the fragment
            // under this tag, so it is reused instead of being added twice.
            fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                fragment = Fragment.instantiate(this, tabBean.getTabClass().getName());
                ft.add(tabBean.getContainerViewId(), fragment, tag);
            }
            tabBean.setFragment(fragment);
        }
        // show is needed even the first time, since a reused fragment may be one that was left
        // hidden.
        ft.show(fragment);
    }

    private void showTabFragment(String tabId) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (TabItemBean bean : mFragList) {
            if (getTabTag(bean).equals(tabId)) {
                setupTabFragment(bean, ft);
            } else if (bean.getFragment() != null) {
                // Items never selected have no fragment yet and are skipped, so nothing is hidden
                // that was not added.
                ft.hide(bean.getFragment());
            }
        }
        ft.commit();
    }

    private static String getTabTag(TabItemBean bean) {
        // An item without a tagStr and with id 3 gets the tag "3".
        return bean.getTagStr() != null ? bean.getTagStr() : String.valueOf(bean.getId());
    }
}
