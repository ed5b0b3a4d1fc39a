/*
 * Stand-in for PhotoView (uk.co.senab.photoview), used because the library is served only as an AAR whose
 * POM needs a support library that is not served. A plain ImageView (no pinch zoom); a click on it is
 * reported to the view-tap listener at the point last touched.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    public void setOnViewTapListener(final PhotoViewAttacher.OnViewTapListener listener) {
        // This uses the click listener, so setOnClickListener replaces it. PhotoView reports taps
        // separately, after a confirmed single tap.
        setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewTap(v, lastX, lastY);
            }
        });
    }
}
