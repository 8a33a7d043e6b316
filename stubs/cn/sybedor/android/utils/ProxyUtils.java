// Stand-in for the cloud-storage SDK's ProxyUtils (cn.sybedor.android.utils), the part of that partly vendored SDK
// that is not in the tree: the HTTP proxy this process is set to use (the http.proxyHost/http.proxyPort properties,
// which Android fills from the system proxy), or null for a direct connection.
package cn.sybedor.android.utils;

import org.apache.http.HttpHost;

public class ProxyUtils {

    public static HttpHost getCurrentProxy() {
        String host = System.getProperty("http.proxyHost");
        if (host == null || host.isEmpty()) {
            return null;
        }
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException ignored) {
            // keep the default port
        }
        return new HttpHost(host, port);
    }
}
