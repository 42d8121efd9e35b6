// Stand-in for EpMedia (VideoHandle), written for this app: the video to edit.
package VideoHandle;

public class EpVideo {

    private final String videoPath;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }
}
