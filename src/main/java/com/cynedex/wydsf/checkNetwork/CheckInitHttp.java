/*
 * Declares an empty class with no fields or methods.
 */
package com.cynedex.wydsf.checkNetwork;

public class CheckInitHttp
{
}
