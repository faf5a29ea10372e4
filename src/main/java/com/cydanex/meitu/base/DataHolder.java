package com.cydanex.meitu.base;

import com.cydanex.meitu.model.PhotoBean;

import java.util.ArrayList;

/**
 * Hands the photo list between the multi-choice screen and its preview, which is too large for an Intent.
 */
public class DataHolder {
    private static ArrayList<PhotoBean> photoData;

    public static void setPhotoData(ArrayList<PhotoBean> data) {
        photoData = data;
    }

    public static ArrayList<PhotoBean> getPhotoData() {
        return photoData;
    }

    public static boolean hasPhotoData() {
        return photoData != null;
    }

    public static void clearPhotoData() {
        photoData = null;
    }
}
