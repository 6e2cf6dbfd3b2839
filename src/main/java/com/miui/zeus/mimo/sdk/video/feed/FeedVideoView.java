/*
 * Shows one feed ad inside an inflated layout. setAdInfo plays the ad's local video when it has
 * one, and otherwise decodes its local image file into the image view. The close button, the start
 * of playback, pause and resume are reported to one optional listener. onFinishInflate must run
 * before setAdInfo, pause or resume, because it looks up the child views those methods use. A
 * listener set later is still heard, since each callback reads the field when it fires, and the
 * paused flag ties resume to a pause that really stopped playback.
 */
package com.miui.zeus.mimo.sdk.video.feed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.image.BitmapOptionsUtils;

/**
 * Plays a feed ad's downloaded video, or shows its image when it has none, with a close button.
 */
public class FeedVideoView extends FrameLayout {
    private VideoView videoView;
    private ImageView imageView;
    private VideoInteractionListener listener;
    /**
     * Set only when pause actually stopped a playing video, and cleared by resume, so a second
     * resume or a resume without an earlier pause does nothing.
     */
    private boolean paused;

    public interface VideoInteractionListener {
        void onDismiss();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();
    }

    public FeedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = findViewById(ResourceUtils.getId("mimo_feed_video_view"));
        imageView = findViewById(ResourceUtils.getId("mimo_feed_image"));
        findViewById(ResourceUtils.getId("mimo_feed_close")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setAdInfo(AdData adData) {
        // A video ad whose path is null falls through to the image branch and shows its local
        // image instead.
        if (adData.hasVideo() && adData.getVideoPath() != null) {
            imageView.setVisibility(GONE);
            videoView.setVisibility(VISIBLE);
            // Playback starts in the prepared callback rather than right after setVideoPath,
            // because a VideoView can only start once its media is prepared; onVideoStart is sent
            // at that moment.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                    if (listener != null) {
                        listener.onVideoStart();
                    }
                }
            });
            videoView.setVideoPath(adData.getVideoPath());
        } else {
            videoView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            // If the file can't be decoded, decodeFile returns null and the image view is left
            // without a bitmap.
            imageView.setImageBitmap(BitmapFactory.decodeFile(adData.getLocalPath(), BitmapOptionsUtils.getOptions()));
        }
    }

    public void setInteractionListener(VideoInteractionListener listener) {
        this.listener = listener;
    }

    public void pause() {
        // Only a playing video counts: pausing while still preparing or already paused leaves the
        // flag false and sends no callback.
        if (videoView.isPlaying()) {
            paused = true;
            videoView.pause();
            if (listener != null) {
                listener.onVideoPause();
            }
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            videoView.start();
            if (listener != null) {
                listener.onVideoResume();
            }
        }
    }
}
