package talvatra;

interface TextViewOptions {
    int getTabWidth();

    /**
     * The column of a vertical guide line, 0 for none.
     */
    int getHighlightLine();
}
