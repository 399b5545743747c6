/*
 * Listener for CvHelper results: first a completion signal, then either success with the loader or
 * an error message.
 */
package com.weltaria.common.ct;

/** CvHelper 加载数据的回调，均在主线程 */
public interface OnCvDataEvent {

	void afterFetchData();

	void onDataLoaded(CvHelper dataLoader);

	void onDataError(String errMessage);

	void onDataCanceled();
}
