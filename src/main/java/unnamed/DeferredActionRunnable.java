/*
 * Wraps a DeferredActionTarget and a boolean so that running it on any executor calls the static
 * DeferredActionTarget.runAction with both values.
 */
package unnamed;

public final class DeferredActionRunnable implements Runnable {

  public final DeferredActionTarget target;
  public final boolean flag;

  public DeferredActionRunnable(DeferredActionTarget target, boolean flag) {
    this.target = target;
    this.flag = flag;
  }

  public static Runnable create(DeferredActionTarget target, boolean flag) {
    return new DeferredActionRunnable(target, flag);
  }

  @Override
  public void run() {
    DeferredActionTarget.runAction(target, flag);
  }
}
