/*
 * Binds a change transfer to its applier as a Runnable; each run passes the transfer to apply,
 * never to applyAlternative.
 */
package talvatra;

final class ApplyChangeAction implements Runnable {
    private final ChangeApplier applier;
    private final ChangeTransfer transfer;

    ApplyChangeAction(final ChangeApplier applier, final ChangeTransfer transfer) {
        this.applier = applier;
        this.transfer = transfer;
    }

    @Override
    public void run() {
        applier.apply(transfer);
    }
}
