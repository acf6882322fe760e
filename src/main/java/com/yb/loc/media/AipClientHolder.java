package com.yb.loc.media;

public class AipClientHolder {
	private static AipClientHolder instance;
	private com.baidu.aip.e.a aipClient;
	private com.baidu.aip.f.a aipSecondClient;

	public static AipClientHolder getInstance() {
		if(null == instance) {
			instance = new AipClientHolder();
		}
		return instance;
	}
	
	public com.baidu.aip.e.a getAipClient() {
		if(null == aipClient) {
			aipClient = new com.baidu.aip.e.a("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY");
			aipClient.a(2000);
			aipClient.b(60000);
		}
		return aipClient;
	}

	public com.baidu.aip.f.a getAipSecondClient() {
		if(null == aipSecondClient) {
			aipSecondClient = new com.baidu.aip.f.a("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY");
			aipSecondClient.a(2000);
			aipSecondClient.b(60000);
		}
		return aipSecondClient;
	}
}
