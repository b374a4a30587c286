// A small stand-in for RxTool (com.vondear.rxtool) written for this project, not the real library.
package com.vondear.rxtool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class RxZipTool {
    private static final int BUFFER_SIZE = 1024;

    /**
     * Zips the files (directories with everything inside them) into one archive at zipFilePath.
     */
    public static boolean zipFiles(Collection<File> resFiles, String zipFilePath) throws IOException {
        if (resFiles == null || zipFilePath == null) {
            return false;
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            for (File resFile : resFiles) {
                if (!zipFile(resFile, "", zos)) {
                    return false;
                }
            }
            zos.finish();
            return true;
        }
    }

    private static boolean zipFile(File resFile, String rootPath, ZipOutputStream zos) throws IOException {
        rootPath = rootPath + (rootPath.isEmpty() ? "" : File.separator) + resFile.getName();
        if (resFile.isDirectory()) {
            File[] fileList = resFile.listFiles();
            if (fileList == null || fileList.length == 0) {
                zos.putNextEntry(new ZipEntry(rootPath + '/'));
                zos.closeEntry();
            } else {
                for (File file : fileList) {
                    if (!zipFile(file, rootPath, zos)) {
                        return false;
                    }
                }
            }
        } else {
            try (InputStream is = new BufferedInputStream(new FileInputStream(resFile))) {
                zos.putNextEntry(new ZipEntry(rootPath));
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
            }
        }
        return true;
    }
}
