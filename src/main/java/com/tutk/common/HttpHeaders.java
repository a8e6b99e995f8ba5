/*
 * Holds the Authorization header name and a default Basic-scheme value.
 */
package com.tutk.common;

public class HttpHeaders {

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String DEFAULT_AUTHORIZATION_DATA = "Basic YWRtaW46YWRtaW4=";

}
