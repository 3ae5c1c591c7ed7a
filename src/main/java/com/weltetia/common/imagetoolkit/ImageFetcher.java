/*
 * Contract that fetches the image at a URL as an ImageResult.
 */
package com.weltetia.common.imagetoolkit;

import com.weltetia.common.image.ImageResult;

public interface ImageFetcher {
    ImageResult fetch(String url, boolean needBitmap);
}
