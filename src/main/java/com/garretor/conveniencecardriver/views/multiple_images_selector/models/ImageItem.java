/*
 * Holds one image path in a public mutable field.
 */
package com.garretor.conveniencecardriver.views.multiple_images_selector.models;

/**
 * 一张图片（绝对路径）
 */
public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
