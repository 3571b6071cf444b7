package com.mibenia.duang.bean;

/**
 * 备份文件
 * 备份文件定义：
 * 1.本地备份文件夹/TianMo文件夹下，用于对用户的天墨数据进行备份；
 * 2：云端user表，用于记录用户ID及vip等级
 * 3:云端userfile表，用于对备份过的用户记录文件
 * 4：云端备份文件，记录用户上传的备份文件
 */
public class LocalFileBackUp {
    /**
     * The # separator is required so the date and version can be split apart.
     */
    public String fileName;//备份文件的文件名，强制以#隔开日期与版本号
    public String filePath;

}
