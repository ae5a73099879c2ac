package unnamed;

/** Something that runs an action later, with the flag it was deferred with. */
public interface DeferredActionTarget {

    void runAction(boolean flag);

    static void runAction(DeferredActionTarget target, boolean flag) {
        target.runAction(flag);
    }
}
