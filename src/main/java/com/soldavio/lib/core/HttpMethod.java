/*
 * HTTP verbs whose names are passed to ApiRequest.send, as in "POST".
 */
package com.soldavio.lib.core;

public enum HttpMethod
{
	GET,POST;
}
