package com.valvatec.modules.ftp.utils;

import java.io.File;

/**
 * Path helpers of the FTP module.
 */
public class FileUtils {

    /**
     * The folder part of a path, without its trailing separator: "/a/b/c.jpg" gives "/a/b", a bare
     * name gives "".
     */
    public static String getFolderName(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return filePath;
        }
        int position = filePath.lastIndexOf(File.separator);
        return position == -1 ? "" : filePath.substring(0, position);
    }

    /**
     * The name after the last separator: "/a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return filePath;
        }
        int position = filePath.lastIndexOf(File.separator);
        return position == -1 ? filePath : filePath.substring(position + 1);
    }
}
