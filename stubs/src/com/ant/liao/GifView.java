// Stand-in for the GifView animated-GIF library: the image is shown plainly, not animated.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	/** How the frames are decoded; the stand-in shows the image the same way for any type. */
	public enum GifImageType {
		SYNC_DECODER
	}

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	public void setGifImageType(GifImageType type) {
	}
}
