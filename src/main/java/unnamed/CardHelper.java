package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of a concept's examples.
 */
public final class CardHelper {
    private CardHelper() { }

    /** The stored cards of the node's items, in item order. */
    public static List<Card> getCards(SubjectNode node) {
        List<Card> cards = new ArrayList<>();
        for (SubjectNodeItem item : node.getItems()) {
            if (item.getCard() != null) cards.add(item.getCard());
        }
        return cards;
    }
}
