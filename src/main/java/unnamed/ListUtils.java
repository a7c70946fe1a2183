package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Small list helpers.
 */
public final class ListUtils {
    public interface Mapper<A, B> {
        B apply(A item);
    }

    private ListUtils() { }

    /** A new, modifiable list of each item mapped; a null list gives an empty one. */
    public static <A, B> List<B> map(List<A> items, Mapper<A, B> mapper) {
        List<B> result = new ArrayList<>();
        if (items != null) {
            for (A item : items) result.add(mapper.apply(item));
        }
        return result;
    }
}
