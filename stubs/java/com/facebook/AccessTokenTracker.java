/*
 * Stand-in for the Facebook SDK's access token tracker, which no registry serves here: a subclass
 * is told of a change of the current token through onCurrentAccessTokenChanged(old, new).
 */
package com.facebook;

public abstract class AccessTokenTracker {
    /**
     * Never called here; the SDK calls it when the current token changes.
     */
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
