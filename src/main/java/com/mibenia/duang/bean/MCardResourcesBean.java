package com.mibenia.duang.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * Uploaded card resource pack; status uses the same review codes as CardTemplateBean.
 */
public class MCardResourcesBean extends BmobObject {
    public MemoUserBean memoUserBean;//上传者id
    public String description;//描述
    public String name;//资源名称
    public int price;//价格
    public String templateJson;//样板json
    public BmobFile resourcesFile;//资源文件压缩包
    public int totalCard;//总卡数
    public int status;//0:审核中/1:审核通过/2:审核未通过/3:审核后已下架
    public int usersNum;//已购用户数量
}
