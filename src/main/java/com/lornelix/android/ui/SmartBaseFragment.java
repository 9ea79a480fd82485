/*
 * Base fragment giving screens the same helpers as SmartBaseActivity: centred toasts, protocol
 * request queuing through the application, and database reads and writes on background threads
 * with callbacks posted to the UI thread. The application object and database are taken from the
 * host activity in onCreate, so the helpers that use them rely on onCreate having run. Unlike the
 * activity version, each callback goes through the host activity fetched after the background work
 * ends, and is dropped if the fragment is no longer attached by then.
 */
package com.lornelix.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lornelix.android.app.LornelixApp;
import com.lornelix.android.core.callback.ICallback;
import com.lornelix.android.core.callback.IDbReadCallback;
import com.lornelix.android.core.callback.IDbSaveCallback;
import com.lornelix.android.protocol.ProtocolRequest;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.SyncFinalDb;

public class SmartBaseFragment extends Fragment {

    protected LornelixApp mApp;
    protected ImageLoader mImageLoader;
    protected DisplayMetrics mDisplayMetrics;
    protected SyncFinalDb mFinalDb;

    /**
     * Image loader singleton is taken at construction; the metrics are filled in onCreate from the
     * host's display.
     */
    public SmartBaseFragment() {
        mImageLoader = ImageLoader.getInstance();
        mDisplayMetrics = new DisplayMetrics();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity's application must be a LornelixApp, otherwise this cast throws
        // ClassCastException.
        mApp = (LornelixApp) getActivity().getApplication();
        mFinalDb = mApp.getDatabase();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    }


    protected void showToast(String msg) {

        // Nothing is shown for a null or empty message, or when the fragment is detached and has
        // no activity.
        if (msg != null && !msg.equals("") && getActivity() != null) {

            final Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    protected void addProtocolRequest(final ProtocolRequest request) {
        if (null != request) {
            mApp.appAddProtcolRequest(request);
        }
    }

    protected boolean freeProtocolRequest(final ProtocolRequest request) {
        boolean ret = false;
        if (null != request) {
            // Removal goes through the application; the listener is cleared whatever the removal
            // returned so the fragment receives no more events.
            ret = mApp.appRemoveProtocolRequest(request);
            request.setOnEventListener(null);
        }

        return ret;
    }

    /**
     * Works only when the host is a SmartBaseActivity, which runs the intent with the callback;
     * for any other host, or no host, nothing starts and false is returned.
     */
    protected boolean startActivityForResult(Intent intent, ICallback<Instrumentation.ActivityResult> callback) {
        boolean result = false;
        Activity act = getActivity();
        if (act instanceof SmartBaseActivity) {
            SmartBaseActivity smtAct = (SmartBaseActivity) act;
            smtAct.startActivityForResult(intent, callback);
            result = true;
        }
        return result;
    }

    protected <T> void readListFormDatabase(final Class<T> cls, final String whereStr, final IDbReadCallback<T> callback) {
        new Thread() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {

                // The query runs off the UI thread; the host activity is looked up only
                // afterwards, so a fragment detached during the query gets no callback.
                List<T> list = mFinalDb.findAllByWhere(cls, whereStr);
                final ArrayList<T> resultList = new ArrayList<T>(list);

                //run on ui thread						
                final Activity act = getActivity();
                if (null != callback && act != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(resultList);
                        }

                    });
                }

            }
        }.start();
    }

    protected <T> void readObjFormDatabase(final Class<T> cls, final Object id, final ICallback<T> callback) {
        new Thread() {
            @Override
            public void run() {

                final T resultObj = mFinalDb.findById(id, cls);

                //run on ui thread						
                final Activity act = getActivity();
                if (null != callback && act != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(resultObj);
                        }

                    });
                }

            }
        }.start();
    }

    protected <T> void saveListToDatabase(final ArrayList<T> listData, final IDbSaveCallback callback) {
        new Thread() {
            @Override
            public void run() {

                boolean isSuccess = true;
                try {

                    if (null != listData && listData.size() > 0) {

                        //delete the old data of this type first	
                        T bean = listData.get(0);
                        // A null where clause deletes every stored row of the first element's
                        // class before inserting, so the list replaces that table's contents.
                        mFinalDb.deleteByWhere(bean.getClass(), null);

                        //add to db
                        for (T obj : listData) {

                            try {

                                // If saving one object throws, it is written with update instead;
                                // a failure there ends the loop through the outer catch and
                                // reports false.
                                mFinalDb.save(obj);
                            } catch (Exception e) {
                                mFinalDb.update(obj);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess = false;
                }

                // A null or empty list writes nothing and is reported as success.
                final boolean result = isSuccess;

                super.run();

                //callback
                final Activity act = getActivity();
                if (null != callback && act != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.saveResult(result);
                        }
                    });
                }
            }
        }.start();
    }

    protected void saveObjToDatabase(final Object obj, final Object id, final IDbSaveCallback callback) {
        new Thread() {
            @Override
            public void run() {

                boolean isSuccess = true;
                try {

                    if (null != obj && null != id) {
                        // The row is keyed by id and the object's runtime class; a null object or
                        // id skips the write but still reports success.
                        mFinalDb.updateOrInsert(id, obj.getClass(), obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess = false;
                }

                final boolean result = isSuccess;

                super.run();

                //callback
                final Activity act = getActivity();
                // The result is dropped when the fragment has been detached during the write.
                if (null != callback && act != null) {
                    act.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.saveResult(result);
                        }
                    });
                }
            }
        }.start();
    }
}
