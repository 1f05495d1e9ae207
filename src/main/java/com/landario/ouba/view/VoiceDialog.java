/*
 * Records a voice clip from the microphone into the cache folder while a prompt dialog is open,
 * then reports the file and its length. startRecord must run before stopRecord, which acts only
 * while the recorder field is non-null and passes the file and elapsed milliseconds to
 * VoiceCallBack. A failed start clears the recorder, so a later stopRecord does nothing and the
 * callback is not called.
 */
package com.landario.ouba.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.LayoutInflater;
import android.view.View;

import com.landario.ouba.R;
import com.landario.ouba.cons.Constants;
import com.landario.ouba.tool.TimeTool;
import com.landario.ouba.util.MyLog;

import java.io.File;

public class VoiceDialog {
	private static final String TAG = "VoiceDialog";
	private Context context;
	private MediaRecorder mediaRecorder;
	private long mBeginTimeMillis;
	private File voice;
	private CustomDialog dialog;

	public VoiceDialog(Context context) {
		this.context = context;
	}

	/**
	 * 开始录制
	 */
	public void startRecord() {
		try {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			View view = LayoutInflater.from(context)
					.inflate(R.layout.voice, null);
			builder.setContentView(view);
			builder.setTitle("提示");
			dialog = builder.create();
			dialog.show();

			voice = new File(Constants.CAHCE_FILE + TimeTool.getOnlyKeyStr()
					+ ".enc");
			// Android's MediaRecorder needs source, format, encoder and output file set in this
			// order before prepare and start; another order makes it throw.
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mediaRecorder.setOutputFile(voice.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();

			mBeginTimeMillis = System.currentTimeMillis();
		} catch (Exception e) {
			if (mediaRecorder != null) {
				mediaRecorder.release();
			}
			mediaRecorder = null;
			dialog.dismiss();
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 停止录制
	 * 
	 * @param callBack
	 */
	public void stopRecord(VoiceCallBack callBack) {
		try {
			if (null != mediaRecorder) {
				dialog.dismiss();

				long end = System.currentTimeMillis();
				// Duration is taken before stop, from the start time, so a clip stopped 3200 ms
				// after start is reported as "3200".
				long delta = end - mBeginTimeMillis;
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
				callBack.onFinish(voice,delta + "");
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			// A stop that fails (nothing recorded yet) leaves no recording to send, but the
			// recorder is still released.
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
	}

	/**
	 * 回调接口
	 * 
	 */
	public static interface VoiceCallBack {
		void onFinish(File file, String dtime);
	}

}
