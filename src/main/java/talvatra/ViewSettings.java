/*
 * Holds a fixed tab width and guide-line column and serves them through TextViewOptions; a
 * highlight line of 0 means no guide.
 */
package talvatra;

class ViewSettings implements TextViewOptions {
    private final int tabWidth;
    private final int highlightLine;

    ViewSettings(final int tabWidth, final int highlightLine) {
        this.tabWidth = tabWidth;
        this.highlightLine = highlightLine;
    }

    @Override
    public int getTabWidth() {
        return tabWidth;
    }

    @Override
    public int getHighlightLine() {
        return highlightLine;
    }
}
