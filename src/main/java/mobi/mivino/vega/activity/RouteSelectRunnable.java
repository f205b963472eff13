package mobi.mivino.vega.activity;

/**
 * <p>
 * The Class RouteSelectRunnable is used to revert invalid selections.
 */
class RouteSelectRunnable implements Runnable
{
	final SessionRouteCallback routeCallback;
	
	RouteSelectRunnable(SessionRouteCallback routeCallback)
	{
		this.routeCallback = routeCallback;
	}
	
	/**
	 * Selecting the default route undoes the route just chosen.
	 */
	public void run()
	{
		routeCallback.activity.mediaRouter.selectRoute(
				routeCallback.activity.mediaRouter.getDefaultRoute());
	}
}
