package unnamed;

/** An action that runs once the screen is ready for it. */
public interface ReadyCallback {
    /**
     * Takes no arguments, so the implementer must capture anything the action needs.
     */
    void onAction();
}
