/*
 * Plays an audio file through a single shared MediaPlayer holder whose SeekBar the user can drag.
 * Its max is set to the player's duration, so bar values are playback positions in milliseconds.
 * startPlay builds and prepares a player only when none exists; otherwise it refreshes the display
 * and restarts the 500 ms tick loop. Ticks arrive through handleMessage and drags through
 * onProgressChanged, and both go to doUpdateProgress. stopPlay, release and completion free the
 * player, so the next startPlay builds a new one from fileName.
 */
package com.dravivan.commonlibs.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.IOException;

/**
 * 单例模式
 */
public class Mp3PlayerWrapper extends Handler implements SeekBar.OnSeekBarChangeListener{
	
	private static final int PROGRESS_UPDATE = 1000 * 100;

	/**
	 * Created lazily in the synchronized getter, so concurrent first calls share one instance.
	 */
	private static Mp3PlayerWrapper instance;
	
	private MediaPlayer player;
	
	private String fileName;
	private SeekBar seek;
	private int position;
	private long timestamp;
	private ImageButton ibtnPlayPause;

	private boolean hideProgress = true;

	private boolean isPlaying;

	private int beginPosition;

	private int endPosition;

	private int playIconRes;	
	private int pauseIconRes;


	private TextView mTextView;

	private boolean isOnlyShowFrame;
	
	public void setOnlyShowFrame(boolean isOnlyShowFrame) {
		this.isOnlyShowFrame=isOnlyShowFrame;
	}
	
	private Mp3PlayerWrapper(){
		
	}
	
	public synchronized static Mp3PlayerWrapper getMp3PlayerWrapper(){
		if(instance==null){
			instance = new Mp3PlayerWrapper();
		}
		return instance;
	}
	

	public void updateContent(String fileName, int position, long timestamp) {
		// The label is cleared too, so no view from the previous row is updated until
		// updateContentView is called again.
		this.seek = null;
		this.ibtnPlayPause = null;
		this.mTextView = null;
		this.fileName = fileName;
		this.position = position;
		this.timestamp = timestamp;
	}

	public void updateContentView(SeekBar seek,
			ImageButton ibtnPlayPause,boolean hideProgress,int playIconRes,int pauseIconRes,TextView textView) {
		this.ibtnPlayPause = ibtnPlayPause;
		this.seek = seek;
		this.hideProgress = hideProgress;
		this.playIconRes=playIconRes;
		this.pauseIconRes=pauseIconRes;
		mTextView=textView;
	}
	
	public void updateContentView(SeekBar seek,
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
		try {
			// A player is built from fileName only when none exists; an existing player is reused
			// as it is.
			if(player==null){
				player = new MediaPlayer();
				player.setDataSource(YFileHelper.getPathByName(fileName));
				sendEmptyMessageDelayed(PROGRESS_UPDATE, 500);
				player.setOnPreparedListener(mOnpreparedListener);
				player.setOnCompletionListener(mOnCompletionListener);
				player.prepare();				
			}else{
				if(player.isPlaying()){
					doUpdateProgress(player.getCurrentPosition(), player.getDuration());
					// Removing before sending leaves a single pending tick instead of two
					// interleaved loops.
					removeMessages(PROGRESS_UPDATE);
					sendEmptyMessageDelayed(PROGRESS_UPDATE, 500);
				}
			}
			isPlaying = true;
			// Requires a non-null SeekBar from updateContentView before the first call. The max in
			// player units lets progress equal the position.
			seek.setMax(player.getDuration());
			seek.setOnSeekBarChangeListener(this);
		} catch (IOException e) {
			e.printStackTrace();
			removeMessages(PROGRESS_UPDATE);
			if (player != null) {
				player.release();
				player = null;
			}
		}
	}
	
	public void stopPlay() {
		removeMessages(PROGRESS_UPDATE);
		if (player != null) {
			// Runs before isPlaying is cleared, so the label shows position 0 against the full
			// duration before the bar and button are reset.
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
		if (hideProgress
				&& (position < beginPosition || position > endPosition)) {
			return false;
		}
		return true;
	}

	private void doUpdateProgress(int curFrame, int totalFrame) {
		YLog.d("curFrame="+curFrame+"totalFrame ="+totalFrame);
		if(curFrame==totalFrame){
			isPlaying = false;
		}
		if (isInRange()) {
			if(!isPlaying){
				if (seek != null) {
					if(hideProgress){
						seek.setVisibility(View.GONE);						
					}
					// The bar takes the raw position because its max is the duration; for example
					// 4000 of 10000 sits at 40 percent.
					seek.setProgress(curFrame);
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
					seek.setProgress(curFrame);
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

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == PROGRESS_UPDATE) {
			// Each tick reads the live position and reschedules itself only while isPlaying holds.
			doUpdateProgress(player.getCurrentPosition(), player.getDuration());
			if (isPlaying)
				sendEmptyMessageDelayed(PROGRESS_UPDATE, 500);
		}
		super.handleMessage(msg);
	}

	public void release() {
		stopPlay();
		this.seek = null;
		// Unlike updateContent, this also clears the seek bar and file name, leaving no views or
		// file bound to the shared instance.
		this.ibtnPlayPause = null;
		this.mTextView = null;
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
			// Releases the player and resets the bar and button, so a later startPlay starts again
			// from the beginning.
			stopPlay();
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser excludes the setProgress calls made by doUpdateProgress, which would otherwise
		// seek the player to where it already is.
		if (fromUser && player != null) {
			player.seekTo(progress);
			doUpdateProgress(player.getCurrentPosition(), player.getDuration());
			// Restarts the tick timer from the new position so the next refresh comes a full 500
			// ms after the drag.
			removeMessages(PROGRESS_UPDATE);
			sendEmptyMessageDelayed(PROGRESS_UPDATE, 500);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
