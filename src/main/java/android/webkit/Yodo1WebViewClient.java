package android.webkit;

/**
 * The SDK's web page client, the base of the authorization screen's client, which handles the
 * page events itself.
 */
public class Yodo1WebViewClient extends WebViewClient {
}
