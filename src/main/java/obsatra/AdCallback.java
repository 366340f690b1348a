package obsatra;

/**
 * Told by AdManager when its start or exit ad is done with.
 */
public abstract interface AdCallback
{
  public abstract void startMainApp();

  public abstract void exitMainApp();
}
