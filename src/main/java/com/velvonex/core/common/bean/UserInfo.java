/*
 * Mutable, serializable carrier for what the account screens collect: account, password, new
 * password, phone number, verification code and event name. Each AccountManager request reads only
 * the fields it needs, so the others can stay at their defaults.
 */
package com.velvonex.core.common.bean;

import java.io.Serializable;

/**
 * Account data a screen hands to AccountManager. Text fields start empty, never null.
 */
public class UserInfo implements Serializable {

    private String userAccount = "";
    /**
     * When this equals AccountManager's masked value, login uses the password stored for the
     * account instead.
     */
    private String password = "";
    private String newPassword = "";
    private String telNum = "";
    private String verifyCode = "";
    /**
     * Sent as union_event with verification-code requests.
     */
    private String unionEvent = "";

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getUnionEvent() {
        return unionEvent;
    }

    public void setUnionEvent(String unionEvent) {
        this.unionEvent = unionEvent;
    }
}
