/*
 * Maps a URL's file extension, compared case-insensitively, to a numeric media code.
 */
package com.altetec.dialer.callsplash.colorphone.media;

import android.text.TextUtils;

public class UrlMediaTypeHelper {
    public static int getSubTypeFromUrl(String url){
        // 10: static image, 9: mp4 video, 8: gif, -1: unsupported
        int type = 10;
        // A null or empty URL skips the checks and returns 10.
        if (!TextUtils.isEmpty(url)){

            // The suffix is the text after the last dot, so "a/b.MP4" gives "MP4" and 9; with no
            // dot, lastIndexOf is -1 and the whole URL is compared, so "a/b" gives -1, as does
            // "x.mp4?t=1".
            String suffix = url.substring(url.lastIndexOf(".")+1);
            if (suffix.equalsIgnoreCase("mp4")){
                type = 9;
            } else if (suffix.equalsIgnoreCase("gif")){
                type = 8;
            } else if (suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("jpg")
                    || suffix.equalsIgnoreCase("jpeg")){
                type = 10;
            } else {
                type = -1;
            }
        }
        return type;
    }
}
