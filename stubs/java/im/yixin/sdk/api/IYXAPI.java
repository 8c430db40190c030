// Stand-in for im.yixin.sdk.api.IYXAPI (Yixin SDK; the service is not rebuilt).
package im.yixin.sdk.api;

public interface IYXAPI {
	boolean registerApp();

	boolean isYXAppInstalled();
}
