package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.obvono.learningtools.datamodel.IdItem;

import java.util.List;

/**
 * Lists IdItems by name; its filter suggests the items whose name starts with the typed text.
 */
public class IdItemAdapter extends ArrayAdapter<IdItem> {
    public IdItemAdapter(Context context, int resource, int textViewResourceId, List<IdItem> items) {
        super(context, resource, textViewResourceId, items);
    }
}
