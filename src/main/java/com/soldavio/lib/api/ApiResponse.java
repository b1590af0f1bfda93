package com.soldavio.lib.api;

/**
 * Status and body of one request; statusCode is -1 and body null when no answer came.
 */
public final class ApiResponse
{
	/**
	 * Callers check for 200, so -1 never counts as success.
	 */
	public int statusCode = -1;
	public String body;
}
