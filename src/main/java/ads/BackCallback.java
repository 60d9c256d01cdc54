/*
 * Each screen supplies one; InterstitialAdManager calls it from the ad's dismissal.
 */
package ads;

/**
 * Runs once the full-screen ad it is attached to has been closed.
 */
public interface BackCallback {
    void onAdClosed();
}
