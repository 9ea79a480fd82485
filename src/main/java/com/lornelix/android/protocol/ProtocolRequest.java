/*
 * Describes one protocol request: its type, URL and parameter string, a result string, a join
 * state used by ProtocolMgr and an optional listener. Subclasses can override getUrl, getParam and
 * getParamData to supply request data. Events go to the listener first, and the built-in handling
 * runs only when there is no listener or the listener returns false.
 */
package com.lornelix.android.protocol;

import android.content.Context;
import android.widget.Toast;

import com.lornelix.android.protocol.ProtocolEvent.OnProtocolEventListener;
import com.lornelix.smart4candroid.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 协议请求基类
 * 
 * 子类可以通过重载getUrl来指定连接地址
 *
 */
public class ProtocolRequest {
	/**
	 * 请求类型枚举
	 * 
	 *
	 */
	public enum ProtocolRequestTypeEnum {
		/**
		 * get类型请求
		 */
		protocol_request_get,
		/**
		 * post类型请求
		 */
		protocol_request_post,
		/**
		 * put类型请求
		 */
		protocol_request_put,
		/**
		 * https类型请求
		 */
		protocol_request_https,
	};
	
	/**
	 * 协议请求加入请求管理
	 * 
	 *
	 */
	public enum ProtocolRequestJoinState {
		/**
		 * 请求没有申请
		 */
		ptl_req_not_join,
		/**
		 * 协议已经包含到申请准备添加到请求列表
		 */
		ptl_req_apply_join,
		/**
		 * 协议已经添加到请求列表
		 */
		ptl_req_joined,
	};
	
	/**
	 * 上下文
	 */
	private Context mContext;
	
	/**
	 * 请求类型
	 */
	private ProtocolRequestTypeEnum mRequstType;
	
	/**
	 * 加入管理状态
	 */
	private ProtocolRequestJoinState mJoinState;
	
	/**
	 * 处理结果
	 */
	private String mResultStr = "";
	
	/**
	 * 监听
	 */
	protected OnProtocolEventListener mEventListener;
	
	private String mUrl = "";
	private String mParam = "";
	
	/**
	 * 
	 * @param context
	 * @param request_type - 请求数据类型
	 */
	public ProtocolRequest(Context context, final ProtocolRequestTypeEnum request_type) {
		// The short form starts with an empty URL and parameter string.
		this(context, request_type, "", "");
	}
	
	public ProtocolRequest(Context context, final ProtocolRequestTypeEnum request_type, 
			final String url, final String param) {
		mContext = context;
		mRequstType = request_type;
		// Every new request starts outside the manager, so it must be set to apply-join before
		// ProtocolMgr will queue it.
		mJoinState = ProtocolRequestJoinState.ptl_req_not_join;
		this.mUrl = url;
		this.mParam = param;
	}
	
	/**
	 * 获取请求参数
	 * 
	 * @return
	 */
	protected String getParam() {
		return mParam;
	}
	
	/**
	 * 添加参数
	 * 
	 * @return
	 */
	protected ArrayList<NameValuePair> getParamData() {
		// The base request supplies no name-value pairs; subclasses that need them override this.
		return null;
	}
	
	/**
	 * 获取url
	 * 
	 * @return
	 */
	protected String getUrl() {
		return mUrl;
	}
	
	/**
	 * 处理失败或成功事件
	 * 
	 * @param event_id
	 * @return
	 */
	protected boolean eventerListenerHandler(int event_id) {
		// Always reports the event as handled; only the network-not-available case has a visible
		// effect, a short toast with the noNetwork string.
		boolean result = true;
		
		switch (event_id) {
		case ProtocolEvent.PRO_SUCCESS:
			break;
		case ProtocolEvent.PRO_FAILED:
			break;
		case ProtocolEvent.PRO_NET_NOT_AVAILABLE:
			Toast.makeText(this.mContext, this.mContext.getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
			break;
		case ProtocolEvent.PRO_PARAM_ERROR:
			break;
		}
		
		return result;
	}
	
	protected boolean onEventerListener(int event_id) {
		boolean result = true;

		if (this.mEventListener != null) {
			result = this.mEventListener.onProtocloEvent(this, event_id);
			// A listener that returns false lets the default handling run as well.
			if (!result) {
				result = this.eventerListenerHandler(event_id);
			}
		} else {
			result = this.eventerListenerHandler(event_id);
		}

		return result;
	}
	
	/**
	 * 获取请求类型
	 * 
	 * @return
	 */
	public ProtocolRequestTypeEnum getRequstType() {
		return mRequstType;
	}
	
	/**
	 * 设置请求类型
	 * 
	 * @param request_type
	 */
	public void setRequstType(ProtocolRequestTypeEnum request_type) {
		mRequstType = request_type;
	}

	public String getResultStr() {
		return mResultStr;
	}

	public void setResultStr(String result_str) {
		mResultStr = result_str;
	}

	public void setOnEventListener(OnProtocolEventListener listener) {
		mEventListener = listener;
	}

	public ProtocolRequestJoinState getJoinState() {
		return mJoinState;
	}

	public void setJoinState(ProtocolRequestJoinState join_state) {
		// ProtocolMgr moves the state through apply-join, joined and back to not-joined; setting
		// it by hand outside that order changes whether the manager accepts the request.
		mJoinState = join_state;
	}
}
