package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The order a card's answers are offered in: random for each card shown, kept as answer id to
 * position so that the same order comes back (after a rotation, or on the answer side).
 */
public final class AnswerOrderHelper {
    private AnswerOrderHelper() { }

    /** A new random order, which the answers are put into. */
    public static HashMap<Long, Integer> createOrder(List<CardPart> answers) {
        List<CardPart> shuffled = new ArrayList<>(answers);
        Collections.shuffle(shuffled);
        HashMap<Long, Integer> order = new HashMap<>();
        for (int i = 0; i < shuffled.size(); i++) order.put(shuffled.get(i).getId(), i);
        applyOrder(answers, order);
        return order;
    }

    /** Puts the answers into the kept order; answers it does not know go last. */
    public static void applyOrder(List<CardPart> answers, final HashMap<Long, Integer> order) {
        Collections.sort(answers, new Comparator<CardPart>() {
            @Override
            public int compare(CardPart a, CardPart b) {
                return Integer.compare(position(a), position(b));
            }

            private int position(CardPart part) {
                Integer position = order.get(part.getId());
                return position != null ? position : Integer.MAX_VALUE;
            }
        });
    }
}
