/*
 * Package-private interface with no members, so implementing it adds no methods.
 */
package com.cynedex.wydsf;

interface InitService {
}
