package com.lornelix.android.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lornelix.android.util.NetUtil;
import com.lornelix.android.util.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/*
 * 1.open a thread to handle the request 
 * 2.check the request and send it by its type
 * 3.send the result messages by handler
 */
public class ProtocolThread extends Thread {

	/**
	 * The thread polls and runs one request at a time. A request handled here produces a result
	 * message (MsgRequestResult) and then a finish message (MsgRequestOver).
	 */
	private static final String TAG = "<ProtocolThread>"; //log tag
	private Handler mHandler; //group handler
	private Context mContext; //applicate context
	private boolean mLogEnable;

	//request data
	private volatile ProtocolRequest mRequest;
	private ProtocolLog mLog;

	public ProtocolThread(Context context, Handler handler, boolean logEnable) {

		mHandler = handler;
		mContext = context;
		mLogEnable = logEnable;
		mLog = new ProtocolLog(mLogEnable);
	}

	public void setRequestData(ProtocolRequest request) {

		mRequest = request;
	}

	public ProtocolRequest getRequest() {

		return mRequest;
	}

	private void sendMsg(int msgId, ProtocolRequest request, int eventId) {

		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = msgId;
			msg.obj = request;
			msg.arg1 = eventId;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void run() {

		// This loop never exits. An interrupt only cuts the 100 ms sleep short, so the thread
		// keeps polling for the life of the process.
		while (true) {

			// A null mRequest means the thread is idle. setRequestData hands work in, and clearing
			// the field below marks it idle again.
			if (mRequest != null) {

				mLog.d(TAG, "===== request start =====");
				try {

					//***********check the parameter*********//
					String url = mRequest.getUrl();
					int eventId;
					mLog.d(TAG, "url = " + url);

					//check network
					if (mContext != null && !NetUtil.isNetworkAvailable(mContext)) {
						eventId = ProtocolEvent.PRO_NET_NOT_AVAILABLE;
						mLog.e(TAG, "network is not available");

					} else {

						//check url
						if (url.equals("")) {
							// A null url throws at the equals check above and is reported as
							// PRO_FAILED by the catch block.
							eventId = ProtocolEvent.PRO_PARAM_ERROR;
							mLog.e(TAG, "request url param error");

						} else {


							//**********handle the request*********//
							String paramStr = mRequest.getParam();
							ArrayList<NameValuePair> paramData = mRequest.getParamData();
							//send request by diff type
							String respondStr = null;
							//record start time
							long startTime = System.currentTimeMillis();
							switch (mRequest.getRequstType()) {
							case protocol_request_get:
								mLog.d(TAG, "<GET> param is [" + paramStr + "]");
								respondStr = ProtocolHttp.sendByGet(url);
								break;

							case protocol_request_post:
								mLog.d(TAG, "<POST> param is [" + paramStr + "]");
								respondStr = ProtocolHttp.sendByPost(url, paramStr);
								break;

							case protocol_request_put:
								mLog.d(TAG, "<PUT> param is [" + Util.nameValuePairtToString(paramData) + "]");
								respondStr = ProtocolHttp.sendByPut(url, paramData);
								break;

							case protocol_request_https:
								mLog.i(TAG, "<Https> param is [" + paramStr + "]");
								respondStr = ProtocolHttps.sendByGet(url, paramStr);
								break;

							// An unknown request type leaves respondStr null, which is reported as
							// PRO_FAILED.
							default:
								break;
							}
							mLog.d(TAG, "respond string is " + respondStr);

							long endTime = System.currentTimeMillis();
							mLog.d(TAG, "request use time length is : " + String.valueOf(endTime - startTime));

							//**********store the result**********//
							if (null != respondStr && !respondStr.equals("")) {

								// The result string is set only for a non-empty response. An empty
								// body counts as failure (PRO_FAILED).
								mRequest.setResultStr(respondStr);
								eventId = ProtocolEvent.PRO_SUCCESS;

							} else {
								eventId = ProtocolEvent.PRO_FAILED;
								mLog.e(TAG, "protocol get or post process is failed");
							}
						}
					}

					//send the result msg
					sendMsg(ProtocolMgr.MsgRequestResult, mRequest, eventId);

				} catch (Exception e) {
					// Any exception is still reported as PRO_FAILED in a MsgRequestResult message, and
					// the finish message below still follows.
					e.printStackTrace();
					sendMsg(ProtocolMgr.MsgRequestResult, mRequest, ProtocolEvent.PRO_FAILED);
				}

				mLog.d(TAG, "===== request end =====");
				// The request is kept in a local before the field is cleared, so the finish
				// message can still carry it.
				ProtocolRequest requestTmp = mRequest;
				mRequest = null;

				//send the msg finish 
				sendMsg(ProtocolMgr.MsgRequestOver, requestTmp, 0);

			}

			//sleep
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
