package com.rendaro.netdoctor.data;

import com.rendaro.netdoctor.item.LocalPhotoItem;

import java.util.ArrayList;

/**
 * Hands the photos picked in the selector to the screen that opened it. The selector refills the
 * list; the opening screen reads it when the selector returns RESULT_OK.
 */
public class PhotoSelectModel {

    private static final PhotoSelectModel instance = new PhotoSelectModel();

    private final ArrayList<LocalPhotoItem> selectPhotoList = new ArrayList<LocalPhotoItem>();

    public static PhotoSelectModel getInstance() {
        return instance;
    }

    public ArrayList<LocalPhotoItem> getSelectPhotoList() {
        return selectPhotoList;
    }
}
