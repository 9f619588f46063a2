/*
 * Shows the same volume bar and icon as a child inside the view hierarchy instead of as a separate
 * window. The layout is inflated straight into this RelativeLayout at construction. show sets the
 * bar, picks the weak icon for a volume of zero or lower and makes the view visible. dismiss hides
 * it with GONE so it takes no space.
 */
package com.lorvavik.mediaplayersdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvavik.mediaplayersdk.R;

public class OkVolumeView2 extends RelativeLayout {

    private ProgressBar mProgressBar;
    private ImageView mVolumeIcon;

    public OkVolumeView2(Context context) {
        super(context);
        init(context);
    }

    public OkVolumeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OkVolumeView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly, so the findViewById
        // calls below can find them.
        inflater.inflate(R.layout.v_ok_player_volum_view,this);
        mProgressBar = (ProgressBar)findViewById(R.id.volume_progressbar);
        mVolumeIcon = (ImageView)findViewById(R.id.volume_icon);
    }

    public void show(int currentVolume, int locationX, int locationY, int containerHeight, int containerWidth) {
        mProgressBar.setProgress(currentVolume);
        mVolumeIcon.setImageResource(currentVolume <= 0 ? R.drawable.ok_player_volume_weak_icon
                : R.drawable.ok_player_volume_icon);
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }
}
