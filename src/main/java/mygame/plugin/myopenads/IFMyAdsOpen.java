package mygame.plugin.myopenads;

/**
 * Callbacks of MyAdsOpen; Unity's C# side implements them.
 */
public interface IFMyAdsOpen {
	/**
	 * Every callback returns void, so C# cannot answer through them.
	 */
	void onLoaded();
	void onLoadFail(String err);
	void onStart();
	void onClose();
}
