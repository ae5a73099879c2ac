package unnamed;

public class LoadingFinishListener implements AsyncLoader.Callback {
    public final RbImagePreviewFragment owner;

    public LoadingFinishListener(RbImagePreviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        RbImagePreviewFragment.setSaving(owner, false);
    }
}
