package unnamed;

/** A station that the player can hold as its current radio. */
public interface RadioItem {
    /**
     * The id that identifies the station.
     */
    long getId();
}
