/*
 * Holds the profile fields that SaniTapDBHelper.getUser and setUser store.
 */
package com.gallelor.sanitap.support.db;

import android.graphics.Bitmap;

public class User {
    public String firstName;
    public String lastName;
    public String fiscalCode;
    public String email;
    public Bitmap profileImage;
}
