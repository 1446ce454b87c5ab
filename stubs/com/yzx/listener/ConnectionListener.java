// 代替云之讯(UCS) VoIP 云通讯 SDK 的连接监听接口：这里拿不到该 SDK，见 com.yzx.api.UCSCall。
package com.yzx.listener;

public interface ConnectionListener {

	/** 登录通话服务器成功 */
	void onConnectionSuccessful();

	/** 登录通话服务器失败，reason 为失败码 */
	void onConnectionFailed(int reason);
}
