/*
 * Data holder pairing a display name and directory path with the images appended, in call order,
 * through addImageItem.
 */
package com.garretor.conveniencecardriver.views.multiple_images_selector.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个图片目录及其中的图片
 */
public class FolderItem {
    public String name;
    public String path;
    public List<ImageItem> mImages = new ArrayList<ImageItem>();

    public FolderItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public void addImageItem(ImageItem imageItem) {
        mImages.add(imageItem);
    }
}
