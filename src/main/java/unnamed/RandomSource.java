/*
 * Abstract base that supplies a Random through getRandom and passes 0 to its parent constructor.
 */
package unnamed;

import java.util.Random;

public abstract class RandomSource extends SerialBase {
    public abstract Random getRandom();

    public RandomSource() {
        super(0);
    }
}
