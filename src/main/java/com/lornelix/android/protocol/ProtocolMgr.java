/*
 * Queues protocol requests and hands them one at a time to a single ProtocolThread worker. All
 * list changes run on the thread that built the manager: calls from other threads are posted to
 * mHandler, which also receives result and completion messages carrying the request. A request
 * must be in the apply-join state to be queued, and it is then marked joined. It goes back to
 * not-joined when it is removed or when a completion message for it arrives, and that message also
 * moves on to the next request.
 */
package com.lornelix.android.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lornelix.android.protocol.ProtocolRequest.ProtocolRequestJoinState;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议管理
 * 
 *
 */
public class ProtocolMgr {
	private static final String TAG = "<ProtocolMgr>";
	
	public static final int MsgAddRequest = 0x01;
	public static final int MsgRemoveRequest = 0x02;
	public static final int MsgRequestResult = 0x03;
	public static final int MsgRequestOver = 0x04;
	
	private long mCurrentThreadId = -1;
	private boolean mLogEnable = false;
	
	/**
	 * 上下文
	 */
	private Context mContext;
	
	/**
	 * 协议处理线程
	 */
	private ProtocolThread mProtocolThread;
	
	private List<ProtocolRequest> mReqList;
	
	/**
	 * 日志
	 */
	private ProtocolLog mLog;
	
	/**
	 * Built with the default constructor, the handler runs messages on the looper of the
	 * constructing thread, which is why calls made on that thread may touch mReqList directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				ProtocolRequest request = (ProtocolRequest) msg.obj;
				
				switch (msg.what) {
				case MsgAddRequest:
					addProtcolRequestInternal(request);
					break;
				case MsgRemoveRequest:
					removeProtocolRequestInternal(request);
					break;
				case MsgRequestResult:
					if (request != null) {
						request.onEventerListener(msg.arg1);
					}
					break;
				case MsgRequestOver:
					if (request != null) {
						request.setJoinState(ProtocolRequestJoinState.ptl_req_not_join);
					}
					// Once a request finishes the worker is free, so the head of the queue can be
					// handed over.
					nextRequest();
					break;
				}
			}
		} // end handleMessage
	};
	
	public ProtocolMgr(Context context) {
		this(context, false);
	}
	
	public ProtocolMgr(Context context, boolean logEnable) {
		mContext = context;
		mLogEnable = logEnable;
		mLog = new ProtocolLog(mLogEnable);
		
		// The list has to exist before startProtocolThread, which reads its size.
		this.mReqList = new ArrayList<ProtocolRequest>();
		
		// 创建协议处理线程
		this.startProtocolThread();
		// Recorded after the worker starts; this id decides which later calls run directly and
		// which are posted.
		this.mCurrentThreadId = Thread.currentThread().getId();
	}
	
	/**
	 * 添加协议请求
	 * 
	 * @param request
	 */
	public void addProtcolRequest(ProtocolRequest request) {
		if (this.mCurrentThreadId == Thread.currentThread().getId()) {
			this.addProtcolRequestInternal(request);
		} else {
			Message msg = Message.obtain();
			msg.what = MsgAddRequest;
			msg.obj = request;
			this.mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 删除协议请求
	 * 
	 * @param request
	 */
	public boolean removeProtocolRequest(ProtocolRequest request) {
		boolean result = true;

		if (this.mCurrentThreadId == Thread.currentThread().getId()) {
			result = this.removeProtocolRequestInternal(request);
		} else {
			// From another thread the removal is only posted, so true is returned before the
			// outcome is known.
			Message msg = Message.obtain();
			msg.what = MsgRemoveRequest;
			msg.obj = request;
			this.mHandler.sendMessage(msg);
		}

		return result;
	}
	
	/**
	 * 添加协议请求 - 内部执行
	 * 
	 * @param request
	 */
	private void addProtcolRequestInternal(ProtocolRequest request) {
		try {
			if (request != null) {
				// Requests in any other state, including ones already joined, are ignored, so the
				// caller must set apply-join first and the same request cannot be queued twice
				// this way.
				if (request.getJoinState() == ProtocolRequestJoinState.ptl_req_apply_join) {
					this.mReqList.add(request);
					request.setJoinState(ProtocolRequestJoinState.ptl_req_joined);
					// 处理下一请求
					this.nextRequest();
				}
			}
		} catch (Exception e) {
			this.mLog.e(TAG, "Add protocol request is failed");
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除协议请求 - 内部执行
	 * 
	 * @param request
	 * @return
	 */
	private boolean removeProtocolRequestInternal(ProtocolRequest request) {
		boolean result = false;

		if (request != null) {
			// Only requests still waiting in the list can be removed; one already handed to the
			// worker is no longer in it, so this returns false.
			result = this.mReqList.remove(request);
			if (result) {
				request.setJoinState(ProtocolRequestJoinState.ptl_req_not_join);
			}
		}

		return result;
	}
	
	/**
	 * 下一个协议请求
	 */
	private void nextRequest() {
		int list_size = this.mReqList.size();

		this.mLog.d(TAG, "next requset enter, list size is " + list_size);
		
		if (this.mProtocolThread == null) {
			// 创建协议处理线程
			this.startProtocolThread();
		} else {
			this.mLog
					.d(TAG,
							"protocol thread is has request : ("
									+ (this.mProtocolThread.getRequest() != null)
									+ ")");

			// A finished worker is replaced by a new one, which takes the head of the queue
			// itself; a busy worker leaves the queue untouched until its completion message
			// arrives.
			if (mProtocolThread.getState() == Thread.State.TERMINATED) {
				this.startProtocolThread();
			} else if (list_size > 0
					&& this.mProtocolThread.getRequest() == null) {
				mProtocolThread.setRequestData(this.mReqList.get(0));
				this.mReqList.remove(this.mReqList.get(0));
			}
		}
	}
	
	private void startProtocolThread() {
		try {
			int list_size = this.mReqList.size();

			mProtocolThread = new ProtocolThread(mContext, this.mHandler, mLogEnable);
			if (list_size > 0) {
				mProtocolThread.setRequestData(this.mReqList.get(0));
				this.mReqList.remove(this.mReqList.get(0));
			}

			mProtocolThread.start();

			this.mLog.d(TAG, "Protocol manager start protocol thread, id = "
					+ mProtocolThread.getId());
		} catch (Exception e) {
			this.mLog.e(TAG, "Protocol manager start protocol thread is failed");
			e.printStackTrace();
		}
	}
}
