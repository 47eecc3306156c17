/*
 * Spring request factory that changes only HTTPS connections before the base class prepares them.
 * Each HTTPS connection gets a new TLS context whose trust manager accepts any server certificate
 * chain, and a hostname verifier that accepts any name. Plain HTTP connections pass straight to
 * the base class.
 */
package atlas.cloud.encrypt.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * https请求工厂：不校验服务端证书和主机名
 */
public class HttpsClientRequestFactory extends SimpleClientHttpRequestFactory {

    @Override
    protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            // A new SSLContext is built for every connection rather than shared across requests.
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered, and a null SecureRandom
                // lets the platform choose its default.
                sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // An empty issuer list means no accepted CA names are announced.
                        return new X509Certificate[0];
                    }
                }}, null);
                httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (Exception e) {
                // Wrapping the error in IOException matches the method's throws clause, so TLS
                // setup errors surface as request failures.
                throw new IOException(e);
            }
            httpsConnection.setHostnameVerifier((hostname, session) -> true);
        }
        // Runs for both HTTP and HTTPS, after any TLS settings have been applied.
        super.prepareConnection(connection, httpMethod);
    }
}
