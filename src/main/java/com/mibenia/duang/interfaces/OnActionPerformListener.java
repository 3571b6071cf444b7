package com.mibenia.duang.interfaces;

/**
 * For most actions value is empty. Action 5 passes a single String color.
 */
public interface OnActionPerformListener {

    /**
     * 格式改变事件监听接口
     * @param action action类
     * @param value 执行action操作需要的值
     */
    void onActionPerform(int action, Object... value);

}
