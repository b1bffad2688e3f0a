package com.obvibex.app.ui;

import com.google.android.gms.ads.VideoController;

class VideoEndCallback extends VideoController.VideoLifecycleCallbacks {
     final Main main;
    VideoEndCallback(Main main){this.main=main;}
            @Override
            public void onVideoEnd() {
                // Publishers should allow native ads to complete video playback before
                // refreshing or replacing them with another ad in the same UI location.
                super.onVideoEnd();
            }
        }
