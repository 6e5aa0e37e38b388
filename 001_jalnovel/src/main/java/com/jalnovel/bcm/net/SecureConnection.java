package com.jalnovel.bcm.net;

import com.jalnovel.bcm.log.Log;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SecureConnection {
	/**
	 * Makes every later HttpsURLConnection accept any server certificate and host name.
	 */
	public static void disable_certificate_validation() {
		TrustManager[] trust_all = new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
			public void checkClientTrusted(X509Certificate[] certs, String auth_type) {
			}
			public void checkServerTrusted(X509Certificate[] certs, String auth_type) {
			}
		} };
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trust_all, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
		} catch(Exception e) {
			Log.log(e);
		}
	}
}
