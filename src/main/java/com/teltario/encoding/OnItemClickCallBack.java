/*
 * Receives the preview item the user picked from the dialog list.
 */
package com.teltario.encoding;

public interface OnItemClickCallBack {
    public void onItemClick(EncodingPreviewItem item);
}
