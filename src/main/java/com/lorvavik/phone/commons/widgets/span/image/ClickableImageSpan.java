/*
 * Supplies the drawable that the base span measures and draws, built from a bitmap, taken as a
 * given drawable, or loaded from a content uri or a resource id. Constructors only record the
 * source, except the bitmap ones, which build the drawable at once. getDrawable loads the uri or
 * resource on first call and caches the result, and the base getSize copies that drawable's bounds
 * into the span's bounds.
 */
package com.lorvavik.phone.commons.widgets.span.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

/**
 * 可点击的图片
 */
public abstract class ClickableImageSpan extends ClickableDynamicDrawableSpan {
    /**
     * Cached drawable: when null, getDrawable loads from mContentUri if it is set, otherwise from
     * mResourceId through mContext.
     */
    private Drawable mDrawable;
    private Context mContext;
    /**
     * Returned by getSource; the uri constructors fill it from the uri, the drawable-and-source
     * constructors take it as given.
     */
    private String mSource;
    private Uri mContentUri;
    private int mResourceId;

    @Deprecated
    public ClickableImageSpan(Bitmap b) {
        this(null, b, ALIGN_BOTTOM);
    }

    @Deprecated
    public ClickableImageSpan(Bitmap b, @DrawableAlign int verticalAlignment) {
        this(null, b, verticalAlignment);
    }

    public ClickableImageSpan(Context context, Bitmap b) {
        this(context, b, ALIGN_BOTTOM);
    }

    public ClickableImageSpan(Context context, Bitmap b, @DrawableAlign int verticalAlignment) {
        super(verticalAlignment);
        mContext = context;
        // the deprecated constructors pass no context
        mDrawable = context != null ? new BitmapDrawable(context.getResources(), b) : new BitmapDrawable(b);
        // Bounds are set to the bitmap's intrinsic size because the base getSize copies the
        // drawable bounds into the span bounds, so they decide the measured width and height.
        mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
    }

    /**
     * Consider this constructor different and unique to Drawable.
     * Drawable are not equivalent to Bitmap.
     */
    public ClickableImageSpan(Drawable d) {
        this(d, ALIGN_BOTTOM);
    }

    public ClickableImageSpan(Drawable d, @DrawableAlign int verticalAlignment) {
        super(verticalAlignment);
        // Stored as given with its bounds untouched, so whatever bounds the caller set become the
        // span's size.
        mDrawable = d;
    }

    public ClickableImageSpan(Drawable d, String source) {
        this(d, source, ALIGN_BOTTOM);
    }

    public ClickableImageSpan(Drawable d, String source, @DrawableAlign int verticalAlignment) {
        super(verticalAlignment);
        mDrawable = d;
        mSource = source;
    }

    public ClickableImageSpan(Context context, Uri uri) {
        this(context, uri, ALIGN_BOTTOM);
    }

    public ClickableImageSpan(Context context, Uri uri, @DrawableAlign int verticalAlignment) {
        super(verticalAlignment);
        mContext = context;
        mContentUri = uri;
        // Nothing is loaded here; the uri is opened on the first getDrawable call.
        mSource = uri.toString();
    }

    public ClickableImageSpan(Context context, int resourceId) {
        this(context, resourceId, ALIGN_BOTTOM);
    }

    public ClickableImageSpan(Context context, int resourceId, @DrawableAlign int verticalAlignment) {
        super(verticalAlignment);
        mContext = context;
        mResourceId = resourceId;
    }

    protected void setDrawable(Drawable drawable) {
        // Replaces the cache; passing null makes the next getDrawable load again from the uri or
        // resource.
        mDrawable = drawable;
    }

    protected void setResourceId(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * Returns the drawable, loading it from the content uri or the resource id on first use.
     */
    @Override
    public Drawable getDrawable() {
        // The cache is written only after a successful load, so a failure returns null and every
        // later call tries again.
        Drawable drawable = mDrawable;
        if (drawable == null) {
            if (mContentUri != null) {
                InputStream is = null;
                try {
                    is = mContext.getContentResolver().openInputStream(mContentUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                    // Bounds are set before caching, for the same reason as in the bitmap
                    // constructor.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    mDrawable = drawable;
                    is.close();
                } catch (Exception e) {
                    Log.e("ImageSpan", "Failed to loaded content " + mContentUri, e);
                }
            } else {
                try {
                    drawable = mContext.getResources().getDrawable(mResourceId);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    mDrawable = drawable;
                } catch (Exception e) {
                    Log.e("ImageSpan", "Unable to find resource: " + mResourceId);
                }
            }
        }
        // May be null after a failed load; getSize then leaves the font metrics alone and returns
        // padding plus the previously stored bounds width.
        return drawable;
    }

    /**
     * Return the source string that was saved during construction.
     *
     * @return the source string that was saved during construction
     */
    public String getSource() {
        return mSource;
    }
}
