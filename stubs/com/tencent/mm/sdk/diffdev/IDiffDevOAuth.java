/* Stand-in for the WeChat SDK's IDiffDevOAuth (see DiffDevOAuthFactory). */
package com.tencent.mm.sdk.diffdev;

public interface IDiffDevOAuth {
    boolean auth(String appId, String scope, String nonce, String timestamp, String signature, String schemeData,
            OAuthListener listener);

    void stopAuth();

    void removeAllListeners();
}
