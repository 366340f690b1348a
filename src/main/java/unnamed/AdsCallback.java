package unnamed;

import java.util.Vector;

/**
 * Callback from AdManager: the ad's elements, or an error code (-2 for a network failure).
 */
public abstract interface AdsCallback
{
  public abstract void onAdsReceived(Vector adsVector);

  public abstract void onAdsError(int ec);
}
