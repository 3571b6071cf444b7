/*
 * Provides file helpers for the app's storage: recursive delete, per-user card group paths under a
 * shared group directory, UTF-8 text files, PNG saving, and zip packing and unpacking. zip, unzip
 * and readFromFile share one private copy loop; zip walks directories recursively, while unzip
 * recreates the entry paths under a destination. Card group paths combine the StorageUtils group
 * directory with a name built from the user's object id and the group id. Every stream opened here
 * is closed in a finally block.
 */
package com.mibenia.duang.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.mibenia.duang.bean.MemoUserBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * Returns false for a null path instead of throwing.
     */
    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 删除文件或整个目录
     */
    public static void delete(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    public static void deleteDirectory(String path) {
        delete(path);
    }

    /**
     * Children are deleted before their parent because a directory must be empty to be removed;
     * listFiles returns null for plain files, which ends the recursion. Failed deletes are
     * ignored.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 卡组目录，如 .../group/{objectId}_{groupId}
     */
    public static String getCardGroupPath(Context context, MemoUserBean user, long groupId) {
        // Creates the directory so callers can write into it at once; a null user gives a name of
        // just the group id, so group 7 becomes "7", otherwise "objectId_7".
        File dir = new File(StorageUtils.getDirPath(context, "group"), getCardGroupName(user, groupId));
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Same name with .zip appended, as a sibling of the card group directory; nothing is created
     * on disk.
     */
    public static String getCardGroupZipPath(Context context, MemoUserBean user, long groupId) {
        return new File(StorageUtils.getDirPath(context, "group"), getCardGroupName(user, groupId) + ".zip").getPath();
    }

    /**
     * Builds a path only; no file or directory is created.
     */
    public static String getCardGroupTempPath(Context context, String tempName) {
        return new File(StorageUtils.getDirPath(context, "group"), tempName).getPath();
    }

    private static String getCardGroupName(MemoUserBean user, long groupId) {
        return user == null ? String.valueOf(groupId) : user.getObjectId() + "_" + groupId;
    }

    public static void writeToFile(String content, String dir, String fileName) throws IOException {
        // Creates missing directories, then overwrites any existing file with the UTF-8 bytes of
        // content.
        new File(dir).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8, matching writeToFile.
     */
    public static String readFromFile(String dir, String fileName) throws IOException {
        InputStream in = new FileInputStream(new File(dir, fileName));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void renameFile(File file, String newName) throws IOException {
        // Renames within the same parent directory; renameTo returns false rather than throwing,
        // so a failure is turned into an IOException.
        if (!file.renameTo(new File(file.getParentFile(), newName))) {
            throw new IOException("rename failed: " + file);
        }
    }

    /**
     * 保存为png，返回文件路径
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) throws IOException {
        // dir must already exist, since it is not created here; the file name is img_ plus the
        // current time in milliseconds.
        File file = new File(dir, "img_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    /**
     * 压缩文件或目录（目录内的文件以相对路径存入，不含目录本身）
     */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        // Files inside a directory source are stored relative to it, with no top-level folder; a
        // single file becomes one entry under its own name.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            if (src.isDirectory()) {
                File[] children = src.listFiles();
                if (children != null) {
                    for (File child : children) {
                        zipFile(out, child, "");
                    }
                }
            } else {
                zipFile(out, src, "");
            }
        } finally {
            out.close();
        }
    }

    /**
     * Builds entry names from parent prefixes with "/" separators, such as sub/a.txt; only files
     * get entries, so empty directories are not stored.
     */
    private static void zipFile(ZipOutputStream out, File file, String parent) throws IOException {
        String name = parent + file.getName();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipFile(out, child, name + "/");
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        // The trailing separator keeps the prefix check from accepting siblings that merely share
        // the start of the name, such as a folder dest2 next to dest.
        String destCanonical = dest.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // 防止条目名带 ../ 写到目标目录之外
                if (!file.getCanonicalPath().startsWith(destCanonical)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created because an entry's directory may not have its own
                // entry or may come later; existing files are overwritten.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes just this entry's bytes.
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1; it closes neither stream and leaves that to the
     * callers.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
