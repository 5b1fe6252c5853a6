package com.zenmeren.iproma.webservice.base;

/**
 * Interface for service responses
 */
public interface IServiceResponse<T extends BaseResponse> {

  /**
   * Delivers a parsed response; the call id lets one listener tell apart several requests it has
   * started.
   */
  void onCallObtained(String serviceCallId, T serviceResponse);

}
