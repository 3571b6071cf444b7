/*
 * Bmob record for a published card template: author, sample image URL, template JSON, price, buyer
 * count, size and review status, all as public fields.
 */
package com.mibenia.duang.bean;

import cn.bmob.v3.BmobObject;

public class CardTemplateBean extends BmobObject {

    public MemoUserBean author;//发布者id
    public String designImageUrl;//样稿
    public String templateJson;//模板
    public int price;//定价
    public int usersNum;//已购用户数量
    public int width;
    public int height;
    public int status;//0:审核中/1:审核通过/2:审核未通过/3:审核后已下架
}
