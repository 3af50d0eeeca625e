/*
 * Plain data holder for one order with public mutable fields and no behavior; prices are floats,
 * and the order times and status are kept as strings.
 */
package com.dalranix.core.dto;

public class OrderRecord {
    public int id;
    public String appkey;
    public String mobileCode;
    public String productName;
    public int count;
    public float totalPrice;
    public float price;
    public String user;
    public String qq;
    public String email;
    public String address;
    public String orderTime;
    public String dealTime;
    public String userNote;
    public String appNote;
    public int appVCode;
    public String orderStatus;
}
