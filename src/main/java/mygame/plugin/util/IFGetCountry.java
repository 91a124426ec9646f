package mygame.plugin.util;

/**
 * Answers of DeviceUtil; Unity's C# side implements it.
 */
public interface IFGetCountry {
    /**
     * Also carries the advertising id, not only a country code, and may be called off the main
     * thread.
     */
    void ongetCountry(String code);
}
