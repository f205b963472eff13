/*
 * Runnable that selects the media router's default route on the play activity, which it reaches
 * through the owning MediaRouteCallback.
 */
package mobi.mivino.vega.activity;

class ImageRouteSelectRunnable implements Runnable {
   final MediaRouteCallback owner;

   ImageRouteSelectRunnable(MediaRouteCallback owner) {
      this.owner = owner;
   }

   public void run() {
      this.owner.activity.mediaRouter.selectRoute(this.owner.activity.mediaRouter.getDefaultRoute());
   }
}
