/*
 * Plays one audio file through MediaPlayer and mirrors playback in an optional progress bar,
 * play/pause button and time label. Callers set the file and row position with updateContent,
 * attach views with updateContentView and the visible range with updatePosition, then call
 * startPlay. As a Handler it posts PROGRESS_UPDATE to itself every 500 ms, and each message
 * refreshes the views from the player's position. View updates are skipped while the row lies
 * outside the range. Completion notifies an optional OnCallBack and then stops playback.
 */
package com.dravivan.commonlibs.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.IOException;

public class IMPlayerWrapper extends Handler {
	
	/**
	 * Message code used only for the progress tick, both in sending it and in removeMessages.
	 */
	private static final int PROGRESS_UPDATE = 1000 * 100;

	private MediaPlayer player;
	
	private String fileName;
	private ProgressBar seek;
	private int position;
	private long timestamp;
	private ImageButton ibtnPlayPause;

	private boolean hideProgress = true;

	private boolean isPlaying;

	/**
	 * Together with endPosition, this sets the range of row positions that isInRange accepts for
	 * position.
	 */
	private int beginPosition;

	private int endPosition;

	private int playIconRes;	
	private int pauseIconRes;


	private TextView mTextView;

	/**
	 * When true, the label shows a single seconds value instead of a current-minus-total pair.
	 */
	private boolean isOnlyShowFrame;
	
	public void setOnlyShowFrame(boolean isOnlyShowFrame) {
		this.isOnlyShowFrame=isOnlyShowFrame;
	}

	public IMPlayerWrapper() {

	}

	public void updateContent(String fileName, int position, long timestamp) {
		// Views bound for the previous file are dropped; updateContentView must be called again
		// before progress shows.
		this.seek = null;
		this.ibtnPlayPause = null;
		this.fileName = fileName;
		this.position = position;
		this.timestamp = timestamp;
	}

	public void updateContentView(ProgressBar seek,
			ImageButton ibtnPlayPause,boolean hideProgress,int playIconRes,int pauseIconRes,TextView textView) {
		this.ibtnPlayPause = ibtnPlayPause;
		this.seek = seek;
		this.hideProgress = hideProgress;
		this.playIconRes=playIconRes;
		this.pauseIconRes=pauseIconRes;
		mTextView=textView;
	}
	
	public void updateContentView(ProgressBar seek,
			ImageButton ibtnPlayPause,boolean hideProgress,int playIconRes,int pauseIconRes) {
		this.ibtnPlayPause = ibtnPlayPause;
		this.seek = seek;
		this.hideProgress = hideProgress;
		this.playIconRes=playIconRes;
		this.pauseIconRes=pauseIconRes;
	}

	public boolean sameFile(String fileName) {
		return fileName != null && fileName.equals(this.fileName);
	}

	public boolean sameTimestamp(long timestamp) {
		return this.timestamp == timestamp;
	}

	public boolean isPlaying(String fileName) {
		if (sameFile(fileName)) {
			return isPlaying;
		}
		return false;
	}

	public void startPlay() {
		// Stopping first ensures only one player exists and resets the old views.
		stopPlay();
		try {
			player = new MediaPlayer();
			player.setDataSource(YFileHelper.getPathByName(fileName));
			// The first tick fires 500 ms later; playback itself is started by
			// mOnpreparedListener.
			sendEmptyMessageDelayed(PROGRESS_UPDATE, 500);
			player.setOnPreparedListener(mOnpreparedListener);
			player.setOnCompletionListener(mOnCompletionListener);
			player.prepare();
			isPlaying = true;
		} catch (IOException e) {
			e.printStackTrace();
			removeMessages(PROGRESS_UPDATE);
			player.release();
			player = null;
		}
	}
	
	public void stopPlay() {
		removeMessages(PROGRESS_UPDATE);
		if (player != null) {
			// Runs while isPlaying may still be true, so the label shows position 0 against the
			// full duration; the bar and button are reset just below.
			doUpdateProgress(0, player.getDuration());
			player.stop();
			player.release();
			player = null;
		}
		isPlaying = false;
		if (seek != null) {
			seek.setProgress(0);
			if (hideProgress) {
				seek.setVisibility(View.GONE);
			}
		}
		if(ibtnPlayPause!=null){
			ibtnPlayPause.setImageResource(playIconRes);
		}
	}
	

	public void updatePosition(int beginPosition, int endPosition) {
		this.beginPosition = beginPosition;
		this.endPosition = endPosition;
	}

	private boolean isInRange() {
		// Position matters only when hideProgress is set; otherwise updates always apply.
		if (hideProgress
				&& (position < beginPosition || position > endPosition)) {
			return false;
		}
		return true;
	}

	private void doUpdateProgress(int curFrame, int totalFrame) {
		YLog.d("curFrame="+curFrame+"totalFrame ="+totalFrame);
		// Reaching the full duration counts as stopped, so this tick draws the idle state and
		// handleMessage stops rescheduling.
		if(curFrame==totalFrame){
			isPlaying = false;
		}
		if (isInRange()) {
			if(!isPlaying){
				if (seek != null) {
					if(hideProgress){
						seek.setVisibility(View.GONE);						
					}
					seek.setProgress(0);
				}
				if(mTextView!=null){
					if(!isOnlyShowFrame){
						mTextView.setText(DateUtil.format(curFrame, "mm:ss")+"-"+DateUtil.format(totalFrame, "mm:ss"));
					}else{
						mTextView.setText(DateUtil.format(totalFrame, "ss")+"s");
					}					
				}
				if(ibtnPlayPause!=null){
					ibtnPlayPause.setImageResource(playIconRes);
				}
			}else{
				if (seek != null) {
					seek.setVisibility(View.VISIBLE);
					// Example: 4000 of 10000 gives 4000 * 100 / 10000 = 40.
					seek.setProgress(curFrame * 100 / totalFrame);
				}
				if(mTextView!=null){
					if(!isOnlyShowFrame){
						mTextView.setText(DateUtil.format(curFrame, "mm:ss")+"-"+DateUtil.format(totalFrame, "mm:ss"));		
					}else{
						// Remaining time, for example 10000 - 4000 = 6000, is formatted as
						// seconds.
						int i = totalFrame-curFrame;
						YLog.d("i"+i);
						mTextView.setText(DateUtil.format(i, "ss")+"s");
					}
				}
				if(ibtnPlayPause!=null){
					ibtnPlayPause.setImageResource(pauseIconRes);
				}
			}
		}
	}
	
	public interface OnCallBack{
		
		public void onCallBackFinsh();
		
	}
	
	
	private OnCallBack mOnCallBack;	

	public void setOnCallBack(OnCallBack onCallBack) {
		this.mOnCallBack = onCallBack;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == PROGRESS_UPDATE) {
			// Reads the position from the live player on each tick; a new tick is queued only
			// while isPlaying holds.
			doUpdateProgress(player.getCurrentPosition(), player.getDuration());
			if (isPlaying)
				sendEmptyMessageDelayed(PROGRESS_UPDATE, 500);
		}
		super.handleMessage(msg);
	}

	public void release() {
		stopPlay();
		this.seek = null;
		this.fileName = null;
	}
	
	MediaPlayer.OnPreparedListener mOnpreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
		}
	};
	
	MediaPlayer.OnCompletionListener mOnCompletionListener 
		= new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The callback runs before stopPlay, while the views still show the playing state.
			if(mOnCallBack!=null){
				mOnCallBack.onCallBackFinsh();
			}
			stopPlay();
		}
	};
}
