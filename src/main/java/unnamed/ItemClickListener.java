/*
 * Click on an item built in a loop. Modes 0 and 1 serve a todo row (TodoAdapter, TodoItem): 0 the
 * row itself opens the editor, 1 its more button offers edit, complete and delete. Mode 2 serves
 * a Holdon grade button of the calculator (CalculatorFragment, String[] levels).
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.example.myapplication.CalculatorFragment;
import com.example.myapplication.TodoFragment;

public final class ItemClickListener implements View.OnClickListener {
    public final Object target;
    public final Object item;
    public final int position;
    public final int mode;

    public ItemClickListener(Object target, Object item, int position, int mode) {
        this.target = target;
        this.item = item;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ((TodoAdapter) target).listener.onItemClick((TodoItem) item, position);
                break;
            case 1: {
                TodoFragment fragment = ((TodoAdapter) target).listener;
                TodoItem todo = (TodoItem) item;
                String[] actions = {"编辑", todo.completed ? "取消完成" : "完成", "删除"};
                new AlertDialog.Builder(view.getContext())
                        .setTitle(todo.title)
                        .setItems(actions, (dialog, which) -> {
                            if (which == 0) fragment.onItemClick(todo, position);
                            else if (which == 1) fragment.toggleComplete(todo);
                            else fragment.confirmDelete(todo, position);
                        })
                        .show();
                break;
            }
            default:
                ((CalculatorFragment) target).onHoldonOptionClick((String[]) item, position, view);
                break;
        }
    }
}
