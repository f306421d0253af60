/*
 * Gson TypeToken for the medical-record archive, a List<RecordItem>.
 */
package unnamed;

import com.example.myapplication.RecordItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class JsonTypeToken extends TypeToken<List<RecordItem>> {
}
