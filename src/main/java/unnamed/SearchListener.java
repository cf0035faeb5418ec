package unnamed;

/** Events of the toolbar's search view. */
public interface SearchListener {
    /**
     * Gets the query text only when it is submitted; onTextChanged receives each edit.
     */
    void onSubmit(String data);

    void onOpen();

    void onTextChanged(String data);

    void onClose();
}
