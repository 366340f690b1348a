package unnamed;

import java.util.Vector;

/**
 * Callback from AdView for the start and exit ads.
 */
public abstract interface AdListener
{
  public abstract void onAdsReceived(Vector adsData);

  public abstract void onTimeout(int responseCode);
}
