/*
 * Base application class: onCreate sets up the protocol manager, the image loader, a database
 * supplied by the subclass, default preferences and a list of open activities. The list lets
 * callers finish activities in bulk by exact class. Account and login settings are read and
 * written as keys in the default preferences, and Serializable objects are stored there as Base64
 * strings keyed by their class's simple name.
 */
package com.lornelix.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lornelix.android.protocol.ProtocolMgr;
import com.lornelix.android.protocol.ProtocolRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.SyncFinalDb;

public abstract class LornelixApp extends Application {

    protected SyncFinalDb mDb;
    protected SharedPreferences mSharedPreferences;
    protected ProtocolMgr mProtocolMgr;
    
    public List<Activity> activityList;

    @Override
    public void onCreate() {
        super.onCreate();
        
        mProtocolMgr = new ProtocolMgr(this.getApplicationContext(), true);
        
        initImageLoader(getApplicationContext());
        // The subclass hook runs before mSharedPreferences and activityList are assigned, so it
        // must not use the preference accessors or the activity methods.
        mDb = onFinalDbCreate();
        mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        activityList = new ArrayList<Activity>();
    }
    
    public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		ImageLoader.getInstance().init(config);
	}
    
	public ProtocolMgr getProtocolManager() {
		return mProtocolMgr;
	}

	/**
	 * A request in the not-joined state is moved to apply-join before it is queued; with no
	 * manager the request is dropped without notice.
	 */
	public void appAddProtcolRequest(ProtocolRequest request) {
		if ( mProtocolMgr != null ) {
			if (request.getJoinState() == ProtocolRequest.ProtocolRequestJoinState.ptl_req_not_join) {
				request.setJoinState(ProtocolRequest.ProtocolRequestJoinState.ptl_req_apply_join);
			}
			mProtocolMgr.addProtcolRequest(request);
		}
	}

	public boolean appRemoveProtocolRequest(ProtocolRequest request) {
		if (mProtocolMgr != null) {
			return mProtocolMgr.removeProtocolRequest(request);
		}
		return false;
	}

	protected abstract SyncFinalDb onFinalDbCreate();

	public SyncFinalDb getDatabase() {
		return mDb;
	}


	/**
	 * Null is refused with false; the same activity can be added twice, and removeActivity takes
	 * out only the first entry.
	 */
	public boolean addActivity(Activity act){
		return act != null && activityList.add(act);
	}

	public boolean removeActivity(Activity act){
		return act != null && activityList.remove(act);
	}

	public void removeAllActivity(){
		activityList.clear();
	}

	/**
	 * Removing through the iterator before finish avoids a ConcurrentModificationException; only
	 * the exact class matches, not subclasses.
	 */
	public void destoryActivity(Class<? extends Activity> clazz) {
		for (Iterator<Activity> iterator = activityList.iterator(); iterator.hasNext();) {
			Activity act = iterator.next();
			if (act.getClass().equals(clazz)) {
				iterator.remove();
				act.finish();
			}
		}
	}

	/**
	 * Finishes every tracked activity except those of exactly the given class, which stay in the
	 * list.
	 */
	public void persistentActivity(Class<? extends Activity> clazz) {
		for (Iterator<Activity> iterator = activityList.iterator(); iterator.hasNext();) {
			Activity act = iterator.next();
			if (!act.getClass().equals(clazz)) {
				iterator.remove();
				act.finish();
			}
		}
	}

	public void destoryAllActivity() {
		for (Iterator<Activity> iterator = activityList.iterator(); iterator.hasNext();) {
            Activity act = iterator.next();  
            iterator.remove();  
            act.finish();  
        } 
	}
	
	/**
	 * Clears token, password, alias and login flag but keeps the username and remember-user flag.
	 */
	protected void userLogout(){
		setUserToken("");
		setPassword("");
		setAlianame("");
		setLogin(false);
	}

	public String getUsername() {
		return mSharedPreferences.getString("username", "");
	}

	public void setUsername(String username) {
		Editor editor = mSharedPreferences.edit();
		editor.putString("username", username);
		// commit writes at once and its boolean result is ignored here, as in the other setters.
		editor.commit();
	}

	public String getUserToken() {
		return mSharedPreferences.getString("userToken", "");
	}

	public void setUserToken(String userToken) {
		Editor editor = mSharedPreferences.edit();
		editor.putString("userToken", userToken);
		editor.commit();
	}

	public String getPassword() {
		return mSharedPreferences.getString("password", "");
	}

	public void setPassword(String password) {
		Editor editor = mSharedPreferences.edit();
		editor.putString("password", password);
		editor.commit();
	}
	
	public boolean isRememberUser() {
		return mSharedPreferences.getBoolean("isRememberUser", false);
	}

	public void setRememberUser(boolean isRem) {
		Editor editor = mSharedPreferences.edit();
		editor.putBoolean("isRememberUser", isRem);
		editor.commit();
	}
	
	public String getAlianame() {
		return mSharedPreferences.getString("alianame", "");
	}

	public void setAlianame(String alianame) {
		Editor editor = mSharedPreferences.edit();
		editor.putString("alianame", alianame);
		editor.commit();
	}

	public boolean isLogin() {
		return mSharedPreferences.getBoolean("isLogin", false);
	}

	public void setLogin(boolean isLogin) {
		Editor editor = mSharedPreferences.edit();
		editor.putBoolean("isLogin", isLogin);
		editor.commit();
	}

	public boolean isFirstRun() {
		// Defaults to true, so a fresh install reports a first run until setFirstRun(false) is
		// saved.
		return mSharedPreferences.getBoolean("isFirstRun", true);
	}

	public void setFirstRun(boolean isFirstRun) {
		Editor editor = mSharedPreferences.edit();
		editor.putBoolean("isFirstRun", isFirstRun);
		editor.commit();
	}

	/**
	 * No stored string gives a new instance from the no-arg constructor; a decode or cast failure
	 * is logged and returns null. Classes sharing a simple name share one key.
	 */
	public <T extends Serializable> T getPreferncesObject(Class<T> clazz) {
		String tag = clazz.getSimpleName();
		String str = mSharedPreferences.getString(tag, "");
		T ret = null;
	    try {  
	    	if(!str.equals("")){
		        byte[] base64Bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);  
		        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);  
		        ObjectInputStream ois = new ObjectInputStream(bais);  
		          
		        ret = (T)ois.readObject();  
	    	}else{
	    		ret = clazz.newInstance();
	    	}
	    } catch (Exception e) {  
	    	e.printStackTrace();
	    }  
		return ret;
	}

	public boolean savePrefernceObject(Serializable object) {
		boolean ret = false;
		try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        ObjectOutputStream oos = new ObjectOutputStream(baos);  
	        oos.writeObject(object);  
	        String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));  
	        
			Editor editor = mSharedPreferences.edit();
			// The key comes from the object's runtime class, so a subclass instance is saved under
			// a different key than getPreferncesObject uses for its base class.
			editor.putString(object.getClass().getSimpleName(), productBase64);
			// Returns the commit result, or false when serialization throws.
			ret = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


}
