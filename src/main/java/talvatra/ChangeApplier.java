package talvatra;

/**
 * Carries out change transfers; handed in by the library's caller.
 */
interface ChangeApplier {
    /**
     * True when the transfer's arrow is drawn as automatic.
     */
    boolean isAutomatic(ChangeTransfer transfer);

    void applyAlternative(ChangeTransfer transfer);

    void apply(ChangeTransfer transfer);
}
