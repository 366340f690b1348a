/*
 * Runnable that Advertisements.scheduleReload runs on its own thread to fetch the next full-screen
 * ad. After an optional sleep it asks the AdManager when the IOF value equals serverYes, ignoring
 * case, and otherwise starts an InternalFullScreenTask thread.
 */
package obsatra;

final class AdLoadTask
  implements Runnable
{
  private final Advertisements owner;
  private final boolean delayFirst;
  private final int delayMillis;

  AdLoadTask(Advertisements owner, boolean delayFirst, int delayMillis)
  {
    this.owner = owner;
    this.delayFirst = delayFirst;
    this.delayMillis = delayMillis;
  }

  public final void run()
  {
    if (this.delayFirst)
      try {
        // An interrupted sleep is only logged, and the request then goes ahead early.
        Thread.sleep(this.delayMillis);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    if (Advertisements.getIofValue(this.owner).equalsIgnoreCase(Advertisements.getServerYes(this.owner))) {
      System.out.println("Get Full Screen add from server");

      Advertisements.getAdLoader(this.owner).requestAd(true);
    }
    else {
      Advertisements.startReloadThread(this.owner);
    }
  }
}
