/*
 * One question of a multi-choice scale: its option labels and the points of each option, index for
 * index. selectedIndex is the chosen option (-1 while unanswered) and score its points.
 */
package unnamed;

public final class ChoiceItem {
    public final String question;
    public final String[] options;
    public final int[] scores;
    public int selectedIndex = -1;
    public int score;

    public ChoiceItem(String question, String[] options, int[] scores) {
        this.question = question;
        this.options = options;
        this.scores = scores;
    }
}
