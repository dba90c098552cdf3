/*
 * Plays the video whose address comes in the NEWS_VIDEO_PATH extra, with standard playback
 * controls, and shows a progress bar until the player is prepared.
 */
package com.renvanex.reader;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.renvanex.reader.base.activity.BaseActivity;

public class NewsVideoActivity extends BaseActivity {
	private VideoView videoView;
	private ProgressBar loadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_video);
		initView();
		// The prepared listener is set before initVideo starts playback, so the progress bar is
		// hidden once preparation completes.
		initListener();
		initVideo();
	}
	private void initView(){
		videoView = (VideoView) findViewById(R.id.news_video_view);
		loadingView = (ProgressBar) findViewById(R.id.progressBar);
	}
	private void initListener(){
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				loadingView.setVisibility(View.GONE);				
			}
		});
	}
	private void initVideo(){
		String videoUrl = getIntent().getStringExtra("NEWS_VIDEO_PATH");
		// With no extra, nothing is played and the progress bar keeps the visibility set in the
		// layout.
		if(videoUrl != null){
			Uri uri = Uri.parse(videoUrl);
			videoView.setMediaController(new MediaController(this));
			videoView.setVideoURI(uri);
			videoView.requestFocus();
			videoView.start();
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	
}
