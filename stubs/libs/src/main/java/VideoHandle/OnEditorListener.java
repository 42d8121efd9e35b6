// Stand-in for EpMedia (VideoHandle), written for this app: the outcome of an edit.
package VideoHandle;

public interface OnEditorListener {

    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
