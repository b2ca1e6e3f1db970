/*
 * Holds the application key and numeric application ID as shared static constants.
 */
package com.nd.complatform.example.constant;

public class Constant {

    public final static String appKEY_91Bean = "YOUR_APP_KEY";
    public final static int appID_91Bean = 0;
}
