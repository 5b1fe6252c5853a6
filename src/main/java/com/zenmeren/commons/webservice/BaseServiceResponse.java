package com.zenmeren.commons.webservice;

/**
 * A response kept by BaseService as its last, cached response.
 */
public class BaseServiceResponse {
}
