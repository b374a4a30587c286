// A small stand-in for RxTool (com.vondear.rxtool) written for this project, not the real library.
package com.vondear.rxtool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RxFileTool {

    /**
     * Deletes a file. True when it is gone afterwards (a missing file counts); a directory is
     * not deleted.
     */
    public static boolean deleteFile(String srcFilePath) {
        return srcFilePath != null && deleteFile(new File(srcFilePath));
    }

    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    /**
     * True when the directory exists afterwards.
     */
    public static boolean createOrExistsDir(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File file = new File(dirPath);
        return file.exists() ? file.isDirectory() : file.mkdirs();
    }

    /**
     * Size in bytes of a file, or of everything under a directory; 0 when it does not exist.
     */
    public static long getFileAllSize(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileAllSize(child.getPath());
            }
        }
        return size;
    }

    /**
     * Deletes everything inside the directory and keeps the directory. True when all is deleted
     * (or the directory does not exist).
     */
    public static boolean cleanCustomCache(String dirPath) {
        return deleteFilesInDir(new File(dirPath));
    }

    private static boolean deleteFilesInDir(File dir) {
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete()) {
                        return false;
                    }
                } else if (!deleteFilesInDir(file) || !file.delete()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static List<File> listFilesInDir(String dirPath, boolean isRecursive) {
        return listFilesInDir(new File(dirPath), isRecursive);
    }

    /**
     * The files and directories in dir (and below, when recursive); null when dir is not a
     * directory.
     */
    public static List<File> listFilesInDir(File dir, boolean isRecursive) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                list.add(file);
                if (isRecursive && file.isDirectory()) {
                    list.addAll(listFilesInDir(file, true));
                }
            }
        }
        return list;
    }

    /**
     * The files in the directory whose names end with suffix (case ignored); null when it is not
     * a directory.
     */
    public static List<File> listFilesInDirWithFilter(String dirPath, String suffix, boolean isRecursive) {
        List<File> all = listFilesInDir(dirPath == null ? null : new File(dirPath), isRecursive);
        if (all == null) {
            return null;
        }
        List<File> list = new ArrayList<>();
        for (File file : all) {
            if (file.getName().toUpperCase().endsWith(suffix.toUpperCase())) {
                list.add(file);
            }
        }
        return list;
    }
}
