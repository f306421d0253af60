package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapplication.TodoFragment;

/** Swipe on a todo row: left asks to delete (cancel puts the row back), right toggles completion. */
public final class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final TodoFragment fragment;

    public SwipeCallback(TodoFragment fragment) {
        // Drag flags are 0, so rows can't be reordered and no drag reaches onMove.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.fragment = fragment;
    }

    @Override
    public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder vh, int direction) {
        int pos = vh.getAdapterPosition();
        TodoItem item = fragment.todos.get(pos);
        if (direction == ItemTouchHelper.LEFT) {
            fragment.confirmDelete(item, pos);
        } else {
            fragment.toggleComplete(item);
        }
    }
}
