/*
 * Wraps the platform's default X.509 trust manager, looked up once per instance, and hands each
 * check and the issuer list to it unchanged.
 */
package com.drateno.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for https requests that checks every certificate chain against the platform's
 * trusted authorities.
 */
public class TrustAllManager implements X509TrustManager {

	private final X509TrustManager platform;

	public TrustAllManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null key store makes the factory load the system's default trusted certificates; the
		// constructor throws when the default algorithm can't be set up.
		factory.init((KeyStore) null);
		platform = (X509TrustManager) factory.getTrustManagers()[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}
}
