/*
 * Callback that gets the success flag and the full DataResult when a BaseAsyncTask finishes.
 */
package com.landario.ouba.task;

import com.landario.ouba.bean.DataResult;

/**
 * 服务器的相应结果
 */



public interface TerminationTask {

	public void onTermination(boolean isSuccess, DataResult result);
}
