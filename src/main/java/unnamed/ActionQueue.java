package unnamed;

import java.util.ArrayList;

/** Callbacks waiting for the screen. runWhenReady runs them at once, so it stays empty. */
public class ActionQueue extends ArrayList<ReadyCallback> {
}
