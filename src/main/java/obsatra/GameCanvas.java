/*
 * Full-screen MIDP canvas that drives the Advertisements singleton and passes itself as both the
 * repaint target and the AdListener. paint clears to white and then either draws the banners, when
 * showingGame is false, or switches the ads to full-screen mode and draws the full-screen ad;
 * every key and pointer press is forwarded.
 */
package obsatra;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements AdListener
{
  private Advertisements ads;
  private boolean showingGame = true;

  public GameCanvas()
  {
    setFullScreenMode(true);
    ads = Advertisements.getInstance(SMMidlet.midlet, getWidth(), getHeight(), this, this, "RiBd/J2me/Game/NinjaFruitCutter");
  }

  protected final void paint(Graphics g)
  {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (!showingGame) {
      ads.paintAds(g, 0, 0);
      return;
    }
    ads.setShowFullScreen(true);
    ads.paintFullScreenAd(g);
  }

  protected final void keyPressed(int keyCode)
  {
    switch (keyCode) {
      case -5:
        if (!showingGame)
        {
          showingGame = true;
        }

        break;
    }
    ads.handleKey(keyCode);
    repaint();
  }

  protected final void pointerPressed(int x, int y)
  {
    ads.handlePointerPressed(x, y);
  }

  public final void onAdError(int ec) {
    repaint();
    // serviceRepaints forces the pending repaint before returning, so a skip or click shows at
    // once.
    serviceRepaints();
  }

  public final void onAdReady()
  {
  }
}
