package unnamed;

public interface LabelProvider {
    String labelAt(int index);
}
