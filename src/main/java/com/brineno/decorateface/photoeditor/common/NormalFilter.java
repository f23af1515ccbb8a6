package com.brineno.decorateface.photoeditor.common;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The plain filter: it shows the photo as it is.
 */
public class NormalFilter extends GPUImageFilter {
}
