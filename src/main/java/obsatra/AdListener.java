/*
 * Callbacks that Advertisements makes: onAdReady when an ad is stored, onAdError with a status
 * code such as SKIP_CODE or CLICK_CODE.
 */
package obsatra;

public abstract interface AdListener
{
  public abstract void onAdReady();

  public abstract void onAdError(int code);
}
