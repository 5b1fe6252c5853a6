/*
 * Response built directly from a success flag and a message, never from JSON, so parse is empty.
 */
package com.zenmeren.iproma.webservice.base;

import org.json.JSONException;

public class ErrorResponse extends BaseResponse {

    public ErrorResponse(boolean success, String errorMessage) {
        super(success, errorMessage);
    }

    @Override
    public void parse(Object object) throws JSONException {
    }
}
