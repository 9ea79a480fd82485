/*
 * Extends Activity with two helpers that share nothing. setContentView(int) runs reflection-based
 * view binding after inflating the layout. startActivityForResult(Intent, ICallback) hands out its
 * own request codes and keeps each callback in a SparseArray, and onActivityResult looks the
 * callback up and removes it when the result arrives. Only the layout-id form of setContentView is
 * overridden, so setting a View as the content binds nothing.
 */
package com.lornelix.android.ui;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.lornelix.android.core.callback.ICallback;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Root activity. Each setContentView binds the fields marked @ViewInject(id = ...) to the views
 * of the new content. startActivityForResult can take a callback that gets the result.
 */
public class BaseActivity extends Activity {

    /**
     * Callback request codes run from 0x1000 up to 0xFFFF and then start over at 0x1000, so small
     * fixed codes used elsewhere stay clear of them.
     */
    private static final int FIRST_REQUEST_CODE = 0x1000;

    private int mNextRequestCode = FIRST_REQUEST_CODE;
    private final SparseArray<ICallback<Instrumentation.ActivityResult>> mResultCallbacks =
            new SparseArray<ICallback<Instrumentation.ActivityResult>>();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectViews();
    }

    /**
     * Sets every @ViewInject field of the runtime class and its superclasses below BaseActivity to
     * findViewById(id); an id missing from the layout leaves the field null. A view of the wrong
     * type throws, naming the field.
     */
    private void injectViews() {
        // Fields of BaseActivity itself and of its superclasses are never scanned, but any
        // superclass between it and the runtime class is.
        for (Class<?> clazz = getClass(); clazz != null && clazz != BaseActivity.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                View view = findViewById(inject.id());
                try {
                    field.setAccessible(true);
                    // An ImageView field whose id names a TextView fails here with
                    // IllegalArgumentException.
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot set view field " + field, e);
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException("view " + view + " does not fit field " + field, e);
                }
            }
        }
    }

    /**
     * Starts the activity with a request code of its own; when the result comes back the callback
     * gets it as an ActivityResult(resultCode, data). A null callback just starts the activity.
     */
    public void startActivityForResult(Intent intent, ICallback<Instrumentation.ActivityResult> callback) {
        int requestCode = mNextRequestCode;
        // A null callback still uses up a code.
        mNextRequestCode = (mNextRequestCode >= 0xFFFF) ? FIRST_REQUEST_CODE : mNextRequestCode + 1;
        if (callback != null) {
            mResultCallbacks.put(requestCode, callback);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ICallback<Instrumentation.ActivityResult> callback = mResultCallbacks.get(requestCode);
        if (callback != null) {
            // The callback is removed before it is called, so each code reaches its callback only
            // once and the callback may start another request. Unknown codes pass through to super
            // alone.
            mResultCallbacks.remove(requestCode);
            callback.callback(new Instrumentation.ActivityResult(resultCode, data));
        }
    }
}
