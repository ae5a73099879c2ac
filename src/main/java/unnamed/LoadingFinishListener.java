/*
 * Clears the owning preview fragment's saving flag through RbImagePreviewFragment.setSaving once
 * an ImageSaveTask reports that it has finished.
 */
package unnamed;

public class LoadingFinishListener implements ImageSaveTask.Listener {
    public final RbImagePreviewFragment owner;

    public LoadingFinishListener(RbImagePreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        RbImagePreviewFragment.setSaving(owner, false);
    }
}
