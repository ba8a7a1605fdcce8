// Stand-in for CarouselView's ImageListener (the com.synnapps:carouselview library is not served): asked for the
// image of each page CarouselView shows.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {

    void setImageForPosition(int position, ImageView imageView);
}
