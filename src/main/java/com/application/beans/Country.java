package com.application.beans;

/**
 * A country the phone-number field can show: its ISO code and its dialling code.
 */
public class Country {

    public String ISO_CODES = "";
    public String COUNTRY_CODE = "";

    public String getISO_CODES() {
        return ISO_CODES;
    }

    public String getCOUNTRY_CODE() {
        return COUNTRY_CODE;
    }
}
