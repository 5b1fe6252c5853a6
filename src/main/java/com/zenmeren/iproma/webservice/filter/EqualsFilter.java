/*
 * Creates an "eq" Filter whose value is the String.valueOf text of any object, with integer
 * conversion on unless switched off.
 */
package com.zenmeren.iproma.webservice.filter;

public class EqualsFilter extends Filter {
    public EqualsFilter(String fieldName, Object value, boolean omitIntegerConversion) {
        super(fieldName, String.valueOf(value), "eq");
        setOmitIntegerValueConversion(omitIntegerConversion);
    }

    public EqualsFilter(String fieldName, Object value) {
        this(fieldName, value, false);
    }
}
