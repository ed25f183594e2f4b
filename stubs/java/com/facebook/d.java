/*
 * Stand-in for the Facebook SDK's access token tracker (com.facebook.d as the app calls it), which
 * no registry serves here: a subclass is told of a change of the current token through a(old, new).
 */
package com.facebook;

public abstract class d {
    protected abstract void a(a_2 oldAccessToken, a_2 currentAccessToken);
}
