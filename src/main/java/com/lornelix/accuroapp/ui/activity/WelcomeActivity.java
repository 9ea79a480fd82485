package com.lornelix.accuroapp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.lornelix.accuroapp.R;

public class WelcomeActivity extends AppBaseActivity {

	private static final String TAG = WelcomeActivity.class.getSimpleName(); 
	private final static long TIMER_VAL = 2 * 1000;  	// 2 second 
		
	private boolean m_timeOver	= false; 		// it will be set to true when timer is over	
	/**
	 * This starts true, so only the timer gates navigation.
	 */
	private boolean m_taskOver  = true;  	// it will be set to true when task is over
	
	/**
	 * if timer is over and task is over, 
	 * 	it will go to main activity
	 */
	private void GotoMainActivity()
	{   
		// Navigation happens only once both flags are true. It then finishes this screen so Back
		// cannot return to it.
		if( m_timeOver && m_taskOver )
		{			
			Intent intent;
			if (mSmartApp.isLogin()) {	
				intent = new Intent(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);					
			} else {
				intent = new Intent(WelcomeActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
			this.finish();
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		initViews();
	}
	
	private void initViews() {
		View rootLayout = findViewById(R.id.welcome_layout);
		BitmapDrawable bd = ((BitmapDrawable)getResources().getDrawable(R.drawable.app_bg));
		// onDestroy recycles this background bitmap. The drawable cached for the resource can
		// therefore hold a recycled bitmap on the next start.
		if (bd.getBitmap().isRecycled()) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_bg);
			// the cached bitmap was recycled, so decode a fresh one
			rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			rootLayout.setBackgroundResource(R.drawable.app_bg);
		}
	}

	private Handler m_WelHandler = new Handler()
	{
		public void handleMessage (Message msg)
	 	{
	 		super.handleMessage(msg);
	 	}
	};

	private Runnable m_timeRunnable = new Runnable() {
		
		@Override
		public void run() {
			m_timeOver = true;  // when timer is over, it will be set to true.
			Log.d(TAG, "Timer is over");  						
			GotoMainActivity();   		
			m_WelHandler.removeCallbacks(m_timeRunnable);
		}
	};
	
	@Override
	protected void onResume() {   
		super.onResume();		
			
		//// Set timer 		
		m_WelHandler.postDelayed(m_timeRunnable, TIMER_VAL); 
		Log.d(TAG, "Timer start");
	}

	@Override
	protected void onDestroy() { 
		
		m_WelHandler.removeCallbacks(m_timeRunnable);
		destoryDrawableResources();
		
		super.onDestroy();
		
	}
	
	@Override
	protected void onStop() {	
		super.onStop();	
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Every key is consumed, including Back, so the welcome screen cannot be left before the
		// timer fires.
		return true;   
	}


	/**
	 * To destroy drawable resources
	 */
	private void destoryDrawableResources() {		
		
		View rootLayout = findViewById(R.id.welcome_layout);		 
		if(rootLayout != null) {
			
			BitmapDrawable bd = (BitmapDrawable) rootLayout.getBackground();
	        // The background is detached before its bitmap is recycled, so the view never draws a
	        // recycled bitmap.
	        rootLayout.setBackgroundResource(0);
	        
	        if(bd != null) {
	            bd.setCallback(null);
	            bd.getBitmap().recycle();	            
	            System.gc();
	        }
		}				
	}	
}
