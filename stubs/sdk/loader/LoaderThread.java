// Stand-in for an outside page/ad SDK (sdk.loader), which is not part of this project: the
// thread that ends a shown PageLoader page after its time or a key.
package sdk.loader;

public final class LoaderThread extends Thread {

    private final PageLoader loader;

    public LoaderThread(PageLoader loader) {
        this.loader = loader;
    }

    public void run() {
        while (!loader.closed
                && System.currentTimeMillis() - loader.startTime < PageLoader.SHOW_TIME) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                break;
            }
        }
        loader.finish();
    }
}
