package com.lornelix.accuroapp.bean;

import com.lornelix.android.bean.TabItemBean;

/**
 * The app's tab item. Everything MainActivity sets on it (title and indicator included) lives in
 * TabItemBean.
 */
public class AppTabItemBean extends TabItemBean {
}
