package com.weltetia.common.image;

/**
 * What an ImageFetcher gives for a url; the toolkit's default fetcher gives none.
 */
public class ImageResult {
}
