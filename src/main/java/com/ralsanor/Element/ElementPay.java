/*
 * One payment option as a Serializable record of id, type, amount, name, date, payment method,
 * days, rate and class id, all fixed by the constructor. Amount, days and rate are Strings, so
 * callers parse them before any arithmetic.
 */
package com.ralsanor.Element;

import java.io.Serializable;

public class ElementPay implements Serializable {
    private int id;
    private String type;
    private String amount;
    private String name;
    private String datechanged;
    private String PaymentMethod;
    private String days;
    private String rateAmount;
    private String classId;

    /**
     * Nine positional arguments, eight of them Strings, so swapping amount and rateAmount would
     * still compile; callers must keep this order.
     */
    public ElementPay(int id, String type, String amount, String name, String datechanged, String PaymentMethod, String days, String rateAmount, String classId) {
        this.id = id;
        this.type = type;
        this.amount = amount;
        this.name = name;
        this.datechanged = datechanged;
        this.PaymentMethod = PaymentMethod;
        this.days = days;
        this.rateAmount = rateAmount;
        this.classId = classId;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getDays() {
        return days;
    }

    public String getClassId() {
        return classId;
    }
}
