/*
 * Plain holder for a medical report's date, access code and fiscal code.
 */
package com.gallelor.sanitap.support.db;

import java.util.Date;

public class MedicalReport {
    public Date date;
    public String accessCode;
    public String fiscalCode;
}
