/*
 * Serializable description of one purchase, filled in by the game through setters. Only
 * access_token has a getter. PayManager turns the whole object into a map by serializing it with
 * Gson, so each field becomes a request parameter under its own field name, and renaming a field
 * renames that parameter. The int fields always go out as numbers, 0 when unset. String fields
 * left null are omitted, because Gson skips nulls by default.
 */
package com.velvonex.core.common.bean;

import java.io.Serializable;

/**
 * One purchase; its fields travel as they are named to the payment page and the order request.
 */
public class PayInfo implements Serializable {

    private String out_trade_no;
    private int total_charge;
    /**
     * Read by UnionSDK.pay for the anti-addiction check before the payment screen opens.
     */
    private String access_token;
    private String async_callback_url;
    private String product_id;
    private String product_name;
    private int product_amount;
    private String product_desc;
    private int rate;
    private String role_id;
    private String role_name;
    private String server_id;
    private String extend;
    private String currency_code;
    /**
     * PayManager.pay replaces this value in the order parameters with its own type argument.
     */
    private int pay_type;
    private String union_extend;

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setTotal_charge(int total_charge) {
        this.total_charge = total_charge;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setAsync_callback_url(String async_callback_url) {
        this.async_callback_url = async_callback_url;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_amount(int product_amount) {
        this.product_amount = product_amount;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public void setUnion_extend(String union_extend) {
        this.union_extend = union_extend;
    }
}
