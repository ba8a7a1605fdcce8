/*
 * Plain holder for a payment's date, fiscal code, access code and amount.
 */
package com.gallelor.sanitap.support.db;

import java.util.Date;

public class Payment {
    public Date date;
    public String fiscalCode;
    public String accessCode;
    public double amount;
}
