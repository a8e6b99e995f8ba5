/* Replacement for PhotoView's attacher (not served): the tap listener the app uses. */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
