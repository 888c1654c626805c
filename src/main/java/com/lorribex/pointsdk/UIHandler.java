/*
 * Callback pair for PointSDKManager.post, which calls exactly one of the two for each request.
 */
package com.lorribex.pointsdk;

/**
 * 积分服务的回调，两个方法都在主线程调用。
 */
public interface UIHandler<T> {
	void onSuccess(T t);

	void onError(Exception error);
}
