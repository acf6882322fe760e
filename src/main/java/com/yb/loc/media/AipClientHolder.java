/*
 * Keeps one process-wide holder that builds an image-classification client and an OCR client the
 * first time each is requested. Each client gets fixed credential strings, a 2,000 ms connection
 * timeout and a 60,000 ms socket timeout, and the same instance is returned on every later call.
 */
package com.yb.loc.media;

public class AipClientHolder {
	private static AipClientHolder instance;
	private com.baidu.aip.imageclassify.AipImageClassify aipClient;
	private com.baidu.aip.ocr.AipOcr aipSecondClient;

	public static AipClientHolder getInstance() {
		if(null == instance) {
			instance = new AipClientHolder();
		}
		return instance;
	}
	
	/**
	 * Once built, the client is reused as is, so these timeouts apply to every caller that shares
	 * it.
	 */
	public com.baidu.aip.imageclassify.AipImageClassify getAipClient() {
		if(null == aipClient) {
			aipClient = new com.baidu.aip.imageclassify.AipImageClassify("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY");
			aipClient.setConnectionTimeoutInMillis(2000);
			aipClient.setSocketTimeoutInMillis(60000);
		}
		return aipClient;
	}

	public com.baidu.aip.ocr.AipOcr getAipSecondClient() {
		if(null == aipSecondClient) {
			aipSecondClient = new com.baidu.aip.ocr.AipOcr("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY");
			aipSecondClient.setConnectionTimeoutInMillis(2000);
			aipSecondClient.setSocketTimeoutInMillis(60000);
		}
		return aipSecondClient;
	}
}
