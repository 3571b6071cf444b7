/*
 * Plain holder for a QQ user's nickname, gender, province, city and year, all as public strings.
 */
package com.mibenia.duang.bean;

public class QQUserInfo {

    public String nickname;
    public String gender;
    public String province;
    public String city;
    public String year;

}
