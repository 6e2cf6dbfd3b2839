/*
 * Builds an ad banner from bound ad data. bindAdData inflates a template chosen by the ad's
 * template type into this frame and looks up its child views. It then decodes the locally stored
 * cover image on a background executor and fills the views on the UI thread. The template matching
 * "mimo_banner_view_layout" shows the image in a flipper with a summary and border; any other
 * template shows a single image. Results reach the host through BannerListener: create success or
 * failure, close taps, and ad clicks that carry touch data recorded in onTouchEvent.
 */
package com.miui.zeus.mimo.sdk.ad.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.server.model.AdData;
import com.miui.zeus.mimo.sdk.event.TouchInfo;
import com.miui.zeus.mimo.sdk.utils.AdLayoutUtils;
import com.miui.zeus.mimo.sdk.utils.image.BitmapOptionsUtils;
import com.miui.zeus.mimo.sdk.utils.LogUtils;
import com.miui.zeus.mimo.sdk.utils.ResourceUtils;
import com.miui.zeus.mimo.sdk.utils.ThreadUtils;

public class BannerView extends FrameLayout {
    private static final String TAG = "BannerView";

    /**
     * May stay null; every callback site checks it before calling.
     */
    private BannerListener listener;
    private Context hostContext;
    private ViewFlipper flipper;
    private ImageView imageView;
    private ImageView borderView;
    private TextView summaryView;
    private TextView adMarkView;
    private ImageView closeView;
    private TouchInfo touchInfo;
    private AdData adData;
    /**
     * Stays 0 until bindAdData runs. isBannerLayout compares it against a resource id, and that
     * choice decides which view fields get set.
     */
    private int layoutId = 0;
    /**
     * Set by destroy and checked once the decode finishes, so a late decode leaves the views
     * alone.
     */
    private boolean destroyed;

    public interface BannerListener {
        void onAdClick(TouchInfo touchInfo);

        void onCreateFailed();

        void onCreateSuccess(BannerView bannerView);

        void onClose();
    }

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.hostContext = context;
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * adData must be non-null, since its template type is read first. Views are inflated and bound
     * before the path check, so an empty local path reports failure synchronously with the
     * template already attached.
     */
    public void bindAdData(AdData adData) {
        this.adData = adData;
        this.layoutId = AdLayoutUtils.getLayoutId(adData.getTemplateType());
        View rootView = LayoutInflater.from(hostContext).inflate(layoutId, this);
        bindViews(rootView);
        final String adCoverPath = adData.getLocalPath();
        if (TextUtils.isEmpty(adCoverPath)) {
            notifyCreateFailed();
            return;
        }
        loadImage(adCoverPath);
    }

    /**
     * The banner template sets summaryView, borderView and flipper, and leaves imageView null.
     * Other templates set only imageView. Both look up the ad mark and close views, so every
     * template must contain those ids.
     */
    private void bindViews(View rootView) {
        if (isBannerLayout()) {
            summaryView = rootView.findViewById(ResourceUtils.getId("mimo_banner_view_summary"));
            borderView = rootView.findViewById(ResourceUtils.getId("mimo_banner_border"));
            Glide.with(hostContext).load(ResourceUtils.getDrawableId("mimo_banner_border")).into(borderView);
            flipper = rootView.findViewById(ResourceUtils.getId("mimo_banner_view_flipper"));
        } else {
            imageView = rootView.findViewById(ResourceUtils.getId("mimo_banner_view_image"));
        }
        adMarkView = rootView.findViewById(ResourceUtils.getId("mimo_banner_view_ad_mark"));
        closeView = rootView.findViewById(ResourceUtils.getId("mimo_banner_view_close"));
        // A default TouchInfo means a click with no recorded touch still passes a non-null object
        // to onAdClick.
        touchInfo = new TouchInfo();
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Clicks anywhere on the frame report an ad click, while the close view has its own
        // listener.
        setOnClickListener(clickListener);
    }

    /**
     * Only raises the flag and stops flipping; views and listener stay in place. It can run before
     * bindAdData, because flipper is null-checked.
     */
    public void destroy() {
        LogUtils.d(TAG, "destroy");
        destroyed = true;
        if (flipper != null) {
            flipper.stopFlipping();
        }
    }

    private void loadImage(final String filePath) {
        // Decode in the background, then fill the views on the UI thread
        ThreadUtils.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the UI thread because reading and decoding a file can take
                // long.
                final Bitmap bitmap = BitmapFactory.decodeFile(filePath, BitmapOptionsUtils.getOptions());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread after decoding, since the view may have been
                        // destroyed while the decode ran.
                        if (destroyed) {
                            return;
                        }
                        // A missing or corrupt cover file decodes to null.
                        if (bitmap == null) {
                            notifyCreateFailed();
                            return;
                        }
                        if (isBannerLayout()) {
                            LogUtils.d(TAG, "isBannerA");
                            flipper.removeAllViews();
                            // Two image views hold the same bitmap, so the flipper has two
                            // children to alternate between. With an interval of 3000 ms, it
                            // switches every three seconds.
                            for (int i = 0; i < 2; i++) {
                                ImageView imageView = (ImageView) LayoutInflater.from(hostContext).inflate(ResourceUtils.getLayoutId("mimo_banner_item_image"), null);
                                imageView.setImageBitmap(bitmap);
                                flipper.addView(imageView);
                            }
                            flipper.setFlipInterval(3000);
                            flipper.startFlipping();
                            adMarkView.setText(adData.getAdMark());

                            if (isBannerLayout()) {
                                summaryView.setText(adData.getSummary());
                            }
                        } else {
                            LogUtils.d(TAG, "not a BannerA");
                            imageView.setImageBitmap(bitmap);
                            adMarkView.setText(adData.getAdMark());
                        }
                        notifyCreateSuccess();
                    }
                });
            }
        });
    }

    /**
     * For example, a template type that maps to any other layout id makes this false, and the
     * single-image path is used.
     */
    private boolean isBannerLayout() {
        return layoutId == ResourceUtils.getLayoutId("mimo_banner_view_layout");
    }

    public void notifyCreateFailed() {
        LogUtils.e(TAG, "notifyCreateViewFailed");
        if (listener != null) {
            listener.onCreateFailed();
        }
    }

    public void notifyCreateSuccess() {
        LogUtils.d(TAG, "notifyCreateViewSuccess");
        // Only success makes the view visible; the failure path leaves visibility as it was.
        setVisibility(VISIBLE);
        if (listener != null) {
            listener.onCreateSuccess(this);
        }
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAdClick(touchInfo);
            }
        }
    };

    // Records the touch coordinates and view size reported with a click
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN starts a new TouchInfo, so the up values of one gesture never mix with the
        // down values of an earlier one.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchInfo = new TouchInfo();
            touchInfo.downX = (int) event.getRawX();
            touchInfo.downY = (int) event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchInfo.upX = (int) event.getRawX();
            touchInfo.upY = (int) event.getRawY();
            // The size is taken at release time in pixels, alongside the screen-relative raw
            // coordinates.
            touchInfo.viewWidth = getWidth();
            touchInfo.viewHeight = getHeight();
        }
        // The fields are filled before the event reaches super, which performs the click on
        // release, so onAdClick receives complete down and up values.
        return super.onTouchEvent(event);
    }
}
