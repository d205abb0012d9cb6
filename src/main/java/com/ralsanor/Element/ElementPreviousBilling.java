/*
 * Past payment built from transaction id, phone, paid and end dates, amount, state and an int
 * type. classType is not a constructor argument: it stays null until setClassType runs, so readers
 * of getClassType must allow for null.
 */
package com.ralsanor.Element;

public class ElementPreviousBilling {
    private int transId;
    private String mobile;
    private String datePaid;
    private String endDate;
    private String amount;
    private String tranState;
    private int type;
    private String classType;

    /**
     * Dates and amount are kept as the strings given, without parsing.
     */
    public ElementPreviousBilling(int transId, String mobile, String datePaid, String endDate, String amount, String tranState, int type) {
        this.transId = transId;
        this.mobile = mobile;
        this.datePaid = datePaid;
        this.endDate = endDate;
        this.amount = amount;
        this.tranState = tranState;
        this.type = type;
    }

    public String getDatePaid() {
        return datePaid;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }
}
