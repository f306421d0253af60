/*
 * Mutable pair of a label string and a text string (a custom note's title and content), both
 * initially null. Gson stores it with the keys "label" and "text".
 */
package unnamed;

public final class TextPair {
    public String label;
    public String text;

    public TextPair() {
    }

    public TextPair(String label, String text) {
        this.label = label;
        this.text = text;
    }
}
