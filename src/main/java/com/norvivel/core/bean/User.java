/*
 * Holds a user's account and profile data on top of Entity's id and cache key, plus points and two
 * booleans, remember-me and open ID. Most text getters return "" in place of any value
 * StringUtils.isEmpty flags, so views can show them directly. username and password come back
 * exactly as stored.
 */
package com.norvivel.core.bean;

import com.norvivel.core.utils.StringUtils;

public class User extends Entity {

    private String username;
    private String password;
    private String realName;
    private int point;
    private String sex;
    private String portraitUrl;
    private String signature;
    private String province;
    private String city;
    private String nickname;
    private String email;
    private boolean rememberMe;
    private boolean openId;

    public String getCity() {
        // An unset city and an empty one both come back as "", so callers cannot tell them apart
        // through this getter.
        if (StringUtils.isEmpty(city)) return "";
        return city;
    }

    public String getEmail() {
        if (StringUtils.isEmpty(email)) return "";
        return email;
    }

    public String getNickname() {
        if (StringUtils.isEmpty(nickname)) return "";
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public int getPoint() {
        return point;
    }

    public String getPortraitUrl() {
        if (StringUtils.isEmpty(portraitUrl)) return "";
        return portraitUrl;
    }

    public String getProvince() {
        if (StringUtils.isEmpty(province)) return "";
        return province;
    }

    public String getRealName() {
        if (StringUtils.isEmpty(realName)) return "";
        return realName;
    }

    public String getSex() {
        if (StringUtils.isEmpty(sex)) return "";
        return sex;
    }

    public String getSignature() {
        if (StringUtils.isEmpty(signature)) return "";
        return signature;
    }

    public String getUsername() {
        return username;
    }

    public boolean isOpenID() {
        return openId;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The field is openId, but its accessors are spelled isOpenID and setIsOpenID, so code that
     * looks them up by name must use these exact spellings.
     */
    public void setIsOpenID(boolean isOpenID) {
        openId = isOpenID;
    }

    public void setIsRememberMe(boolean isRememberMe) {
        rememberMe = isRememberMe;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Reads the raw fields, not the getters, so a null field prints as null here rather than
        // the "" its getter gives. Nickname, email and the open ID flag are not included.
        final StringBuilder sb = new StringBuilder("User{");
        sb.append("username='").append(username).append('\'');
        sb.append(", password='").append(password).append('\'');
        sb.append(", realName='").append(realName).append('\'');
        sb.append(", point=").append(point);
        sb.append(", sex='").append(sex).append('\'');
        sb.append(", portrait='").append(portraitUrl).append('\'');
        sb.append(", signature='").append(signature).append('\'');
        sb.append(", province='").append(province).append('\'');
        sb.append(", city='").append(city).append('\'');
        sb.append(", isRememberMe=").append(rememberMe);
        sb.append('}');
        return sb.toString();
    }
}
