/*
 * Callback through which a caller is told which FolderItem the user interacted with.
 */
package com.garretor.conveniencecardriver.views.multiple_images_selector;

import com.garretor.conveniencecardriver.views.multiple_images_selector.models.FolderItem;

public interface OnFolderRecyclerViewInteractionListener {
    void onFolderItemInteraction(FolderItem item);
}
