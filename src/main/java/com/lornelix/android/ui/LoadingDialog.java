/*
 * Builds its whole content in code as an indeterminate ProgressBar, with no layout or arguments.
 */
package com.lornelix.android.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The busy indicator SmartBaseActivity shows while a request runs: a spinning ProgressBar.
 */
public class LoadingDialog extends DialogFragment {

    /**
     * Framework fragments are recreated through a public no-argument constructor, so this one must
     * stay.
     */
    public LoadingDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(inflater.getContext());
        progressBar.setIndeterminate(true);
        return progressBar;
    }
}
