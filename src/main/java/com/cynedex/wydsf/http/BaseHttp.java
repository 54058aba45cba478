/*
 * Declares an empty class with no fields or methods.
 */
package com.cynedex.wydsf.http;

public class BaseHttp
{
}
