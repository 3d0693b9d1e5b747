// Stand-in for GSYVideoPlayer's SystemPlayerManager (com.shuyu.gsyvideoplayer.player), written for this app: names the platform MediaPlayer backend.
package com.shuyu.gsyvideoplayer.player;

public class SystemPlayerManager implements IPlayerManager {
}
