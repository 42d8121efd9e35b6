// Stand-in for EpMedia (VideoHandle), written for this app. There is no video codec (FFmpeg) here: exec reports
// onFailure and writes no output.
package VideoHandle;

public class EpEditor {

    /** Where and how the edited video is written. */
    public static class OutputOption {
        public String outPath;
        public int width;
        public int height;
        public int frameRate;
        public int bitRate;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(EpVideo video, OutputOption option, OnEditorListener listener) {
        listener.onFailure();
    }
}
