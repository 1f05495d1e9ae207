/*
 * Calls doWork up to three times until isSuccess accepts the result, pausing 200 ms after a
 * rejected one; reslease runs after every attempt, and null comes back only if every attempt
 * threw.
 */
package com.landario.ouba.http;

public abstract class HttpRetryTask<Param,Result> {
	private static final int RETRY_TIME = 3;
	
	public abstract Result doWork(Param... param);
	public abstract boolean isSuccess(Result result);
	public abstract void reslease();
	
	public Result execute(Param... param){
		Result result = null;
		for(int index = 0;index<RETRY_TIME;index++){
			try{
				result = doWork(param);
				if(isSuccess(result)){
					break;
				}
				try{
					Thread.sleep(200);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				reslease();
			}
		}
		return result;
	}
}
