/*
 * Tells pictures and videos apart by the lowercased extension, which must end the path.
 */
package com.wc.wzl.util;

public class FileTypeUtil {

    public static boolean isImageType(String path) {
        return path.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)");
    }

    public static boolean isVideoType(String path) {
        return path.toLowerCase().matches(".*\\.(mp4|3gp|mkv|webm|mov|avi)");
    }
}
