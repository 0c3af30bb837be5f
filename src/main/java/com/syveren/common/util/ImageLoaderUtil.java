package com.syveren.common.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syveren.common.R;

/**
 * Universal Image Loader display options.
 */
public class ImageLoaderUtil {

    /**
     * For avatars: the default portrait while loading, for no URL and on failure.
     */
    public static DisplayImageOptions getPortraitImageOption() {
        // A new options object is built on each call. Images are cached in memory and on disk.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.common_ic_portrait)
                .showImageForEmptyUri(R.drawable.common_ic_portrait)
                .showImageOnFail(R.drawable.common_ic_portrait)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
