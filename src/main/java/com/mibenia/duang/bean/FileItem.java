/*
 * Describes one backup file in a list with its id, display name, size and time added, all set once
 * by the constructor.
 */
package com.mibenia.duang.bean;

/**
 * 备份文件夹里的单份备份文件实体
 */
public class FileItem {
    public long id;//与同一用户在服务器上的版本id对应
    public String displayName;//天墨手机备份文件#YYYY/MM/DD-版本号
    public long size;
    public long dateAdded;

    public FileItem(long id, String displayName, long size, long dateAdded) {
        this.id = id;
        this.displayName = displayName;
        this.size = size;
        this.dateAdded = dateAdded;
    }


}
