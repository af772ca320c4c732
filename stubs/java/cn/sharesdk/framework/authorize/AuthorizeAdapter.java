// Stand-in for ShareSDK's AuthorizeAdapter: the hook of its authorize page, which this host never shows.
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

    public void onCreate() {
    }

    public void hideShareSDKLogo() {
        // The stand-in shows no logo.
    }
}
