package com.lornelix.android.protocol;

/**
 * 协议处理
 * 
 *
 */
public class ProtocolEvent {
	/**
	 * 处理成功
	 */
	public static final int PRO_SUCCESS = 1;
	/**
	 * 处理失败
	 */
	public static final int PRO_FAILED = 2;
	/**
	 * 网络不可用
	 */
	public static final int PRO_NET_NOT_AVAILABLE = 3;
	/**
	 * 参数错误
	 */
	public static final int PRO_PARAM_ERROR = 4;

	/**
	 * event_id is one of the PRO_ codes above. Returning false makes the request run its own
	 * default handling as well.
	 */
	public interface OnProtocolEventListener {
		/**
		 * 获取协议请求事件
		 * 
		 * @param request
		 * @param event_id
		 * @return
		 */
		public boolean onProtocloEvent(ProtocolRequest request, int event_id);
	}
}
