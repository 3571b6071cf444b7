/*
 * Static fields pass the drawing board's result image path and return state between screens.
 */
package com.mibenia.duang.bean;

public class DrawDataBean {

    public static String imagePath;//画板生成的图片路径
    public static String drawState;//判断从画图界面返回时，页面是编辑还是下载

}
