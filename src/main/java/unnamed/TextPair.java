/*
 * Mutable pair of a label string and a text string, both initially null.
 * A custom note keeps its title in label and its content in text; Gson stores both under those names.
 */
package unnamed;

public final class TextPair {
    public String label;
    public String text;
}
