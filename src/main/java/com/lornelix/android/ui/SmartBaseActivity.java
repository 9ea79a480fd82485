/*
 * Base activity that connects each screen to the application's shared protocol manager, database
 * and default preferences, and registers itself with the application from onCreate until
 * onDestroy. It adds helpers for toasts, a loading dialog and alert dialogs. Protocol requests are
 * queued and removed through the application object rather than through the manager. Each database
 * helper runs its query or write on a new thread and, when a callback is given, posts the result
 * back to it with runOnUiThread. The isResumed flag, kept by onResume and onPause, gates the
 * loading dialog so it is only shown or dismissed while the activity is in the foreground.
 */
package com.lornelix.android.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lornelix.android.app.LornelixApp;
import com.lornelix.android.core.callback.ICallback;
import com.lornelix.android.core.callback.IDbReadCallback;
import com.lornelix.android.core.callback.IDbSaveCallback;
import com.lornelix.android.protocol.ProtocolMgr;
import com.lornelix.android.protocol.ProtocolRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.SyncFinalDb;

public class SmartBaseActivity extends BaseActivity {

    /**
     * The protocol manager and database are taken from the application in onCreate and stay null
     * until then.
     */
    protected ProtocolMgr mProtocolMgr;
    protected SyncFinalDb mFinalDb;
    protected ImageLoader mImageLoader;
    protected LornelixApp mSmartApp;
    protected SharedPreferences mSharedPreferences;

    /**
     * Non-null exactly while a loading dialog created by showLoadDialog is considered shown;
     * dismissLoadDialog clears it.
     */
    protected LoadingDialog mLoadDig;
    protected DisplayMetrics mDisplayMetrics; //get the display attribte of current application

    /**
     * Starts true so a loading dialog can be shown before the first onResume; volatile because the
     * database worker threads may read it.
     */
    protected volatile boolean isResumed = true;


    protected void showToast(String msg) {

        // A null or empty message shows nothing; a real message is shown centred on screen.
        if (msg != null && !msg.equals("")) {

            final Toast toast = Toast.makeText(SmartBaseActivity.this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    /**
     * The image loader is the library singleton; the metrics object stays empty until onCreate
     * fills it from the display.
     */
    public SmartBaseActivity() {
        mImageLoader = ImageLoader.getInstance();
        mDisplayMetrics = new DisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application must be a LornelixApp, otherwise this cast throws ClassCastException and
        // the activity fails to start.
        mSmartApp = (LornelixApp) this.getApplication();
        mProtocolMgr = mSmartApp.getProtocolManager();
        mFinalDb = mSmartApp.getDatabase();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        //force the overflow menu to show even on devices with a menu key
        try {
            ViewConfiguration mconfig = ViewConfiguration.get(this);
            // The private field is set to false through reflection; any exception, such as the
            // field not existing, is swallowed and the default behaviour stays.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(mconfig, false);
            }
        } catch (Exception e) {
        }

        // Registration comes last, after all shared objects are in place; onDestroy undoes it.
        mSmartApp.addActivity(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSmartApp.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    protected void addProtocolRequest(final ProtocolRequest request) {
        if (null != request) {
            mSmartApp.appAddProtcolRequest(request);
        }
    }

    protected boolean freeProtocolRequest(final ProtocolRequest request) {
        boolean ret = false;
        if (null != request) {
            // The listener is cleared even when the application reports the request was not
            // removed, so no further events reach this caller either way.
            ret = mSmartApp.appRemoveProtocolRequest(request);
            request.setOnEventListener(null);
        }

        return ret;
    }

    public void showLoadDialog() {

        // A second call while a dialog is already shown does nothing, so at most one loading
        // dialog exists.
        if (isResumed && mLoadDig == null) {

            //show the dialog
            mLoadDig = new LoadingDialog();
            mLoadDig.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
            mLoadDig.show(getFragmentManager(), "dialog");
        }
    }


    public void dismissLoadDialog() {

        // While paused the dismiss is skipped and mLoadDig stays set, so the dialog remains and a
        // later showLoadDialog will not create another one.
        if (isResumed && mLoadDig != null) {
            mLoadDig.dismiss();
            mLoadDig = null;

        }
    }

    protected void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SmartBaseActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.ok), null);
        builder.show();
    }


    protected <T> void readListFormDatabase(final Class<T> cls, final String whereStr, final IDbReadCallback<T> callback) {
        new Thread() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {

                // The query runs off the UI thread and its result is copied into a new ArrayList
                // before being posted to the callback.
                List<T> list = mFinalDb.findAllByWhere(cls, whereStr);
                final ArrayList<T> resultList = new ArrayList<T>(list);


                //run on ui thread						
                if (null != callback) {

                    // The callback is posted without checking whether the activity is still alive.
                    runOnUiThread(new Runnable() {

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
                if (null != callback) {

                    runOnUiThread(new Runnable() {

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
                        // class, so the list replaces that table's contents; for a list of three
                        // items of one class, all old rows go and three are saved.
                        mFinalDb.deleteByWhere(bean.getClass(), null);

                        //add to db
                        for (T obj : listData) {

                            try {

                                // When saving an object throws, the same object is written with
                                // update instead; if that also throws, the outer catch stops the
                                // loop and the callback gets false.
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

                // A null or empty list writes nothing and is still reported as success.
                final boolean result = isSuccess;

                super.run();

                //callback
                if (null != callback) {
                    runOnUiThread(new Runnable() {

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

                    // A null object or id skips the write and the callback still receives true.
                    if (null != obj && null != id) {
                        mFinalDb.updateOrInsert(id, obj.getClass(), obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess = false;
                }

                final boolean result = isSuccess;

                super.run();

                //callback
                if (null != callback) {
                    runOnUiThread(new Runnable() {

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
