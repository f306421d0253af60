/*
 * Mutable pair of a label string and a text string, both initially null.
 */
package unnamed;

public final class TextPair {
    public String label;
    public String text;
}
