/*
 * Serializable user record set from the game's login response. It has only setters, so its
 * access_token and union_user_id leave the object only through serialization.
 */
package com.velvonex.core.common.bean;

import java.io.Serializable;

/**
 * The logged-in user as the game's login response names it; the payment page reads it as JSON.
 */
public class UnionUserInfo implements Serializable {

    private String access_token;
    private String union_user_id;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }
}
