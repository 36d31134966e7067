// Stand-in for the AppsSavvy SDK (ad network service; not rebuilt): never created, shows nothing.
package com.appssavvy.adtivity;

public class AdController {
    public void setAdControllerListener(AdControllerListener listener) {
    }

    public void displayAd() {
    }

    public interface AdControllerListener {
        void onAdShowing(AdController adController);

        void onAdClosing(AdController adController);

        void onVideoWillStart(AdController adController);

        void onVideoWillEnd(AdController adController);

        void onAdClickedThrough(AdController adController);
    }
}
