/*
 * Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview), used because the library is served only
 * as an AAR. Only the listener type the app uses.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
