/*
 * Declares an empty public class with no fields or methods.
 */
package com.norvinor.website.util.HTTP;

public class HttpReserved {}
