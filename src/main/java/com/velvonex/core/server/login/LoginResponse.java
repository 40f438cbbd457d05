/*
 * Result of a successful login as handed to the game: the union account name and an authorization
 * code, each with a getter and setter.
 */
package com.velvonex.core.server.login;

public class LoginResponse {

    private String unionUserAccount;
    private String authorizeCode;

    public String getUnionUserAccount() {
        return unionUserAccount;
    }

    public void setUnionUserAccount(String unionUserAccount) {
        this.unionUserAccount = unionUserAccount;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }
}
