/*
 * Callback through which a caller receives the ImageItem the user interacted with.
 */
package com.garretor.conveniencecardriver.views.multiple_images_selector;

import com.garretor.conveniencecardriver.views.multiple_images_selector.models.ImageItem;

public interface OnImageRecyclerViewInteractionListener {
    void onImageItemInteraction(ImageItem item);
}
