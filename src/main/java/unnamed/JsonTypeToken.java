/*
 * Declares an empty, raw Gson TypeToken subclass with no type argument.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

public final class JsonTypeToken extends TypeToken {
}
